/*
 * A LinearLayoutManager that always measures all of its rows, so a RecyclerView inside an outer
 * scrolling page (nested scrolling off) takes the height of its whole content.
 */
package com.fenvilio.daydayup.views.viewcustom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }
}
