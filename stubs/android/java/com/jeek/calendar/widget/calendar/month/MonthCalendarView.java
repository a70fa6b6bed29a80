/*
 * Stand-in for the jeek calendar's MonthCalendarView (xiaojianglaile/Calendar, served by no
 * registry): a grid of six weeks (Sunday first) of plain day cells around the selected day's month,
 * starting on today. Tapping a day selects it and tells the listener; a day of the month before or
 * after turns the grid to that month first (onPageChange). clickSelf tells the listener of the
 * selected day again. Each cell is described by its date (yyyy-MM-dd).
 */
package com.jeek.calendar.widget.calendar.month;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeek.calendar.widget.calendar.DayCell;
import com.jeek.calendar.widget.calendar.OnCalendarClickListener;

import java.util.Calendar;

public class MonthCalendarView extends LinearLayout {
    private final Calendar selected = Calendar.getInstance();
    private OnCalendarClickListener listener;

    public MonthCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        draw();
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.listener = listener;
    }

    public void clickSelf() {
        if (listener != null) {
            listener.onClickDate(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        }
    }

    private void draw() {
        removeAllViews();
        Calendar day = (Calendar) selected.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
        Calendar today = Calendar.getInstance();
        for (int week = 0; week < 6; week++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int i = 0; i < 7; i++) {
                final int y = day.get(Calendar.YEAR), m = day.get(Calendar.MONTH), d = day.get(Calendar.DAY_OF_MONTH);
                boolean isSelected = y == selected.get(Calendar.YEAR) && m == selected.get(Calendar.MONTH) && d == selected.get(Calendar.DAY_OF_MONTH);
                boolean isToday = y == today.get(Calendar.YEAR) && m == today.get(Calendar.MONTH) && d == today.get(Calendar.DAY_OF_MONTH);
                TextView cell = DayCell.create(getContext(), y, m, d, isSelected, m != selected.get(Calendar.MONTH) ? Color.LTGRAY : isToday ? 0xFFFF8A00 : Color.DKGRAY);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean otherMonth = m != selected.get(Calendar.MONTH);
                        selected.set(y, m, d);
                        draw();
                        if (listener != null) {
                            if (otherMonth) {
                                listener.onPageChange(y, m, d);
                            }
                            listener.onClickDate(y, m, d);
                        }
                    }
                });
                row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
