/*
 * System-level error codes in the BIGMETA_01 range, covering parameter checks, networking, threads
 * and JSON conversion. Each constant passes its string to the constructor, and getCode returns it
 * exactly as written.
 */
package com.rallavex.bigmeta.common.exception;

/**
 * system exception code.
 *
 */
@SuppressWarnings({"JavadocType"})
public enum SystemErrorCode implements BigMetaErrorCode {
    PARAMS_CHECK_ERROR_1("BIGMETA_01_0001"),
    NET_WORK_CONNECT_ERROR("BIGMETA_01_0002"),
    SYSTEM_ERROR("BIGMETA_01_0003"),
    TENANT_ID_CAN_NOT_BE_NULL("BIGMETA_01_0004"),
    THREAD_EXECUTE_ERROR("BIGMETA_01_0005"),
    THREAD_IS_INTERRUPTED("BIGMETA_01_0006"),
    JSON_TO_OBJECT_ERROR("BIGMETA_01_0010"),
    OBJECT_TO_JSON_ERROR("BIGMETA_01_0011"),
    UNKNOWN_ERROR("BIGMETA_01_0012"),
    ;

    // Holds the string given in the constant's declaration; getCode reads it directly.
    private String code;

    @Override
    public String getCode() {
        return code;
    }

    SystemErrorCode(String code) {
        this.code = code;
    }

}
