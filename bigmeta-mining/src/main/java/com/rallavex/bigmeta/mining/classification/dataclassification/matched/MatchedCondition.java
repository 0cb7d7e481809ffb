package com.rallavex.bigmeta.mining.classification.dataclassification.matched;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Confidence condition of a classification: the matched count, or the matched share of the total
 * for PERCENT, compared with value by operator. For example PERCENT GREATER 0.6 holds for 7 of 10.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MatchedCondition {
    private MatchedType type;
    private MatchedOperator operator;
    private Double value;

    public static MatchedCondition of(MatchedType type, MatchedOperator operator, Double value) {
        return new MatchedCondition(type, operator, value);
    }

    /**
     * @param matched number of matched values
     * @param total   number of values examined; no value means no match
     */
    public boolean isMatched(int matched, int total) {
        if (total <= 0) {
            return false;
        }
        double actual = type == MatchedType.PERCENT ? (double) matched / total : matched;
        int compared = Double.compare(actual, value);
        switch (operator) {
            case GREATER:
                return compared > 0;
            case LESS:
                return compared < 0;
            default:
                return compared == 0;
        }
    }
}
