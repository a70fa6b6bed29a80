/*
 * Stand-in for the jeek calendar's WeekCalendarView (xiaojianglaile/Calendar, served by no
 * registry): one row of plain day cells, the week (Sunday first) of the selected day, starting on
 * today. Tapping a day selects it and tells the listener. Each cell is described by its date
 * (yyyy-MM-dd).
 */
package com.jeek.calendar.widget.calendar.week;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeek.calendar.widget.calendar.DayCell;
import com.jeek.calendar.widget.calendar.OnCalendarClickListener;

import java.util.Calendar;

public class WeekCalendarView extends LinearLayout {
    private final Calendar selected = Calendar.getInstance();
    private OnCalendarClickListener listener;

    public WeekCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        draw();
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.listener = listener;
    }

    private void draw() {
        removeAllViews();
        Calendar day = (Calendar) selected.clone();
        day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
        for (int i = 0; i < 7; i++) {
            final int y = day.get(Calendar.YEAR), m = day.get(Calendar.MONTH), d = day.get(Calendar.DAY_OF_MONTH);
            boolean isSelected = d == selected.get(Calendar.DAY_OF_MONTH) && m == selected.get(Calendar.MONTH);
            TextView cell = DayCell.create(getContext(), y, m, d, isSelected, Color.DKGRAY);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected.set(y, m, d);
                    draw();
                    if (listener != null) {
                        listener.onClickDate(y, m, d);
                    }
                }
            });
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
