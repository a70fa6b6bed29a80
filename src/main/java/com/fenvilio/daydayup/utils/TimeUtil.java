/*
 * Date helpers for the "yyyy-MM-dd" dates the server uses and the millisecond times it sends.
 */
package com.fenvilio.daydayup.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /**
     * A time in milliseconds as "yyyy-MM-dd HH:mm".
     */
    public static String DataLongToString(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /**
     * A "yyyy-MM-dd" date as milliseconds at its local midnight; 0 when it does not parse.
     */
    public static long DataStringToLong(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Calendar.DAY_OF_WEEK (1 = Sunday ... 7 = Saturday) of a date whose month is zero-based.
     */
    public static int getDayOfWeek2(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}
