/*
 * Formats the current local time, or a given epoch-millisecond value, as text in fixed patterns.
 */
package com.rallavex.bigmeta.common.util;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class DateTimeUtil {
    /**
     * DateTimeFormatter is immutable and thread-safe, so these shared statics can be used from any
     * thread. The second pattern adds milliseconds.
     */
    public static final DateTimeFormatter DATETIME_FORMATTER1 = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final DateTimeFormatter DATETIME_FORMATTER2 = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");


    public static String getCurrentDateTime() {
        LocalDateTime now = LocalDateTime.now();
        return DATETIME_FORMATTER1.format(now);
    }

    public static String getCurrentDateTimeSpecial() {
        LocalDateTime now = LocalDateTime.now();
        // "yyyyMMddTHH_mm_ss"
        return DATETIME_FORMATTER1.format(now).replaceAll("-", "").replace(" ", "T").replaceAll(":", "_");
    }

    /**
     * Reads the same clock as getCurrentDateTime, but adds a .SSS millisecond suffix.
     */
    public static String getTs() {
        LocalDateTime now = LocalDateTime.now();
        return DATETIME_FORMATTER2.format(now);
    }

    /**
     * Returns milliseconds since the Unix epoch, a value that getDateTimeString can format.
     */
    public static Long getCurrentLongTime() {
        return System.currentTimeMillis();
    }

    public static String getDateTimeString(Long longTime){
        // A new instance is made on every call because SimpleDateFormat is not thread-safe. Do not
        // hoist it into a shared static.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // Uses the JVM default time zone. A null longTime throws NullPointerException when
        // unboxed.
        return sdf.format(new Date(longTime));
    }
}
