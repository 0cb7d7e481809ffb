/*
 * Implements the "==" operator: two numbers compare by numeric value and everything else through
 * Objects.equals, so null equals null but null never equals a value.
 */
package com.rallavex.bigmeta.mining.propagation.rule.operators;

import com.rallavex.bigmeta.mining.propagation.rule.api.RelationalOperator;

import java.util.Objects;

/**
 * True when both values are equal. Two numbers compare by value, so Integer 1 equals Long 1.
 */
public class EqualsOperator implements RelationalOperator {
    @Override
    public String getOperation() {
        return "==";
    }

    @Override
    public boolean invoke(Object left, Object right) {
        if (left instanceof Number && right instanceof Number) {
            // Integral boxes compare as long so large values stay exact, e.g. Integer 1 and Long 1
            // give true; any other number pair compares as double, e.g. Integer 2 and Double 2.0
            // give true.
            if (isIntegral(left) && isIntegral(right)) {
                return ((Number) left).longValue() == ((Number) right).longValue();
            }
            return ((Number) left).doubleValue() == ((Number) right).doubleValue();
        }
        return Objects.equals(left, right);
    }

    private static boolean isIntegral(Object value) {
        return value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte;
    }
}
