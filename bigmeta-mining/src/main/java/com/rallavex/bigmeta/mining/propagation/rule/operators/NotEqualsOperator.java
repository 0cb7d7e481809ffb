/*
 * Implements "!=" as the negation of EqualsOperator, so Integer 1 against Long 1 gives false and
 * null against null also gives false.
 */
package com.rallavex.bigmeta.mining.propagation.rule.operators;

import com.rallavex.bigmeta.mining.propagation.rule.api.RelationalOperator;

/**
 * Negation of EqualsOperator.
 */
public class NotEqualsOperator implements RelationalOperator {

    private final EqualsOperator equalsOperator = new EqualsOperator();

    @Override
    public String getOperation() {
        return "!=";
    }

    @Override
    public boolean invoke(Object left, Object right) {
        return !equalsOperator.invoke(left, right);
    }
}
