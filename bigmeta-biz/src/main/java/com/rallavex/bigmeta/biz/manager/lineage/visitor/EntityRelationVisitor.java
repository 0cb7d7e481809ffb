/*
 * Per-entity-type traversal: entityType names the handled type, and visit expands one entity by
 * the configuration's conditions.
 */
package com.rallavex.bigmeta.biz.manager.lineage.visitor;

import com.rallavex.bigmeta.biz.manager.lineage.model.Entity;
import com.rallavex.bigmeta.biz.manager.lineage.model.EntityRelation;

public interface EntityRelationVisitor {

    String entityType();

    EntityRelation visit(Entity entity, EntityRelationVisitorConfiguration config);
}
