/*
 * Open API error codes in group 10, for method lookup, execution instance retrieval, method
 * execution and signature checks.
 */
package com.rallavex.bigmeta.common.exception;

public enum OpenApiErrorCode implements BigMetaErrorCode {

    METHOD_NOT_FAULT_ERROR("BIGMETA_10_0001"),
    GET_EXECUTION_INSTANCE_ERROR("BIGMETA_10_0002"),
    EXECUTION_METHOD_ERROR("BIGMETA_10_0003"),
    CHECK_SIGNATURE_ERROR("BIGMETA_10_0004")


    ;

    private final String code;

    @Override
    public String getCode() {
        return code;
    }

    OpenApiErrorCode(String code) {
        this.code = code;
    }

}
