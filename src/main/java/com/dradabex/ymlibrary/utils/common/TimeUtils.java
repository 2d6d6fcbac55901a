/*
 * Helpers that format and parse dates through four shared static SimpleDateFormat instances chosen
 * by the caller; getTime(long) uses the dotted day pattern.
 */
package com.dradabex.ymlibrary.utils.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static final SimpleDateFormat SDFYYYYMMDD = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    public static final SimpleDateFormat SDFCH$YYYY$MM$DD = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
    public static final SimpleDateFormat SDFYYYY$MM$DD = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
    public static final SimpleDateFormat SDF$HH$MM = new SimpleDateFormat("HH:mm", Locale.CHINA);

    /**
     * Parses in the format's default time zone and returns epoch milliseconds. Text that does not
     * fit the pattern throws ParseException, and an eight-digit day with SDFYYYYMMDD gives that
     * day's local midnight.
     */
    public static long stringTimeToLong(String time, SimpleDateFormat format) throws ParseException {
        return format.parse(time).getTime();
    }

    public static String getTime(long time, SimpleDateFormat format) {
        return format.format(new Date(time));
    }

    /**
     * As yyyy.MM.dd, the way the card prints its validity period.
     */
    public static String getTime(long time) {
        return getTime(time, SDFYYYY$MM$DD);
    }
}
