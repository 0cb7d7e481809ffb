package com.rallavex.bigmeta.common.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Blank and empty checks for strings, collections, maps and arrays.
 */
public class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(CharSequence cs) {
        return StringUtils.isBlank(cs);
    }

    public static boolean isNotBlank(CharSequence cs) {
        return StringUtils.isNotBlank(cs);
    }

    /**
     * False for null, an empty CharSequence, collection, map or array, or an empty Optional.
     */
    public static boolean isNotEmpty(Object object) {
        return org.apache.commons.lang3.ObjectUtils.isNotEmpty(object);
    }
}
