/*
 * Switches indirect visitors on or off; absentHandler throws unless an implementation overrides
 * it.
 */
package com.rallavex.bigmeta.biz.manager.lineage.visitor;

public interface EntityRelationStrategy {

    boolean collectIndirectRelation();

    default <R> R absentHandler() {
        throw new UnsupportedOperationException();
    }
}
