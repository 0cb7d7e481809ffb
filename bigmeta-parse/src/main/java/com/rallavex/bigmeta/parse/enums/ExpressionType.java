/*
 * Enumerates the SQL expression and operator kinds the parser distinguishes, each paired with a
 * token or keyword text, and groups them into EnumSets used for arithmetic, comparison, logical
 * and postfix checks. find maps a string to a constant by its enum name, not its token text,
 * ignoring case. The text is mutable through setName, and since each constant is a single JVM-wide
 * instance, a change is seen by every user.
 */
package com.rallavex.bigmeta.parse.enums;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

public enum ExpressionType {
    // Math
    PLUS("+"),
    MINUS("-"),
    MULTIPLY("*"),
    DIVIDE("/"),
    MOD("%"),
    TILDE("~"),
    DIV("DIV"),

    // Bit Operator
    BITWISEOR("|"),
    BITWISEXOR("^"),
    AMPERSAND("&"),
    CONCATENATE("||"),

    // compare
    CUSTOM_COMPARE_OP("operator"),
    /**
     * Prefix signs reuse the binary tokens "+" and "-", so only the constant tells unary from
     * binary.
     */
    PLUS_PREFIX("+"),
    MINUS_PREFIX("-"),
    NOT("NOT"),
    EQUALS("="),
    NOT_EQUALS("!="),
    NOT_EQUALS2("<>"),
    LESS_THAN_OR_EQUAL("<="),
    LESS_THAN("<"),
    GREATER_THAN(">"),
    GREATER_THAN_OR_EQUAL(">="),
    // <=>
    NSEQ("<=>"),
    LIKE("LIKE"),
    ILIKE("ILIKE"),
    RLIKE("RLIKE"),
    SIMILAR_TO("SIMILAR TO"),
    REGEXP("REGEXP"),
    /**
     * Shares the "<>" text with NOT_EQUALS2, so text alone does not identify a constant.
     */
    EQUAL_NS("<>"),
    AND("AND"),
    OR("OR"),
    IS_NULL("IS NULL"),
    IS_TRUE("IS TRUE"),
    IS_FALSE("IS FALSE"),
    IS_UNKNOWN("IS UNKNOWN"),
    EXISTS("EXISTS"),
    IN("IN"),
    /**
     * Carries the same "IN" text as IN; callers tell them apart by constant.
     */
    NOT_IN("IN"),
    BETWEEN("BETWEEN"),
    CASE("CASE"),
    IDENTIFIER("IDENTIFIER"),
    LITERAL("LITERAL"),
    SCOPE("SCOPE"),
    FUNCTION("FUNCTION"),
    WHEN("WHEN"),
    WHEN_CLAUSE("WHEN CLAUSE"),
    WINDOW("WINDOW"),
    ARRAY("ARRAY"),
    ARROWHEAD("ARROWHEAD"),
    AT_TIME_ZONE("AT_TIME_ZONE"),
    LAMBDA("LAMBDA"),
    SUB_SCRIPT("SUB_SCRIPT"),
    SUBSTRING("SUBSTRING"),
    EXTRACT("EXTRACT"),

    RESERVED_FUNCTION("RESERVED_FUNCTION"),
    CONCAT("CONCAT"),
    TYPE_CONSTRUCTOR("TYPE_CONSTRUCTOR"),
    POSITION("POSITION"),
    ROW_CONSTRUCTOR("ROW_CONSTRUCTOR"),
    CAST("CAST"),
    FILTER("FILTER"),
    NOT_EXPRESSION("NOT_EXPRESSION"),
    DISTINCT_FROM("DISTINCT_FROM"),
    SET_OPERATION("SET_OPERATION"),
    COALESCE("COALESCE"),

    UNSUPPORTED("UNSUPPORTED");

    /**
     * The arithmetic set includes the bitwise operators but not DIV or CONCATENATE; the comparison
     * set includes RLIKE and REGEXP but not LIKE or ILIKE.
     */
    public static final Set<ExpressionType> ARITHMETIC_BINARY_SET = EnumSet.of(MINUS, MULTIPLY, DIVIDE, MOD,
            BITWISEOR, BITWISEXOR, PLUS, AMPERSAND);
    public static final Set<ExpressionType> ARITHMETIC_UNARY_SET = EnumSet.of(PLUS_PREFIX, MINUS_PREFIX, TILDE, NOT);
    public static final Set<ExpressionType> COMPARISON_SET = EnumSet.of(EQUALS, NOT_EQUALS, NOT_EQUALS2, EQUAL_NS,
            LESS_THAN, LESS_THAN_OR_EQUAL, GREATER_THAN, GREATER_THAN_OR_EQUAL, RLIKE, REGEXP, CUSTOM_COMPARE_OP);
    public static final Set<ExpressionType> LOGICAL_BINARY_SET = EnumSet.of(AND, OR);
    public static final Set<ExpressionType> FIX_POST_SET = EnumSet.of(IS_NULL, IS_TRUE, IS_FALSE);


    public static Optional<ExpressionType> find(String type) {
        // Matches on name(), the constant identifier, so find("not_equals2") returns NOT_EQUALS2
        // while find("<>") is empty; a null type also gives empty.
        return Arrays.stream(values()).filter(it -> it.name().equalsIgnoreCase(type)).findFirst();
    }

    /**
     * Separate from Enum.name(): getName returns this text, while name() stays the constant
     * identifier.
     */
    private String name;
    ExpressionType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
