/*
 * Single-method contract, so a lambda can serve as the traversal for one relation type in a given
 * direction.
 */
package com.rallavex.bigmeta.biz.manager.lineage.visitor;

import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.biz.manager.lineage.model.Entity;
import com.rallavex.bigmeta.biz.manager.lineage.model.EntityRelation;

@FunctionalInterface
public interface EntityRelationDirectionVisitor {
    EntityRelation visit(Entity entity, DirectionEnum direction);
}
