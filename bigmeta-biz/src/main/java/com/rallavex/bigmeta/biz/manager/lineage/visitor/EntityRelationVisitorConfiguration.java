/*
 * Input to EntityRelationVisitor.visit: a list of conditions traversed in order, plus a strategy
 * that switches indirect traversal on or off; the fluent setters return this.
 */
package com.rallavex.bigmeta.biz.manager.lineage.visitor;

import java.util.List;

public class EntityRelationVisitorConfiguration {
    
    /**
     * visit reads both fields without null checks, so each must be set before a visit.
     */
    List<EntityRelationCondition> entityRelationConditionList;

    EntityRelationStrategy strategy;

    public List<EntityRelationCondition> entityRelationConditionList() {
        return entityRelationConditionList;
    }

    public EntityRelationVisitorConfiguration setEntityRelationConditionList(List<EntityRelationCondition> entityRelationConditionList) {
        this.entityRelationConditionList = entityRelationConditionList;
        return this;
    }

    public EntityRelationStrategy strategy() {
        return strategy;
    }

    public EntityRelationVisitorConfiguration setStrategy(EntityRelationStrategy strategy) {
        this.strategy = strategy;
        return this;
    }
}
