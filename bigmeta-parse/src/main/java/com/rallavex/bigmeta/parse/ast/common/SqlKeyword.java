/*
 * String constants for punctuation and SQL keywords, used to assemble SQL text. Keywords are
 * uppercase, and each multi-word clause such as GROUP BY is one constant with a single inner
 * space, so callers use it as one token.
 */
package com.rallavex.bigmeta.parse.ast.common;

public class SqlKeyword {

    public static final String LEFT_PAREN = "(";
    public static final String RIGHT_PAREN = ")";
    public static final String LSQUARE = "[";
    public static final String RSQUARE = "]";
    public static final String STAR = "*";
    public static final String COMMA = ",";
    public static final String DOT = ".";
    public static final String UNDERLINE = "_";
    public static final String BLANK = " ";

    /**
     * An empty string, kept as a constant next to the single-character punctuation.
     */
    public static final String EMPTY_STRING = "";

    public static final String KW_SELECT = "SELECT";
    public static final String KW_DISTINCT = "DISTINCT";

    public static final String KW_AS = "AS";
    /**
     * PARTITION BY, GROUP BY and ORDER BY are each one constant, not a keyword followed by a
     * separate BY.
     */
    public static final String KW_PARTITION_BY = "PARTITION BY";
    public static final String KW_OVER = "OVER";
    public static final String KW_CASE = "CASE";
    public static final String KW_WHEN = "WHEN";
    public static final String KW_THEN = "THEN";
    public static final String KW_ELSE = "ELSE";
    public static final String KW_END = "END";
    public static final String KW_ON = "ON";

    public static final String KW_WHERE = "WHERE";
    public static final String KW_GROUP_BY = "GROUP BY";
    public static final String KW_ORDER_BY = "ORDER BY";
    public static final String KW_LIMIT = "LIMIT";

    public static final String KW_HAVING = "HAVING";

    public static final String KW_FROM = "FROM";
    public static final String KW_UPDATE = "UPDATE";
    public static final String KW_SET = "SET";

    /**
     * The assignment sign is grouped with the keywords, not with the punctuation above.
     */
    public static final String KW_ASSIGN = "=";

}
