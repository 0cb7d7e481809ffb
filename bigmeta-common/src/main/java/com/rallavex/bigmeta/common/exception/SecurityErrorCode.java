/*
 * Security error codes, each holding a fixed code string in the BIGMETA_14 range that getCode
 * returns unchanged to callers through the BigMetaErrorCode interface.
 */
package com.rallavex.bigmeta.common.exception;

/**
 * security module exception code.
 *
 */
@SuppressWarnings({"JavadocType"})
public enum SecurityErrorCode implements BigMetaErrorCode {
    ROLE_NOT_FOUND("BIGMETA_14_0001"),
    USER_NAME_NOT_FOUND("BIGMETA_14_0002"),
    USERNAME_OR_PASSWORD_ERROR("BIGMETA_14_0003"),
    VERIFY_JWT_FAILED("BIGMETA_14_0004"), // verify jwt failed
    VERIFY_JWT_NOT_ACCEPTABLE("BIGMETA_14_0005"),
    ;

    // Set once by the constructor from the enum constant's argument, so each constant always
    // reports the same string.
    private final String code;

    @Override
    public String getCode() {
        return code;
    }

    SecurityErrorCode(String code) {
        this.code = code;
    }

}
