package com.rallavex.bigmeta.parse.enums;

/**
 * Names which parsing engine handles a statement: Calcite or ANTLR.
 */
public enum SqlParserType {
    /**
     * sql parser type.
     */
    CALCITE, ANTLR;
}
