/*
 * Relational operator "in": true when the right-side collection holds the left value, using that
 * collection's own contains.
 */
package com.rallavex.bigmeta.mining.propagation.rule.operators;

import com.rallavex.bigmeta.mining.propagation.rule.api.RelationalOperator;

import java.util.Collection;

public class InOperator implements RelationalOperator {
    @Override
    public String getOperation() {
        return "in";
    }

    @Override
    public boolean invoke(Object left, Object right) {
        if (right == null) {
            return false;
        }

        // A null right gives false, and any other non-collection throws. Example: "b" in [a, b] is
        // true.
        if (!(right instanceof Collection)) {
            throw new IllegalArgumentException("in operator threshold must be collection.");
        }

        Collection<?> collection = (Collection<?>) right;
        return collection.contains(left);
    }
}
