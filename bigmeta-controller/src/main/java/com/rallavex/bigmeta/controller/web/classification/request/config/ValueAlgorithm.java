/*
 * Pairs a MatchedCondition with an AlgorithmConfig for the algorithm slot of a DataRuleSet. Both
 * fields have package access, so classes in this package can read or write them without going
 * through the accessors.
 */
package com.rallavex.bigmeta.controller.web.classification.request.config;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class ValueAlgorithm {
    MatchedCondition matchedCondition;
    AlgorithmConfig algorithmConfig;

    public MatchedCondition getMatchedCondition() {
        return this.matchedCondition;
    }

    public AlgorithmConfig getAlgorithmConfig() {
        return this.algorithmConfig;
    }

    public void setMatchedCondition(MatchedCondition matchedCondition) {
        this.matchedCondition = matchedCondition;
    }

    public void setAlgorithmConfig(AlgorithmConfig algorithmConfig) {
        this.algorithmConfig = algorithmConfig;
    }

}
