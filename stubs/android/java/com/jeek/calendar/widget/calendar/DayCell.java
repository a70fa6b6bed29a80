/*
 * Part of the jeek calendar stand-in (see month.MonthCalendarView): the plain day cell that the
 * month and week views share: the day's number, described by its date (yyyy-MM-dd), in the given
 * colour, or white on orange when selected.
 */
package com.jeek.calendar.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

public final class DayCell {
    private DayCell() {
    }

    public static TextView create(Context context, int y, int m, int d, boolean selected, int textColor) {
        TextView cell = new TextView(context);
        cell.setText(String.valueOf(d));
        cell.setContentDescription(String.format(Locale.US, "%d-%02d-%02d", y, m + 1, d));
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 12, 0, 12);
        cell.setTextColor(selected ? Color.WHITE : textColor);
        if (selected) {
            cell.setBackgroundColor(0xFFFF8A00);
        }
        return cell;
    }
}
