/*
 * One traversal request: the relation type selects a direction visitor by map key, and the
 * direction is passed to that visitor.
 */
package com.rallavex.bigmeta.biz.manager.lineage.visitor;

import com.rallavex.bigmeta.biz.enums.DirectionEnum;

public class EntityRelationCondition {
    private String relationType;

    private DirectionEnum direction;

    public String relationType() {
        return relationType;
    }

    public EntityRelationCondition setRelationType(String relationType) {
        this.relationType = relationType;
        return this;
    }

    public DirectionEnum direction() {
        return direction;
    }

    public EntityRelationCondition setDirection(DirectionEnum direction) {
        this.direction = direction;
        return this;
    }
}
