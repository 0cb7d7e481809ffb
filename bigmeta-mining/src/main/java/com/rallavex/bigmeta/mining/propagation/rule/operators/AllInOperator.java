/*
 * Relational operator "all_in": true when every distinct element of the left collection also
 * appears in the right one, ignoring duplicates and order.
 */
package com.rallavex.bigmeta.mining.propagation.rule.operators;

import com.rallavex.bigmeta.mining.propagation.rule.api.RelationalOperator;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

public class AllInOperator implements RelationalOperator {
    @Override
    public String getOperation() {
        return "all_in";
    }

    @Override
    public boolean invoke(Object left, Object right) {
        if (left == null || right == null) {
            return false;
        }

        // Example: left [a, a, b] and right [b, a, c] give true, and an empty left gives true. A
        // null side gives false, and a non-collection side throws.
        if (left instanceof Collection && right instanceof Collection) {
            Set<Object> subSet = new HashSet<>((Collection) left);
            Set<Object> set = new HashSet<>((Collection) right);
            return CollectionUtils.containsAll(set, subSet);
        }

        throw new IllegalArgumentException("all in operator variables must be collection.");
    }
}
