/*
 * Static helpers: the screen width in pixels from the display metrics, and a month's day count
 * from a cleared Calendar set to that month.
 */
package com.codbking.widget;

import android.content.Context;

import java.util.Calendar;

class DateUtils {

    static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** month is 1-based. */
    static int getDaysOfMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
