/*
 * Removes every occurrence of a quote character anywhere in the text, not only at the ends;
 * StringUtils passes null through unchanged.
 */
package com.rallavex.bigmeta.parse.util;

import org.apache.commons.lang3.StringUtils;

public class InternalSqlUtils {

    public static String unquoteIfNeed(String value) {
        return StringUtils.remove(value, "`");
    }

    public static String unDoubleQuoteIfNeed(String value) {
        return StringUtils.remove(value, "\"");
    }

    public static String unSingleQuoteIfNeed(String value) {
        return StringUtils.remove(value, "'");
    }

    /**
     * Removes backticks, then single quotes, then double quotes.
     */
    public static String unAllQuoteIfNeed(String value) {

        return  StringUtils.remove(StringUtils.remove(StringUtils.remove(value, "`"), "'"), "\"");
    }

}
