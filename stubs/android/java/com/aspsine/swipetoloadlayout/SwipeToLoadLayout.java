/*
 * Stand-in for SwipeToLoadLayout (com.github.Aspsine:SwipeToLoadLayout, served by no registry). The
 * pull-to-refresh work is the support library's SwipeRefreshLayout: it holds one child, the scrolling
 * content (by the library's convention @id/swipe_target), and draws its own spinner, so no header view
 * is needed. Load-more is not offered. A refresh complete
 * delay makes setRefreshing(false) take effect that many milliseconds later.
 */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class SwipeToLoadLayout extends SwipeRefreshLayout {
    private int refreshCompleteDelayDuration;

    private final Runnable stopRefreshing = new Runnable() {
        @Override
        public void run() {
            SwipeToLoadLayout.super.setRefreshing(false);
        }
    };

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The library's listener (not SwipeRefreshLayout's own, whose name this class inherits) is told of
     * each pull.
     */
    public void setOnRefreshListener(final com.aspsine.swipetoloadlayout.OnRefreshListener listener) {
        super.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        removeCallbacks(stopRefreshing);
        if (!refreshing && refreshCompleteDelayDuration > 0) {
            postDelayed(stopRefreshing, refreshCompleteDelayDuration);
        } else {
            super.setRefreshing(refreshing);
        }
    }

    /**
     * Load-more is not offered by this stand-in, so there is nothing to switch on or off.
     */
    public void setLoadMoreEnabled(boolean enabled) {
    }

    public void setRefreshCompleteDelayDuration(int duration) {
        refreshCompleteDelayDuration = duration;
    }
}
