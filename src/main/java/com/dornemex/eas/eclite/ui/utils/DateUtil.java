/*
 * Formats Date values and Unix-second timestamps as strings with SimpleDateFormat in the default
 * locale, using a few fixed patterns.
 */
package com.dornemex.eas.eclite.ui.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与字符串互转
 */
public class DateUtil {

    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
    public static final String DEFAULT_TIME_FORMAT = "HH:mm:ss";
    public static final String DEFAULT_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String date2String(Date date, String format) {
        // A null date yields an empty string instead of an exception; a new SimpleDateFormat is
        // built on each call, so no formatter instance is shared between threads.
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    public static String dateTime2String(Date date, String format) {
        // Gives exactly the same result as date2String; it only forwards the call.
        return date2String(date, format);
    }

    /** 当前时间，格式 yyyy-MM-dd HH:mm:ss */
    public static String getCurrentDateTimeAsString() {
        return date2String(new Date(), DEFAULT_DATETIME_FORMAT);
    }

    /** Unix 时间（秒）转 yyyy-MM-dd */
    public static String fromUnixTime(long unixTime) {
        // Seconds are multiplied by 1000L in long arithmetic to get milliseconds: 86400 becomes
        // 86,400,000 ms, one day after the epoch, rendered in the default time zone.
        return date2String(new Date(unixTime * 1000L), DEFAULT_DATE_FORMAT);
    }

    /** Unix 时间（秒）转 HH:mm */
    public static String fromUnixTimeMin(long unixTime) {
        return date2String(new Date(unixTime * 1000L), "HH:mm");
    }

    /** Unix 时间（秒）转 yyyy年MM月dd日 */
    public static String fromUnixTimeYMD(long unixTime) {
        return date2String(new Date(unixTime * 1000L), "yyyy年MM月dd日");
    }
}
