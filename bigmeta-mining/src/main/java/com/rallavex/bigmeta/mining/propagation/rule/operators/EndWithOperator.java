/*
 * Relational operator "$" that tests whether the left String ends with the right one, declaring
 * two String parameters.
 */
package com.rallavex.bigmeta.mining.propagation.rule.operators;

import com.rallavex.bigmeta.mining.propagation.rule.api.RelationalOperator;

import org.apache.commons.lang3.StringUtils;

public class EndWithOperator implements RelationalOperator {
    @Override
    public String getOperation() {
        return "$";
    }

    @Override
    public Class<?>[] getParameterTypes() {
        return new Class<?>[]{String.class, String.class};
    }

    @Override
    public boolean validParamType() {
        return true;
    }

    @Override
    public boolean invoke(Object left, Object right) {
        // Non-String sides throw ClassCastException. StringUtils treats two nulls as true and one
        // null as false. Example: "orders_tmp" with "_tmp" gives true.
        String leftStr = (String) left;
        String rightStr = (String) right;
        return StringUtils.endsWith(leftStr, rightStr);
    }
}
