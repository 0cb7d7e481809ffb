/*
 * Registers the executor for table entities as the Spring bean named table; each hook returns a
 * fixed value or does nothing, without consulting any service or the context.
 */
package com.rallavex.bigmeta.mining.propagation.core;

import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTableDO;
import com.rallavex.bigmeta.mining.enums.PropagateDirection;
import com.rallavex.bigmeta.mining.model.BaseVertex;
import com.rallavex.bigmeta.mining.propagation.entity.PropagateContext;
import com.rallavex.bigmeta.mining.propagation.entity.QueryResult;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 表传播执行器
 */
@Component(value = "table")
public class TablePropagateExecutor extends AbstractPropagateExecutor<EntityTableDO> {

    @Override
    protected QueryResult traverseAdjacentVertexList(String vertexGuid, PropagateContext context, PropagateDirection direction) {
        // Returns a new QueryResult with no root node set.
        return new QueryResult();
    }

    /**
     * Does nothing with the impacted vertices, even when the list is non-empty.
     */
    @Override
    protected void handlePropagationResult(PropagateContext context, List<BaseVertex> impactedVertexList) {

    }

    @Override
    protected EntityTableDO getEntityByGuid(String guid, Long tenantId) {
        // Returns null whatever the guid or tenant.
        return null;
    }

    @Override
    protected boolean isSatisfiedPropagation(PropagateContext context, BaseVertex vertex, PropagateDirection direction) {
        // Returns false for every vertex, so no vertex passes the propagation check here.
        return false;
    }
}
