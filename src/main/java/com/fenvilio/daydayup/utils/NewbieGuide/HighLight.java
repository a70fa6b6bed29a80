/*
 * A view the first-use guide leaves undimmed, as a circle or a rectangle around it; a null view
 * leaves nothing undimmed.
 */
package com.fenvilio.daydayup.utils.NewbieGuide;

import android.graphics.Path;
import android.view.View;

public class HighLight {
    public enum Type {
        CIRCLE, RECTANGLE
    }

    private final View view;
    private final Type type;

    public HighLight(View view, Type type) {
        this.view = view;
        this.type = type;
    }

    /**
     * Adds the hole around the view to path, in the coordinates of the overlay.
     */
    void addTo(Path path, View overlay) {
        if (view == null || view.getWidth() == 0) {
            return;
        }
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        overlay.getLocationInWindow(origin);
        float left = at[0] - origin[0], top = at[1] - origin[1];
        if (type == Type.CIRCLE) {
            path.addCircle(left + view.getWidth() / 2f, top + view.getHeight() / 2f,
                    Math.max(view.getWidth(), view.getHeight()) / 2f, Path.Direction.CW);
        } else {
            path.addRect(left, top, left + view.getWidth(), top + view.getHeight(), Path.Direction.CW);
        }
    }
}
