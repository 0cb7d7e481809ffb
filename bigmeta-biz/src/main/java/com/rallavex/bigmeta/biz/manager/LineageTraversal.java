/*
 * Dispatches a lineage traversal to the EntityRelationVisitor registered for the entity's type
 * code. The constructor builds the type-to-visitor map once, and traversal only reads it.
 */
package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.biz.manager.lineage.model.Entity;
import com.rallavex.bigmeta.biz.manager.lineage.model.EntityRelation;
import com.rallavex.bigmeta.biz.manager.lineage.visitor.EntityRelationCondition;
import com.rallavex.bigmeta.biz.manager.lineage.visitor.EntityRelationVisitor;
import com.rallavex.bigmeta.biz.manager.lineage.visitor.EntityRelationVisitorConfiguration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class LineageTraversal {

    /**
     * Keyed by each visitor's entityType(); written only in the constructor.
     */
    Map<String, EntityRelationVisitor> entityRelationVisitorMap = new HashMap<>();

    /**
     * As a Spring component with a single constructor, it receives every EntityRelationVisitor
     * bean as this list. If two visitors report the same entity type, the later one in the list
     * replaces the earlier.
     */
    public LineageTraversal(List<EntityRelationVisitor> entityRelationVisitorList) {
        for (EntityRelationVisitor entityRelationVisitor : entityRelationVisitorList) {
            entityRelationVisitorMap.put(
                    entityRelationVisitor.entityType(), entityRelationVisitor);
        }
    }

    /**
     * Returns exactly what the matched visitor's visit produces; the configuration is handed over
     * as given.
     */
    public EntityRelation traversal(Entity entity, EntityRelationVisitorConfiguration configuration) {
        // query entity type
        String entityType = entity.typeCode();
        // A null type code finds nothing unless some visitor reported a null type.
        EntityRelationVisitor entityRelationVisitor = entityRelationVisitorMap.get(entityType);

        // An unregistered type code fails with an IllegalArgumentException that carries no
        // message.
        if (entityRelationVisitor == null) {
            throw new IllegalArgumentException();
        }

        return entityRelationVisitor.visit(entity, configuration);
    }

    public static void main(String[] args) {
        LineageTraversal t = null;
        Entity table = new Entity().setGuid("database.new_test.gauss-ddl.atax_data.atax_b01_pl_lmt_ext_inf_s");
        // The three conditions pair a direction with a relation type code: outgoing TABLE,
        // outgoing METRIC and incoming TABLE.
        t.traversal(table, new EntityRelationVisitorConfiguration()
                .setEntityRelationConditionList(Arrays.asList(
                        new EntityRelationCondition().setDirection(DirectionEnum.OUTPUT).setRelationType("TABLE")
                        ,new EntityRelationCondition().setDirection(DirectionEnum.OUTPUT).setRelationType("METRIC")
                        ,new EntityRelationCondition().setDirection(DirectionEnum.INPUT).setRelationType("TABLE")
                )));


    }
}
