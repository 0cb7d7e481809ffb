/*
 * Analysis error codes in group 18; each code string is the key BigMetaException uses to look up
 * its localized message.
 */
package com.rallavex.bigmeta.common.exception;

public enum AnalyseErrorCode implements BigMetaErrorCode {
    // 18. 分析
    ANALYSE_ALREADY_ERROR("BIGMETA_18_0001"),
    ASSET_TYPE_NOT_SUPPORT_ANALYSE_ERROR("BIGMETA_18_0002"),
    ASSET_NOT_FOUND("BIGMETA_18_0003")

    ;

    private final String code;

    @Override
    public String getCode() {
        return code;
    }

    AnalyseErrorCode(String code) {
        this.code = code;
    }



}
