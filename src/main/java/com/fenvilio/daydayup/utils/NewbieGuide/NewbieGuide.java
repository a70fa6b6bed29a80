/*
 * The first-use guide: a dim overlay over an activity with a guide layout on it and holes around
 * the highlighted views. It shows once per label (remembered in the preferences "NewbieGuide")
 * unless alwaysShow, and is dismissed by a tap on one of the listed views, or anywhere when
 * everywhere-cancelable.
 */
package com.fenvilio.daydayup.utils.NewbieGuide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class NewbieGuide {

    /**
     * Only collects settings; nothing is checked or shown until show() is called on the returned
     * Builder.
     */
    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private String label;
        private final List<HighLight> highLights = new ArrayList<>();
        /**
         * Defaults to true, so unless turned off, a tap anywhere on the overlay removes it.
         */
        private boolean everyWhereCancelable = true;
        private boolean alwaysShow;
        private int layoutRes;
        /**
         * Starts empty so the lookup loop in show() does nothing when setLayoutRes is never
         * called; calling it with no ids also gives an empty array.
         */
        private int[] dismissIds = new int[0];

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder addHighLight(View view, HighLight.Type type) {
            highLights.add(new HighLight(view, type));
            return this;
        }

        public Builder setEveryWhereCancelable(boolean cancelable) {
            this.everyWhereCancelable = cancelable;
            return this;
        }

        public Builder alwaysShow(boolean alwaysShow) {
            this.alwaysShow = alwaysShow;
            return this;
        }

        public Builder setLayoutRes(int layoutRes, int... dismissIds) {
            this.layoutRes = layoutRes;
            this.dismissIds = dismissIds;
            return this;
        }

        public void show() {
            SharedPreferences prefs = activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
            // The label is the preference key: once it has been stored as true, later calls return
            // here without showing, unless alwaysShow is set.
            if (!alwaysShow && prefs.getBoolean(label, false)) {
                return;
            }
            // Stored before the overlay is added, so the guide counts as seen even if the user
            // never taps it away.
            prefs.edit().putBoolean(label, true).apply();
            final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            final Overlay overlay = new Overlay(activity, highLights);
            View.OnClickListener dismiss = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    content.removeView(overlay);
                }
            };
            // Clickable so the overlay takes every tap itself and nothing under it reacts, even
            // when it has no click listener of its own.
            overlay.setClickable(true);
            if (everyWhereCancelable) {
                overlay.setOnClickListener(dismiss);
            }
            if (layoutRes != 0) {
                // Attached as a child of the overlay, so it is drawn after the overlay's onDraw
                // and sits above the dim layer and its holes.
                LayoutInflater.from(activity).inflate(layoutRes, overlay, true);
            }
            // Ids not found in the inflated layout are skipped.
            for (int id : dismissIds) {
                View v = overlay.findViewById(id);
                if (v != null) {
                    v.setOnClickListener(dismiss);
                }
            }
            content.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Draws the dim colour everywhere except inside the highlights.
     */
    private static class Overlay extends FrameLayout {
        private final List<HighLight> highLights;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        Overlay(Context context, List<HighLight> highLights) {
            super(context);
            this.highLights = highLights;
            paint.setColor(0xB2000000);
            // FrameLayout does not call onDraw by default; without this the dim layer and holes
            // would not be drawn.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            // Even-odd filling: a point inside the full rectangle and one highlight is covered
            // twice and left clear, while a point where two highlights overlap is covered three
            // times and is dimmed again.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            for (HighLight highLight : highLights) {
                // Shapes are placed relative to the overlay; a highlight whose view has zero
                // width, such as one not yet laid out, adds no hole.
                highLight.addTo(path, this);
            }
            canvas.drawPath(path, paint);
        }
    }
}
