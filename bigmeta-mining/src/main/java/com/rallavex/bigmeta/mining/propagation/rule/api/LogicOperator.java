package com.rallavex.bigmeta.mining.propagation.rule.api;

/**
 * Combines boolean results, e.g. AND or OR.
 */
public interface LogicOperator extends Operator {

    boolean invoke(boolean... parameters);
}
