/*
 * Relational operator "^" that tests whether the left String starts with the right one, declaring
 * two String parameters.
 */
package com.rallavex.bigmeta.mining.propagation.rule.operators;

import com.rallavex.bigmeta.mining.propagation.rule.api.RelationalOperator;

import org.apache.commons.lang3.StringUtils;

public class StartWithOperator implements RelationalOperator {
    @Override
    public String getOperation() {
        return "^";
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
        // null as false. Example: "tmp_orders" with "tmp_" gives true.
        String leftStr = (String) left;
        String rightStr = (String) right;
        return StringUtils.startsWith(leftStr, rightStr);
    }
}
