/*
 * Data lake error codes in group 07, from BIGMETA_07_0001 to 0011, for missing data, business
 * time, versions, dialect execution and rendering, message skips and ER types.
 */
package com.rallavex.bigmeta.common.exception;

/**
 * 07. 数据湖
 */
public enum LakeErrorCode implements BigMetaErrorCode {
    DATA_NOT_FOUND("BIGMETA_07_0001"),
    ILLEGAL_BIZ_TIME("BIGMETA_07_0002"),
    OFFLINE_VERSION_FAIL("BIGMETA_07_0003"),
    CREATE_VERSION_FAIL("BIGMETA_07_0004"),
    DELETE_ONLINE_VERSION("BIGMETA_07_0005"),
    DIALECT_EXECUTION_FAIL("BIGMETA_07_0006"),
    DIALECT_RENDER_FAIL("BIGMETA_07_0007"),
    DIALECT_DRIVER_NOT_FOUND("BIGMETA_07_0008"),
    MESSAGE_SKIP("BIGMETA_07_0009"),
    ER_TYPE_MISMATCH("BIGMETA_07_0010"),
    ER_TYPE_EXIST("BIGMETA_07_0011");

    /**
     * Returned by getCode and used as the key for localized messages.
     */
    private final String code;

    @Override
    public String getCode() {
        return code;
    }

    LakeErrorCode(String code) {
        this.code = code;
    }
}
