package com.rallavex.bigmeta.controller.web.classification.request.config;

import lombok.Data;

/**
 * Regular-expression algorithm of a data rule set and its matched condition.
 */
@Data
public class ValueRegular {

    private String expression;

    private MatchedCondition matchedCondition;
}
