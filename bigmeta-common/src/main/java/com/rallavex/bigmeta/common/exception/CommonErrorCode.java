/*
 * General error codes in group 02, for type conversion and integration failures.
 */
package com.rallavex.bigmeta.common.exception;

public enum CommonErrorCode implements BigMetaErrorCode {
    TYPE_CONVERT_ERROR("BIGMETA_02_0001"),
    INTEGRATION_ERROR("BIGMETA_02_0002"),
    ;

    /**
     * Set once per constant and returned as the message lookup key.
     */
    private final String code;

    @Override
    public String getCode() {
        return code;
    }

    CommonErrorCode(String code) {
        this.code = code;
    }
}
