package com.rallavex.bigmeta.mining.propagation.rule.utils;

import com.rallavex.bigmeta.mining.propagation.rule.api.RelationalOperator;
import com.rallavex.bigmeta.mining.propagation.rule.core.OperatorRegistry;
import com.rallavex.bigmeta.mining.propagation.rule.enums.RelationalOperatorEnum;

import java.util.Objects;

/**
 * Rules util.
 */
public class RulesUtils {

    private RulesUtils() {

    }

    /**
     * Evaluate the operator.
     *
     * @param left         the left
     * @param operatorType the operator type enum
     * @param right        the right
     * @return the boolean result
     */
    public static boolean evaluateOperator(Object left, RelationalOperatorEnum operatorType, Object right) {

        Objects.requireNonNull(operatorType, "operator can't be null.");
        String operation = operatorType.getOperation();
        RelationalOperator operator = OperatorRegistry.lookupRelationalOperator(operation);

        Class<?>[] paramTypes = operator.getParameterTypes();
        // Null arguments are rejected only for operators that request type checking and take two
        // or more parameters; otherwise nulls reach the operator as they are.
        if (operator.validParamType() && paramTypes.length > 1) {
            Objects.requireNonNull(left, "operator args must not be null.");
            Objects.requireNonNull(right, "operator args must not be null.");
        }
        return operator.invoke(left, right);
    }

    /**
     * Execute invoke.
     *
     * @param operation the operation string
     * @param left      the left
     * @param right     the right
     * @return the boolean result
     */
    public static boolean execute(String operation, Object left, Object right) {

        // Unlike evaluateOperator, this takes the raw operation string and does no null checks on
        // the arguments.
        RelationalOperator operator = OperatorRegistry.lookupRelationalOperator(operation);
        return operator.invoke(left, right);
    }
}
