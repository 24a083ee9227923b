/*
 * A SimpleDateFormat that renders dates from today, yesterday and the day before with a short
 * pattern whose # becomes a day word. All other dates, including future times, use the full
 * pattern.
 */
package com.dornemex.eas.eclite.ui.utils;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 友好的日期格式：近三天内用 format（其中 # 换成 今天/昨天/前天），更早的用 fullFormat
 */
public class PrettyDateFormat extends SimpleDateFormat {

    private static final String[] DAY_NAMES = {"今天", "昨天", "前天"};

    private final SimpleDateFormat nearFormat;

    public PrettyDateFormat(String format, String fullFormat) {
        super(fullFormat);
        // # 不是格式字符，用单引号包住以免 SimpleDateFormat 报错
        this.nearFormat = new SimpleDateFormat(format.replace("#", "'#'"));
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
        Calendar endOfToday = Calendar.getInstance();
        endOfToday.set(Calendar.HOUR_OF_DAY, 23);
        endOfToday.set(Calendar.MINUTE, 59);
        endOfToday.set(Calendar.SECOND, 59);
        endOfToday.set(Calendar.MILLISECOND, 999);
        // Days are counted back from 23:59:59.999 today and truncated. Today at 10:00 gives 0;
        // yesterday at 23:00 (about 25 hours back) gives 1; three or more whole days back falls
        // through to the full format.
        long diffDay = (endOfToday.getTimeInMillis() - date.getTime()) / (24L * 60 * 60 * 1000);
        if (endOfToday.getTimeInMillis() < date.getTime() || diffDay > 2) {
            return super.format(date, toAppendTo, pos);
        }
        // Here diffDay lies within 0..2, matching the three entries of DAY_NAMES.
        return toAppendTo.append(nearFormat.format(date).replace("#", DAY_NAMES[(int) diffDay]));
    }
}
