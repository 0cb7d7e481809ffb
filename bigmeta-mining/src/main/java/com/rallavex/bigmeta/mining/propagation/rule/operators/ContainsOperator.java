/*
 * Relational operator "contains" that tests collection containment or substring containment,
 * chosen by the runtime types of its two sides.
 */
package com.rallavex.bigmeta.mining.propagation.rule.operators;

import com.rallavex.bigmeta.mining.propagation.rule.api.RelationalOperator;

import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ContainsOperator implements RelationalOperator {
    @Override
    public String getOperation() {
        return "contains";
    }

    @Override
    public boolean invoke(Object left, Object right) {
        if (left == null) {
            return false;
        }

        // Example: [1, 2, 3] contains [2, 3] is true, while [1, 2] contains [2, 4] is false.
        if (left instanceof Collection && right instanceof Collection) {
            Collection<?> leftCollect = (Collection<?>) left;
            Collection<?> rightCollect = (Collection<?>) right;
            return CollectionUtils.containsAll(leftCollect, rightCollect);
        }

        // A lone right value is checked as a single element of the left collection.
        if (left instanceof Collection) {
            final Collection<?> collection = (Collection<?>) left;
            return CollectionUtils.containsAny(collection, right);
        }

        if (right == null) {
            return false;
        }

        // Only two Strings reach a real test, e.g. "abcd" contains "bc" is true. Mixed or other
        // types give false.
        if (left.getClass() != right.getClass()) {
            return false;
        }

        if (left instanceof String && right instanceof String) {
            return StringUtils.contains((String) left, (String) right);
        }

        return false;
    }
}
