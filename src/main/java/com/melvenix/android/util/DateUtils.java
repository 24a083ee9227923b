/*
 * Converts between Date values, epoch milliseconds and date strings, and produces display labels
 * such as "today", a month/day form or a weekday name. Most String-taking methods expect
 * DATE_FORMAT input ("yyyy-MM-dd HH:mm"); they parse it and re-format it. On a parse failure they
 * usually hand the input back unchanged rather than throwing. Each call builds its own
 * SimpleDateFormat, so no formatter state is shared between calls. Labels come from string
 * resources through AndroidUtils.s, except in getZWeek.
 */
package com.melvenix.android.util;

import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.utils.PrettyDateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * These patterns are public, non-final statics read at each call, so assigning one changes
     * every method that uses it.
     */
    public static String DATE_FORMAT_EEE = "EEE MMM dd HH:mm:ss.SSS z yyyy";
    public static String DATE_FORMAT = "yyyy-MM-dd HH:mm";
    public static String TIME_FORMAT = "mm:ss";
    public static String DATE_FORMAT_DAY = "yyyy-MM-dd";
    public static String DATE_FORMAT_MdHm = "MM-dd HH:mm";
    public static String DATE_FORMAT_Hm = "HH:mm";
    public static String DATE_FORMAT_NORMAL = "yyyy-MM-dd HH:mm:ss";

    /**
     * 获取当天的结束时间
     *
     * @param format 输出格式
     */
    public static String getEndTimeOfToday(String format) {
        Calendar cal = Calendar.getInstance();
        // Only year through second are set; the millisecond field keeps the value from
        // getInstance, so the ".SSS" part of DATE_FORMAT_EEE shows the current milliseconds.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 23, 59, 59);
        Date date = cal.getTime();
        // Locale.ENGLISH keeps the EEE/MMM/z names in English whatever the device locale is.
        SimpleDateFormat sf = new SimpleDateFormat(format, Locale.ENGLISH);
        return sf.format(date);
    }

    /**
     * 获取当天的结束时间
     */
    public static String getEndTimeOfToday() {
        return getEndTimeOfToday(DATE_FORMAT_EEE);
    }

    /**
     * Keeps only minutes and seconds and drops the hour, so 14:05:09 becomes "05:09".
     */
    public static String getFormatTime(Date date) {
        SimpleDateFormat sf = new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH);
        return sf.format(date);
    }

    /**
     * Parses DATE_FORMAT input and keeps only the time of day, so "Y-M-D 09:15" gives "09:15";
     * null gives null, and unparsable input comes back as is.
     */
    public static String getFormatHmStr(String date) {
        return getFormatDateTime(date, DATE_FORMAT_Hm);

    }

    /**
     * 当前时间格式化为 mm:ss
     */
    public static String getFormatTime() {
        return getFormatTime(new Date());
    }


    public static String getFormatMdHmStr(String date) {
        if (date == null) {
            return null;
        }
        // Input is parsed with Locale.US, but the output formatter below uses the default locale.
        SimpleDateFormat d = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        try {
            Date date2 = d.parse(date);
            SimpleDateFormat smdf = new SimpleDateFormat(DATE_FORMAT_MdHm);
            return smdf.format(date2);
        } catch (ParseException e) {
        }
        // Reached only when parsing failed; the raw input is returned.
        return date;

    }

    /**
     * 列表中时间显示，由 PrettyDateFormat 格式化；为空或无法解析时返回空串
     *
     * @param time yyyy-MM-dd HH:mm:ss 格式的时间
     */
    public static String getTimelineFormatDate(String time) {
        // This input pattern includes seconds, unlike DATE_FORMAT, so a "yyyy-MM-dd HH:mm" string
        // fails here and yields "".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        PrettyDateFormat prettyDateFormat = new PrettyDateFormat("# HH:mm", "M月dd日");


        // Blank input and any exception both end in "", never null.
        try {
            if (!com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(time)) {
                Date date = simpleDateFormat.parse(time);
                return prettyDateFormat.format(date);
            }
        } catch (Exception e) {
        }
        return "";


    }

    public static String getFormatMyChDayStr(String d) {

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);


        try {
            // On a parse failure the catch only prints the trace, and d then goes to
            // getFormatChDayStr, which returns it unchanged.
            Date dt = sdf.parse(d);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dt);


            Calendar curC = Calendar.getInstance();
            SimpleDateFormat sdf2 = new SimpleDateFormat(DATE_FORMAT_DAY, Locale.US);
            // Both sides are reduced to "yyyy-MM-dd" strings, so comparing them compares calendar
            // days and ignores the time.
            String curDate = sdf2.format(curC.getTime());
            String date = sdf2.format(calendar.getTime());
            if (curDate.equals(date)) {
                return com.dornemex.eas.eclite.ui.utils.AndroidUtils.s(R.string.today);
            }

            // Steps back 24 hours from now; the day string at that instant is compared as
            // "yesterday", and a second step below checks the day before that.
            long dateL = curC.getTimeInMillis() - 24 * 3600 * 1000;
            curC.setTimeInMillis(dateL);
            if (sdf2.format(curC.getTime()).equals(date)) {
                return com.dornemex.eas.eclite.ui.utils.AndroidUtils.s(R.string.yesterday);
            }

            dateL = dateL - 24 * 3600 * 1000;
            curC.setTimeInMillis(dateL);
            if (sdf2.format(curC.getTime()).equals(date)) {
                return com.dornemex.eas.eclite.ui.utils.AndroidUtils.s(R.string.the_day_before_yesterdy);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Days older than two days back fall through to a month/day label, with the year added
        // when it differs from the current year.
        return getFormatChDayStr(d);
    }

    public static String getFormatChDayStr(String d) {
        return
                d == null ? null : getChDayStr(d);
    }

    /**
     * The parsed day is re-formatted as "yyyy-MM-dd"; anything after the day part, such as a time,
     * is ignored.
     */
    public static String getFormatDayStr(String d) {
        return d == null ? null : getDayStr(d);

    }

    /**
     * 判断是否是同一天
     */
    public static boolean isSameDay(String date1, String date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        // When parsing fails, getDayStr returns the raw input, so those strings are compared as
        // given.
        String f1 = getFormatDayStr(date1);
        String f2 = getFormatDayStr(date2);
        if (f1 == null || f2 == null) {
            return false;
        }
        return f1.equals(f2);
    }

    public static String getFormatDateTime(String d, String formatStr) {
        // A null pattern returns d untouched; otherwise d must be in DATE_FORMAT.
        return
                d == null ? null : formatStr == null ? d : getDateTime(d, formatStr);
    }


    private static String getDayStr(String date) {

        SimpleDateFormat d = null;
        try {
            // DateFormat.parse(String) reads only a leading match, so a trailing time is dropped
            // and the round trip keeps just the zero-padded day.
            d = new SimpleDateFormat(DATE_FORMAT_DAY, Locale.US);
            Date date2 = d.parse(date);
            return d.format(date2);
        } catch (ParseException e) {
        }


        return date;
    }

    private static String getChDayStr(String date) {

        SimpleDateFormat d = null;
        try {
            d = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            Date date2 = d.parse(date);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date2);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            // Calendar.MONTH is zero-based, so one is added to give 1 for January.
            ++month;
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            int curYear = Calendar.getInstance().get(Calendar.YEAR);

            // In the current year the label holds month and day; in other years it holds year,
            // month and day.
            if (curYear == year) {
                return String.format(AndroidUtils.s(R.string.date_fmt_str), month, day);
            } else {
                return String.format(AndroidUtils.s(R.string.full_date_fmt_str), year, month, day);
            }
        } catch (ParseException e) {
        }
        return date;
    }


    private static String getDateTime(String d, String formatStr) {
        SimpleDateFormat sdf = null;
        try {
            sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            Date date2 = sdf.parse(d);
            // The output pattern is the caller's and uses the default locale; the input must still
            // be DATE_FORMAT.
            SimpleDateFormat df2 = new SimpleDateFormat(formatStr);
            return df2.format(date2);
        } catch (ParseException e) {
        }


        return d;
    }


    public static String getFormatDateTime(Date date) {
        // Produces DATE_FORMAT, the form the String-based methods expect, which the Date overloads
        // below rely on.
        SimpleDateFormat sf = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        return sf.format(date);
    }

    public static String getFormatDateNormalTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat(DATE_FORMAT_NORMAL, Locale.ENGLISH);
        return sf.format(date);
    }

    public static String getFormatDateNormalTime(Date date) {
        SimpleDateFormat sf = new SimpleDateFormat(DATE_FORMAT_NORMAL, Locale.ENGLISH);
        return sf.format(date);
    }

    /**
     * 解析 yyyy-MM-dd HH:mm:ss 格式的时间，解析不了时为 null
     */
    public static Date getFormatDateNormalTime(String time) {
        // Null input or any parse error returns null instead of throwing.
        try {
            return new SimpleDateFormat(DATE_FORMAT_NORMAL, Locale.ENGLISH).parse(time);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getFormatMyChDayStr(Date date) {
        // The Date is formatted to DATE_FORMAT and goes through the String version; null gives ""
        // rather than null.
        return date == null ? "" : getFormatMyChDayStr(getFormatDateTime(date));
    }

    public static String getFormatHmStr(Date date) {
        return date == null ? "" : getFormatHmStr(getFormatDateTime(date));
    }

    public static String getWeek(Date date) {
        String Week = "";

        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // DAY_OF_WEEK counts 1 for Sunday through 7 for Saturday, so 4 maps to Wednesday.
        int wek = c.get(Calendar.DAY_OF_WEEK);
        switch (wek) {
            case 1:
                Week = AndroidUtils.s(R.string.Sunday);
                break;
            case 2:
                Week = AndroidUtils.s(R.string.Monday);
                break;
            case 3:
                Week = AndroidUtils.s(R.string.Tuesday);
                break;
            case 4:
                Week = AndroidUtils.s(R.string.Wednesday);
                break;
            case 5:
                Week = AndroidUtils.s(R.string.Thursday);
                break;
            case 6:
                Week = AndroidUtils.s(R.string.Friday);
                break;
            case 7:
                Week = AndroidUtils.s(R.string.Saturday);
                break;
            default:
                Week = AndroidUtils.s(R.string.Unrecognized);
                break;

        }
        return Week;
    }

    /**
     * Uses the same 1–7 mapping as getWeek, but with fixed Chinese short names instead of
     * resources, so the result does not follow the app locale.
     */
    public static String getZWeek(long time) {
        String Week = "";

        Date date = new Date(time);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int wek = c.get(Calendar.DAY_OF_WEEK);
        switch (wek) {
            case 1:
                Week = "周日";
                break;
            case 2:
                Week = "周一";
                break;
            case 3:
                Week = "周二";
                break;
            case 4:
                Week = "周三";
                break;
            case 5:
                Week = "周四";
                break;
            case 6:
                Week = "周五";
                break;
            case 7:
                Week = "周六";
                break;
            default:
                Week = "未识别";
                break;

        }
        return Week;
    }
}
