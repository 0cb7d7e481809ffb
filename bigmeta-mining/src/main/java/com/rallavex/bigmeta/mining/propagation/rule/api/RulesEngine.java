package com.rallavex.bigmeta.mining.propagation.rule.api;

import java.util.List;

/**
 * Evaluates rules against a fact object.
 */
public interface RulesEngine {

    boolean evaluateRule(Rule rule, Object fact);

    /**
     * @return true when any rule of the list is satisfied
     */
    boolean evaluateRules(List<? extends Rule> ruleList, Object fact);
}
