package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.service.dto.NodeTraceDTO;
import com.rallavex.bigmeta.service.res.EntityRelationResponse;

import java.util.List;

public interface CustomLineageManager {

    /**
     * Only this query takes edge types (relations), an int step and a direction. The ancestry
     * queries take a guid list, tenant and node type.
     */
    EntityRelationResponse queryCustomEntityLineage(List<String> guidList, List<String> relations, int step, String direction, Long tenantId);

    List<NodeTraceDTO> queryNodeAncestry(List<String> guids, Long tenantId, String nodeType);

    List<NodeTraceDTO> queryNodeAncestryBySubgraph(List<String> guidList, Long tenantId, String nodeType);

}
