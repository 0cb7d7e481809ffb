package com.rallavex.bigmeta.mining.propagation.rule.api;

/**
 * A propagation rule. Its type selects the RuleExecutor that evaluates it.
 */
public interface Rule {

    String getName();

    int getPriority();

    /**
     * @return the executor type, e.g. "default", "mvel" or "aviator"
     */
    String getType();

    /**
     * @return the rule rendered as an expression text
     */
    String buildExpr();
}
