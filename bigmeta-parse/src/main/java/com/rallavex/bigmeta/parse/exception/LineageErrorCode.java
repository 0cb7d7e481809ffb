/*
 * Error codes for lineage parsing, each paired with a short category message that getMessage
 * returns. Codes 010 and 020 share the same PARSE_ERROR message, so the enum constant, not the
 * message, tells them apart.
 */
package com.rallavex.bigmeta.parse.exception;

public enum LineageErrorCode {

    BIGMETA_LINEAGE_001("METADATA_ERROR"),

    BIGMETA_LINEAGE_002("METADATA_MISSING"),

    BIGMETA_LINEAGE_003("SYNTAX_ERROR"),

    BIGMETA_LINEAGE_004("VARIABLE_MISSING"),

    BIGMETA_LINEAGE_005("NULL_POINTER_ERROR"),

    BIGMETA_LINEAGE_006("DUPLICATE_COLUMN_NAME"),

    BIGMETA_LINEAGE_007("DYNAMIC_SQL_ERROR"),

    BIGMETA_LINEAGE_008("UN_SUPPORT_SCHEMA"),

    BIGMETA_LINEAGE_009("UN_SUPPORT_SCOPE"),

    BIGMETA_LINEAGE_010("PARSE_ERROR"),

    BIGMETA_LINEAGE_020("PARSE_ERROR"),

    ;

    private final String message;

    LineageErrorCode(String message) {
        this.message = message;
    }
    public String getMessage() {
        return message;
    }
}
