/*
 * Formats a message timestamp, given in epoch seconds, for the chat list. The result is relative
 * to the device's current date and default time zone.
 */
package com.valnetec.yunpian.app.tim.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天时间显示
 */
public class TimeUtil {

    private TimeUtil() {
    }

    /**
     * @param timeStamp 秒
     * @return 今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd"
     */
    public static String getChatTimeStr(long timeStamp) {
        // A timestamp of 0 means no time and gives an empty string.
        if (timeStamp == 0) return "";
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeStamp * 1000);
        Date date = then.getTime();
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // This check runs before the year check so that a year boundary still reads as yesterday.
        // Viewed on January 1, a message from December 31 gives "昨天 23:30" and not a full date.
        if (yesterday.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        }
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
        }
        // At this point both dates fall in the same year. A difference of 0 gives only the time. A
        // difference of 2 or more gives "MM-dd HH:mm", and so does a negative difference, which
        // comes from a future timestamp.
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        String hm = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        if (days == 0) {
            return hm;
        } else if (days == 1) {
            return "昨天 " + hm;
        }
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(date);
    }
}
