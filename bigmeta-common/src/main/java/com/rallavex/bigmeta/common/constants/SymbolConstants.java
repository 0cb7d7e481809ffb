/*
 * String constants for punctuation used when splitting, joining and formatting names and messages.
 */
package com.rallavex.bigmeta.common.constants;

public class SymbolConstants {

    /**
     * Escaped for regex APIs such as String.split, where a bare "." would match any character; DOT
     * is the literal form.
     */
    public static final String REGX_DOT = "\\.";

    public static final String DOT = ".";

    public static final String ACCENT = "`";

    public static final String SLASH = "/";

    public static final String DASH = "-";
    /**
     * COLON, the parentheses, brackets and quote marks here are full-width Chinese characters,
     * while COLON_EN is the ASCII colon.
     */
    public static final String COLON = "：";
    public static final String COLON_EN = ":";
    public static final String LEFT_PAREN_ZH = "（";
    public static final String LEFT_BRACE = "{";
    public static final String RIGHT_PAREN_ZH = "）";
    public static final String LEFT_BRACKETS_ZH = "【";
    public static final String RIGHT_BRACKETS_ZH = "】";
    public static final String LEFT_DOUBLE_MARK = "“";
    public static final String RIGHT_DOUBLE_MARK = "”";
    public static final String UNDERLINE = "_";
    public static final String NUMBER_SIGN = "#";
    public static final String COMMA = ",";
    public static final String CARET = "^";
    public static final String DOLLER = "$";




}
