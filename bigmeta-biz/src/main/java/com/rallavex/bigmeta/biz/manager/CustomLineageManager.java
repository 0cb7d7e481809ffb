package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.service.dto.NodeTraceDTO;
import com.rallavex.bigmeta.service.res.EntityRelationResponse;

import java.util.List;

public interface CustomLineageManager {

    /**
     * Only this query takes where conditions and an int order. The ancestry queries share the
     * select list, tenant and direction.
     */
    EntityRelationResponse queryCustomEntityLineage(List<String> select, List<String> whereList, int order, String direction, Long tenantId);

    List<NodeTraceDTO> queryNodeAncestry(List<String> select, Long tenantId, String direction);

    List<NodeTraceDTO> queryNodeAncestryBySubgraph(List<String> select, Long tenantId, String direction);

}
