/*
 * Rebuilds the day wheel after a year or month change: Calendar gives the chosen month's length, a
 * fresh 1..maxDay adapter is installed and the selected day is kept in range.
 */
package com.valnetec.yunpian.app.view.wheel.widget.adapters;

import android.content.Context;

import com.valnetec.yunpian.app.view.wheel.widget.WheelView;

import java.util.Calendar;

public class DatePickerUtil {
    public static void updateDaysBefore(WheelView year, WheelView month, WheelView day, int curYear, Context context, int fromYear){
        Calendar calendar = Calendar.getInstance();
        // Start from the first day so changing year or month never rolls over into the next month
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        if (curYear != 0) {
            calendar.set(Calendar.YEAR, curYear);
        } else {
            // A curYear of 0 means the year comes from the wheel, whose index counts from
            // fromYear, e.g. index 3 with fromYear 2000 gives 2003.
            calendar.set(Calendar.YEAR, year.getCurrentItem()+fromYear);
        }

        calendar.set(Calendar.MONTH, month.getCurrentItem());
        int curMonth = calendar.get(Calendar.MONTH);
        month.setCurrentItem(curMonth);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int curDay = calendar.get(Calendar.DAY_OF_MONTH);
        day.setViewAdapter(new DateNumericAdapter(context, 1, maxDay, curDay-1, DateNumericAdapter.TYPE.DAY));
        // Clamps to the new month length, e.g. day 31 in a 30-day month becomes 30.
        curDay = Math.min(maxDay, day.getCurrentItem()+1);
        day.setCurrentItem(curDay-1);
    }
}
