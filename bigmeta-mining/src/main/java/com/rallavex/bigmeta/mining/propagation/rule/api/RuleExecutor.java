package com.rallavex.bigmeta.mining.propagation.rule.api;

import java.util.Map;

/**
 * Evaluates one kind of rule against a map of facts.
 *
 * @param <T> the rule kind
 */
public interface RuleExecutor<T extends Rule> {

    /**
     * @return the rule type this executor handles, equal to the rules' getType()
     */
    String getType();

    boolean execute(Map<String, Object> facts, T rule);
}
