/*
 * Formats millisecond epoch timestamps as text in one of three fixed patterns, in the device's
 * default time zone with 24-hour hours. Each call builds its own SimpleDateFormat, which is not
 * thread-safe, so no formatter is shared between calls.
 */
package com.obdaza.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static final String FORMAT_YYYY_MM_DD__HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    public static final String FORMAT_YYYY_MM_DD = "yyyy-MM-dd";

    /**
     * This pattern has no spaces or colons: eight date digits, an underscore, then six time
     * digits.
     */
    public static final String FORMAT_YYYYMMDD_HHMMSS = "yyyyMMdd_HHmmss";

    public static String timestampToYYYY_MM_DD(long nTimestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_YYYY_MM_DD, Locale.CHINA);
        return sdf.format(new Date(nTimestamp));
    }

    public static String timestampToYYYY_MM_DD__HH_MM_SS(long nTimestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_YYYY_MM_DD__HH_MM_SS, Locale.CHINA);
        return sdf.format(new Date(nTimestamp));
    }

    public static String timestampToYYYYMMDD_HHMMSS(long nTimestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_YYYYMMDD_HHMMSS, Locale.CHINA);
        return sdf.format(new Date(nTimestamp));
    }
}
