/*
 * Implements "not contains" by negating whatever its own ContainsOperator returns for the same two
 * operands, null and mismatched inputs included.
 */
package com.rallavex.bigmeta.mining.propagation.rule.operators;

import com.rallavex.bigmeta.mining.propagation.rule.api.RelationalOperator;

/**
 * Negation of ContainsOperator.
 */
public class NotContainsOperator implements RelationalOperator {

    private final ContainsOperator containsOperator = new ContainsOperator();

    @Override
    public String getOperation() {
        return "not contains";
    }

    @Override
    public boolean invoke(Object left, Object right) {
        return !containsOperator.invoke(left, right);
    }
}
