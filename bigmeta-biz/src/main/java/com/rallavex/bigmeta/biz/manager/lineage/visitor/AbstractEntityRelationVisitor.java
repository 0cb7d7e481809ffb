/*
 * Base for per-entity-type visitors: subclasses fill two maps from relation type to direction
 * visitor, and visit runs each configured condition through them, merging every partial result
 * into one EntityRelation.
 */
package com.rallavex.bigmeta.biz.manager.lineage.visitor;

import com.rallavex.bigmeta.biz.manager.lineage.model.Entity;
import com.rallavex.bigmeta.biz.manager.lineage.model.EntityRelation;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractEntityRelationVisitor implements EntityRelationVisitor {
    private static final Logger log = LoggerFactory.getLogger(AbstractEntityRelationVisitor.class);

    protected Map<String, EntityRelationDirectionVisitor> directEntityRelationVisitorMap;

    protected Map<String, EntityRelationDirectionVisitor> indirectEntityRelationVisitorMap;

    public AbstractEntityRelationVisitor() {
        this.directEntityRelationVisitorMap = new HashMap<>();
        this.indirectEntityRelationVisitorMap = new HashMap<>();
    }

    @Override
    public EntityRelation visit(Entity entity, EntityRelationVisitorConfiguration config) {
        // Starts with null sets so the first merge copies into fresh HashSets, which lets
        // direction visitors return immutable sets; with an empty condition list or no matching
        // visitor the result keeps null sets.
        EntityRelation ret = new EntityRelation();
        for (EntityRelationCondition condition : config.entityRelationConditionList()) {
            boolean collectIndirectRelation = config.strategy().collectIndirectRelation();

            // 会返回间接关系的实体
            if (collectIndirectRelation) {
                EntityRelationDirectionVisitor indirectRelationDirectionVisitor = indirectEntityRelationVisitorMap.get(condition.relationType());
                if (indirectRelationDirectionVisitor != null) {
                    EntityRelation indirectEntityRelation = indirectRelationDirectionVisitor
                            .visit(entity, condition.direction());
                    ret.merge(indirectEntityRelation);
                }
            }

            EntityRelationDirectionVisitor entityRelationDirectionVisitor = directEntityRelationVisitorMap.get(condition.relationType());
            // Warns and moves to the next condition; anything the indirect visitor already merged
            // for this condition is kept.
            if (entityRelationDirectionVisitor == null) {
                log.warn("{} missing direct visitor", condition);
                continue;
            }

            EntityRelation directEntityRelation = entityRelationDirectionVisitor.visit(entity, condition.direction());
            ret.merge(directEntityRelation);
        }
        return ret;
    }
}
