/*
 * Lists the three directions, each holding a code equal to its constant name, and converts input
 * strings to constants with a domain error on failure.
 */
package com.rallavex.bigmeta.biz.enums;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;

public enum DirectionEnum {
    BOTH("BOTH"),

    INPUT("INPUT"),

    OUTPUT("OUTPUT");

    private final String code;

    /**
     * Enum.valueOf matches the exact constant name, so "INPUT" succeeds while "input" fails. Both
     * that IllegalArgumentException and the NullPointerException raised for null are rethrown as
     * BigMetaException with PARAMS_CHECK_ERROR_1 and the offending value.
     */
    public static DirectionEnum getInstance(String direction) {
        try {
            return DirectionEnum.valueOf(direction);
        } catch (Exception e) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, String.format("Direction:%s cast enum failed.", direction));
        }
    }

    public String getCode() {
        return code;
    }

    DirectionEnum(String code) {
        this.code = code;
    }
}
