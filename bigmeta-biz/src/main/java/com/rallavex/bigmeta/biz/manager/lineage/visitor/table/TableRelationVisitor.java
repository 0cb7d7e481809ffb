/*
 * Narrows the entity relation visitor to table entities: implementations supply direct and
 * indirect relations of a table in a given direction, and the entity type is fixed to the table
 * tag code.
 */
package com.rallavex.bigmeta.biz.manager.lineage.visitor.table;

import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.biz.manager.lineage.model.Entity;
import com.rallavex.bigmeta.biz.manager.lineage.model.EntityRelation;
import com.rallavex.bigmeta.biz.manager.lineage.visitor.EntityRelationVisitor;
import com.rallavex.bigmeta.graphservice.enums.TagTypeEnum;

/**
 * <pre>
 *  Visitor for Table Entity
 * </pre>
 */
public interface TableRelationVisitor extends EntityRelationVisitor {

    EntityRelation visitDirectTable(Entity tableEntity, DirectionEnum direction);

    EntityRelation visitIndirectTable(Entity tableEntity, DirectionEnum direction);

    @Override
    default String entityType() {
        return TagTypeEnum.TABLE.getCode();
    }
}
