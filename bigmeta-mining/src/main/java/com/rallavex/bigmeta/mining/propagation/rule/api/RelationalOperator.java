package com.rallavex.bigmeta.mining.propagation.rule.api;

/**
 * Compares a left value with a right value (the threshold).
 */
public interface RelationalOperator extends Operator {

    /**
     * @param left  the fact or constant value
     * @param right the threshold
     * @return the comparison result
     */
    boolean invoke(Object left, Object right);

    /**
     * Types of the two operands; operators that need particular types override this.
     */
    default Class<?>[] getParameterTypes() {
        return new Class<?>[]{Object.class, Object.class};
    }

    /**
     * Whether RulesUtils rejects null operands before invoking this operator.
     */
    default boolean validParamType() {
        return false;
    }
}
