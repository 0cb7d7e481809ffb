package com.rallavex.bigmeta.parse.enums;

/**
 * transform function type
 */
public enum FuncType {
    /**
     * self Defined transform function.
     */
    SELF_DEFINED_FUNC("function") {
        // Only this constant joins a suffix. For example, getName("md5") gives "function^md5", the
        // same shape as the fixed names below.
        @Override
        public String getName(String otherPart) {
            return String.join(DEFAULT_DELIMITER, getName(), otherPart);
        }
    },
    /**
     * function name for cast.
     */
    FUNC_CAST("function^cast"),
    /**
     * function name for split_part.
     */
    FUNC_SPLIT_PART("function^split_part"),
    /**
     * function name for window_over.
     */
    FUNC_WINDOW_OVER("function^window_over"),
    /**
     * function name for window_partition.
     */
    FUNC_WINDOW_PARTITION("function^window_partition"),
    /**
     * name for arithmetic expression.
     */
    EXPR_ARITHMETIC("expr^arithmetic"),
    /**
     * name for case when expression.
     */
    EXPR_CASE_WHEN("expr^case_when"),
    /**
     * name for case then expression.
     */
    EXPR_CASE_THEN("expr^case_then"),
    /**
     * name for union expression.
     */
    EXPR_UNION("expr^union"),
    /**
     * name for sub query expression.
     */
    EXPR_SUB_QUERY("expr^subquery"),
    /**
     * name for comparison filter condition.
     */
    FILTER_COMP("filter^comp"),
    /**
     * name for not filter condition.
     */
    FILTER_NOT("filter^not"),
    /**
     * name for is filter condition.
     */
    FILTER_IS("filter^is");

    /**
     * Same separator used inside the fixed names, such as "function^cast".
     */
    private static final String DEFAULT_DELIMITER = "^";

    private final String name;

    /**
     * Every other constant throws here, with the constant name followed by the given part as the
     * message.
     */
    public String getName(String otherPart) {
        throw new UnsupportedOperationException(this + otherPart);
    }

    /**
     * constructor function.
     * @param name explain name for function
     */
    FuncType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
