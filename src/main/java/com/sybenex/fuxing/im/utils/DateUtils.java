/*
 * Parses message timestamps in the "yyyy-MM-dd HH:mm:ss.SSS" form and renders them relative to the
 * current day. Anything that cannot be parsed is shown as given.
 */
package com.sybenex.fuxing.im.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 消息时间的解析与显示
 */
public class DateUtils {
    private static final String MSG_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * 解析失败返回null
     */
    public static Date parse(String time, String pattern) {
        if (time == null) {
            return null;
        }
        try {
            // A new formatter is made per call, since SimpleDateFormat instances are not safe to
            // share across threads. A ParseException yields null.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 今天显示"HH:mm"，昨天"昨天 HH:mm"，今年"MM-dd HH:mm"，更早"yyyy-MM-dd HH:mm"
     */
    public static String formatDateTime(String time) {
        Date date = parse(time, MSG_TIME_PATTERN);
        if (date == null) {
            // Falls back to the raw text, or to an empty string for null, instead of failing.
            return time == null ? "" : time;
        }
        Calendar msg = Calendar.getInstance();
        msg.setTime(date);
        Calendar today = Calendar.getInstance();
        String pattern;
        if (sameDay(msg, today)) {
            pattern = "HH:mm";
        } else {
            // Moves the calendar back one day, rolling into the previous year if needed. The year
            // check below then compares against this moved calendar.
            today.add(Calendar.DAY_OF_YEAR, -1);
            if (sameDay(msg, today)) {
                pattern = "昨天 HH:mm";
            } else if (msg.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                pattern = "MM-dd HH:mm";
            } else {
                pattern = "yyyy-MM-dd HH:mm";
            }
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
