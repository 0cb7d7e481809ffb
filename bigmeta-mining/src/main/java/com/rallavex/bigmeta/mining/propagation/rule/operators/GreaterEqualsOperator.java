/*
 * Implements the >= operator over two numbers: getOperation gives its name, getParameterTypes
 * declares two Number operands, and invoke does the comparison after rejecting nulls.
 */
package com.rallavex.bigmeta.mining.propagation.rule.operators;

import com.rallavex.bigmeta.mining.propagation.rule.api.RelationalOperator;

import java.util.Objects;

public class GreaterEqualsOperator implements RelationalOperator {
    @Override
    public String getOperation() {
        return ">=";
    }

    @Override
    public Class<?>[] getParameterTypes() {
        return new Class<?>[]{Number.class, Number.class};
    }

    @Override
    public boolean invoke(Object left, Object right) {
        // Null operands throw instead of evaluating to false.
        Objects.requireNonNull(left, "greater than operator's value must not be null.");
        Objects.requireNonNull(right, "greater than operator's value must not be null.");

        // Kept apart from the double path because doubles lose precision past 2^53: Long 2^53 >=
        // Long 2^53+1 is false here, but both convert to the same double.
        if (left instanceof Long && right instanceof Long) {
            return (Long) left >= (Long) right;
        }
        // A non-Number operand throws ClassCastException at these casts.
        Number leftValue = (Number) left;
        Number rightValue = (Number) right;
        // Compared as doubles, so Integer 3 >= Double 3.0 is true. Two Longs compare exactly.
        return leftValue.doubleValue() >= rightValue.doubleValue();
    }
}
