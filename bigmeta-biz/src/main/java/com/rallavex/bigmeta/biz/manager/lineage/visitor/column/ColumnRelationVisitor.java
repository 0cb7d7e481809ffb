/*
 * Contract for lineage visitors that start from a column, covering direct column-to-column
 * relations and indirect column-to-table relations.
 */
package com.rallavex.bigmeta.biz.manager.lineage.visitor.column;

import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.biz.manager.lineage.model.Entity;
import com.rallavex.bigmeta.biz.manager.lineage.model.EntityRelation;
import com.rallavex.bigmeta.biz.manager.lineage.visitor.EntityRelationVisitor;
import com.rallavex.bigmeta.graphservice.enums.TagTypeEnum;

public interface ColumnRelationVisitor extends EntityRelationVisitor {

    /**
     * visit all direct column
     */
    EntityRelation visitDirectColumn(Entity columnEntity, DirectionEnum direction);

    /**
     * visit all indirect table
     */
    EntityRelation visitIndirectTable(Entity columnEntity, DirectionEnum direction);

    /**
     * Reports the COLUMN type code, which ties this visitor to column entities.
     */
    @Override
    default String entityType() {
        return TagTypeEnum.COLUMN.getCode();
    }

}
