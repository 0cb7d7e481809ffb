/*
 * Logic operator "||": true as soon as any argument is true. A null or empty argument list gives
 * false, as an all-false one does.
 */
package com.rallavex.bigmeta.mining.propagation.rule.operators;

import com.rallavex.bigmeta.mining.propagation.rule.api.LogicOperator;

public class OrOperator implements LogicOperator {

    @Override
    public String getOperation() {
        return "||";
    }

    @Override
    public boolean invoke(boolean... parameters) {
        if (parameters == null || parameters.length == 0) {
            return false;
        }

        for (boolean value: parameters) {
            if (value) {
                return true;
            }
        }

        return false;
    }
}
