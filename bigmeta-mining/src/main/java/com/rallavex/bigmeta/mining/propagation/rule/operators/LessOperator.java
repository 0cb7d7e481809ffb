/*
 * Implements the < operator for two numbers, named by the value getOperation returns and declaring
 * Number for both operands in getParameterTypes; invoke checks for nulls, then compares.
 */
package com.rallavex.bigmeta.mining.propagation.rule.operators;

import com.rallavex.bigmeta.mining.propagation.rule.api.RelationalOperator;

import java.util.Objects;

public class LessOperator implements RelationalOperator {
    @Override
    public String getOperation() {
        return "<";
    }

    @Override
    public Class<?>[] getParameterTypes() {
        return new Class<?>[]{Number.class, Number.class};
    }

    @Override
    public boolean invoke(Object left, Object right) {
        // Either operand being null throws NullPointerException.
        Objects.requireNonNull(left, "less operator's value must not be null.");
        Objects.requireNonNull(right, "less operator's value must not be null.");

        // Two Longs compare as longs, so Long 2^53 < Long 2^53+1 holds here even though the two
        // are equal once converted to double.
        if (left instanceof Long && right instanceof Long) {
            return (Long) left < (Long) right;
        }
        Number leftValue = (Number) left;
        Number rightValue = (Number) right;
        // The doubleValue comparison lets mixed number types compare, e.g. Integer 1 < Double 1.5.
        return leftValue.doubleValue() < rightValue.doubleValue();
    }
}
