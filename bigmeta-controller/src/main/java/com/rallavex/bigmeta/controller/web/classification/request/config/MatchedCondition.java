package com.rallavex.bigmeta.controller.web.classification.request.config;

import com.rallavex.bigmeta.mining.classification.dataclassification.matched.MatchedOperator;
import com.rallavex.bigmeta.mining.classification.dataclassification.matched.MatchedType;

import lombok.Data;

/**
 * Confidence condition as the config page sends it: matched type, operator and value.
 */
@Data
public class MatchedCondition {

    private MatchedType type;

    private MatchedOperator operator;

    private Double value;
}
