/*
 * Stand-in for the jeek calendar's OnCalendarClickListener (xiaojianglaile/Calendar, served by no
 * registry): told of the day the user taps (month zero-based, as java.util.Calendar counts) and of
 * a change to another month or week.
 */
package com.jeek.calendar.widget.calendar;

public interface OnCalendarClickListener {
    void onClickDate(int year, int month, int day);

    void onPageChange(int year, int month, int day);
}
