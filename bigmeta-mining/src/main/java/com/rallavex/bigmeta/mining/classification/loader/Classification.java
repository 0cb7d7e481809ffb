/*
 * Mutable Lombok @Data bean holding one loaded classification: its id, code, tier and version; a
 * fetch percent, rule set and match condition for the pre-rule step; a classification rule set
 * with its logic type; and an algorithm with its own match condition. DataClassificationConvertor
 * builds it from a database row, and ClassificationCache keeps it keyed by id.
 */
package com.rallavex.bigmeta.mining.classification.loader;

import com.rallavex.bigmeta.mining.classification.algorithm.Algorithm;
import com.rallavex.bigmeta.mining.classification.dataclassification.matched.MatchedCondition;
import com.rallavex.bigmeta.mining.classification.rule.RuleSet;

import lombok.Data;

@Data
public class Classification {

    private Long id;

    private String code;

    private Long tierId;

    private Long version;

    /**
     * Primitive double, so an unmapped source value leaves it at 0.0 rather than null.
     */
    private double preRuleFetchDataPercent;

    private MatchedCondition preRuleMatchedCondition;

    private RuleSet preRuleSet;

    private LogicType classificationLogicType;

    private RuleSet classificationRuleSet;

    private Algorithm algorithm;

    private MatchedCondition algorithmMatchedCondition;
}
