package com.rallavex.bigmeta.service.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Time conversions shared by the converters: LocalDateTime and formatted text to epoch
 * milliseconds (system time zone), and the operator / update-time entries that attribute edits keep
 * in their external map.
 */
public class DateFormatUtil {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final String OPERATOR = "operator";

    private static final String UPDATE_TIME = "updateTime";

    private DateFormatUtil() {
    }

    /**
     * null stays null.
     */
    public static Long localDateTimeToLong(LocalDateTime localDateTime) {
        if (localDateTime == null) {
            return null;
        }
        return localDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * The current time as yyyy-MM-dd HH:mm:ss.
     */
    public static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(DEFAULT_PATTERN));
    }

    /**
     * Parses text in the given pattern to epoch milliseconds; blank or unparsable text gives null.
     */
    public static Long getLongTime(String time, String pattern) {
        if (StringUtils.isBlank(time)) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(time).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The operator recorded in an external map; a null map gives null.
     */
    public static String getOperator(Map<String, String> externalMap) {
        return externalMap == null ? null : externalMap.get(OPERATOR);
    }

    /**
     * The update time recorded in an external map (written by now()) as epoch milliseconds; a
     * null map or missing entry gives null.
     */
    public static Long getUpdateTime(Map<String, String> externalMap) {
        return externalMap == null ? null : getLongTime(externalMap.get(UPDATE_TIME), DEFAULT_PATTERN);
    }
}
