/*
 * A first-use guide window: a popup built with PopupWindowBuilder around a given view (here a
 * guide picture), shown below an anchor. sp is the preferences file "guide" where screens note
 * which guides were already seen.
 */
package com.fenvilio.daydayup.views.viewcustom;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Instances come only from PopupWindowBuilder, whose setters write straight into one
 * GuidePopWindow; create() turns those settings into the PopupWindow, so showAsDropDown and
 * dissmiss do nothing until create() has run.
 */
public class GuidePopWindow {
    public SharedPreferences sp;
    private Context mContext;
    private PopupWindow mPopupWindow;
    private View mContentView;
    /**
     * Defaults: focusable, outside touches on and dismissing, no dimming of the screen behind.
     */
    private boolean mFocusable = true;
    private boolean mOutsideTouchable = true;
    private boolean mBackgroundDark = false;
    private boolean mOutsideDismiss = true;

    private GuidePopWindow(Context context) {
        mContext = context;
        sp = context.getSharedPreferences("guide", Context.MODE_PRIVATE);
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public GuidePopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        if (mPopupWindow != null) {
            mPopupWindow.showAsDropDown(anchor, xOff, yOff);
            // Dimming happens only when enableBackgroundDark(true) was set and the context is an
            // Activity; alpha 0.5 makes the screen behind half transparent until the dismiss
            // listener sets it back to 1.
            dimBackground(0.5f);
        }
        return this;
    }

    public void dissmiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    private void dimBackground(float alpha) {
        if (mBackgroundDark && mContext instanceof Activity) {
            WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
            params.alpha = alpha;
            ((Activity) mContext).getWindow().setAttributes(params);
        }
    }

    private GuidePopWindow build() {
        // Each call makes a new PopupWindow sized to its content from the current settings and
        // replaces the one held before.
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(mFocusable);
        // The popup takes outside touches only when both setOutsideTouchable and
        // enableOutsideTouchableDissmiss stayed true; turning either off keeps it open on outside
        // taps.
        mPopupWindow.setOutsideTouchable(mOutsideTouchable && mOutsideDismiss);
        if (mOutsideDismiss) {
            // A fully transparent background; PopupWindow handles outside touches and the back key
            // through its background on older platform versions, so without one it would not close
            // there.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity after any dismissal, whether by dissmiss(), the back key
                // or an outside touch.
                dimBackground(1f);
            }
        });
        return this;
    }

    public static class PopupWindowBuilder {
        private GuidePopWindow mWindow;

        public PopupWindowBuilder(Context context) {
            mWindow = new GuidePopWindow(context);
        }

        public PopupWindowBuilder setView(View view) {
            mWindow.mContentView = view;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            mWindow.mFocusable = focusable;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean touchable) {
            mWindow.mOutsideTouchable = touchable;
            return this;
        }

        public PopupWindowBuilder enableBackgroundDark(boolean dark) {
            mWindow.mBackgroundDark = dark;
            return this;
        }

        public PopupWindowBuilder enableOutsideTouchableDissmiss(boolean dismiss) {
            mWindow.mOutsideDismiss = dismiss;
            return this;
        }

        public GuidePopWindow create() {
            return mWindow.build();
        }
    }
}
