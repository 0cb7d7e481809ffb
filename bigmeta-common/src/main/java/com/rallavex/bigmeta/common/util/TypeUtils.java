/*
 * Converts strings to numbers, wrapping any parse failure in BigMetaException with
 * TYPE_CONVERT_ERROR, the target type name and the input.
 */
package com.rallavex.bigmeta.common.util;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.CommonErrorCode;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;

import org.apache.commons.lang3.StringUtils;

public class TypeUtils {

    public static boolean isNumeric(String s) {
        // Accepts only digits, so "-5", "1.5" and "" all give false.
        return StringUtils.isNumeric(s);
    }

    public static Long getLong(String s) {
        // Input is checked with Checker.checkNotEmpty before parsing.
        Checker.checkNotEmpty(s, SystemErrorCode.PARAMS_CHECK_ERROR_1);
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            // Overflow also lands here, e.g. "9223372036854775808" is one past Long.MAX_VALUE.
            throw new BigMetaException(CommonErrorCode.TYPE_CONVERT_ERROR, "Long", s);
        }
    }

    public static Integer getInteger(String s) {
        Checker.checkNotEmpty(s, SystemErrorCode.PARAMS_CHECK_ERROR_1);
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            // Values outside the int range, e.g. "2147483648", fail here as well.
            throw new BigMetaException(CommonErrorCode.TYPE_CONVERT_ERROR, "Integer", s);
        }
    }
}
