package com.rallavex.bigmeta.mining.propagation.rule.operators;

import com.rallavex.bigmeta.mining.propagation.rule.api.RelationalOperator;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

public class OnlyContainsOperator implements RelationalOperator {
    @Override
    public String getOperation() {
        return "only_contains";
    }

    @Override
    public Class<?>[] getParameterTypes() {
        return new Class<?>[]{Collection.class, Object.class};
    }

    @Override
    public boolean invoke(Object left, Object right) {
        if (left == null) {
            return false;
        }

        // A non-collection left throws ClassCastException.
        Collection<?> collection = (Collection<?>) left;
        Set<?> set = Sets.newHashSet(collection);

        // With a collection right, true when each of left's distinct elements is one of right's.
        // An element of left that right lacks makes it false.
        if (right instanceof Collection) {
            Set<?> subSet = Sets.newHashSet((Collection<?>) right);
            return CollectionUtils.containsAll(subSet, set);
        }

        // With a single value, true only when left's distinct elements are exactly that value: [a,
        // a] gives true, [a, b] gives false.
        if (!CollectionUtils.containsAny(collection, right)) {
            return false;
        }
        return set.size() == 1;
    }
}
