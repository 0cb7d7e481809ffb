/*
 * Two-constant enum, AND or OR, with a test method for each.
 */
package com.rallavex.bigmeta.mining.classification.loader;

public enum LogicType {
    AND,
    OR;

    public boolean isAnd() {
        return this == AND;
    }

    public boolean isOr() {
        return this == OR;
    }
}
