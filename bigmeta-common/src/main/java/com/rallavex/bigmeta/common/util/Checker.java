/*
 * Argument guards that throw a BigMetaException, built from the given error code and message
 * arguments, when a condition fails.
 */
package com.rallavex.bigmeta.common.util;

import com.rallavex.bigmeta.common.exception.BigMetaErrorCode;
import com.rallavex.bigmeta.common.exception.BigMetaException;

import org.apache.commons.lang3.StringUtils;

public class Checker {

    public static void check(boolean expression, BigMetaErrorCode errorCode, Object... args) {
        if (!expression) {
            throw new BigMetaException(errorCode, args);
        }
    }

    public static void checkNotEmpty(String str, BigMetaErrorCode errorCode, Object... args) {
        // isBlank rejects null, empty and whitespace-only strings alike.
        if (StringUtils.isBlank(str)) {
            throw new BigMetaException(errorCode, args);
        }
    }

    public static void checkNotNull(Object obj, BigMetaErrorCode errorCode, Object... args) {
        if (obj == null) {
            throw new BigMetaException(errorCode, args);
        }
    }
}
