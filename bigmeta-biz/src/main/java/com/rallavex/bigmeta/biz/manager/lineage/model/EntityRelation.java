/*
 * Subgraph result holding a set of entities and a set of relations, built up by the add methods or
 * by merging other results; set membership relies on the equals of Entity and Relation, so
 * duplicates merge away.
 */
package com.rallavex.bigmeta.biz.manager.lineage.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class EntityRelation {
    private Set<Entity> entities;

    private Set<Relation> relations;

    /**
     * Both factories install immutable JDK sets, so calling merge, addEntity or addRelation on
     * such an instance throws UnsupportedOperationException; pass these instances as the argument
     * to merge instead.
     */
    public static EntityRelation ofEntity(Entity entity) {
        return new EntityRelation()
                .setRelations(Collections.emptySet())
                .setEntities(Collections.singleton(entity));
    }

    public static EntityRelation empty() {
        return new EntityRelation()
                .setRelations(Collections.emptySet())
                .setEntities(Collections.emptySet());
    }

    @JSONField( name = "entities")
    public Set<Entity> entities() {
        return entities;
    }

    public EntityRelation setEntities(Set<Entity> entities) {
        this.entities = entities;
        return this;
    }

    @JSONField(name = "relations")
    public Set<Relation> relations() {
        return relations;
    }

    public EntityRelation setRelations(Set<Relation> relations) {
        this.relations = relations;
        return this;
    }

    /**
     * When a set on this side is still null, the argument's set is copied into a new HashSet, so
     * the argument's set is never shared; item and both its sets must be non-null, and the method
     * returns this.
     */
    public EntityRelation merge(EntityRelation item) {
        if (entities == null) {
            entities = new HashSet<>(item.entities);
        } else {
            entities.addAll(item.entities);
        }

        if (relations == null) {
            this.relations = new HashSet<>(item.relations);
        } else {
            relations.addAll(item.relations);
        }
        return this;
    }

    public void addRelation(Relation relation) {
        if (relations == null) {
            relations = new HashSet<>();
        }
        relations.add(relation);
    }

    public void addEntity(Entity entity) {
        if (entities == null) {
            entities = new HashSet<>();
        }
        entities.add(entity);
    }

    /**
     * When this side is null the passed set is adopted by reference, so later additions here
     * change the caller's set, and an immutable argument makes those additions throw.
     */
    public void addEntities(Set<Entity> entities) {
        if (this.entities == null) {
            this.entities = entities;
            return;
        }

        this.entities.addAll(entities);
    }

    public void addRelations(Set<Relation> relations) {
        if (this.relations == null) {
            this.relations = relations;
            return;
        }

        this.relations.addAll(relations);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EntityRelation that = (EntityRelation) o;
        return Objects.equals(entities, that.entities) && Objects.equals(relations, that.relations);
    }

    @Override
    public int hashCode() {
        return Objects.hash(entities, relations);
    }
}
