package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseEdgeDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseVertexDO;
import com.rallavex.bigmeta.graphservice.enums.DirectionEnum;
import com.rallavex.bigmeta.service.req.CommonLineageRequest;
import com.rallavex.bigmeta.service.req.DirectEdgeType;
import com.rallavex.bigmeta.service.res.EntityRelationResponse;
import com.rallavex.bigmeta.service.res.VertexEdgeResponse;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tenant ids are Strings here; callers holding Long ids must convert them. Several overloads take
 * a list of tenant ids so one query covers more than one tenant.
 */
public interface GraphQueryService {

    /**
     * Single-tenant form of the list-based overload below.
     */
    List<BaseEdgeDO> queryEdgeList(String tenantId, Integer degree,
            DirectionEnum direction, List<String> edgeTypes);

    List<BaseEdgeDO> queryEdgeList(List<String> tenantIds, Integer degree,
            DirectionEnum direction, List<String> edgeTypes);

    /**
     * Adds a set of column guids to leave out.
     */
    List<BaseEdgeDO> queryEdgeList(List<String> tenantIds, Integer degree,
            DirectionEnum direction, List<String> edgeTypes, Set<String> excludeColumnGuidSet);

    VertexEdgeResponse queryVertexEdge(CommonLineageRequest commonLineageRequest);

    EntityRelationResponse queryEntityRelation(CommonLineageRequest commonLineageRequest);

    VertexEdgeResponse queryColumnVertexEdgeFilterTableGuid(
            CommonLineageRequest commonLineageRequest, List<String> includeTableGuids);

    /**
     * Returns untyped rows, one map each.
     */
    List<Map<String, Object>> queryVertexEdgeList(List<String> tenantIdList, String tableType,
        List<DirectEdgeType> directEdgeTypes, List<String> queryEndTypeList);

    /**
     * The parameter is named tenantId but holds a list.
     */
    List<BaseVertexDO> queryVertexList(List<String> tenantId, Integer degree,
            DirectionEnum direction, List<String> vertexTypes);

    List<BaseVertexDO> queryVertexList(List<String> tenantId, Integer degree,
            DirectionEnum direction, List<String> vertexTypes, String tableType);

    List<BaseVertexDO> queryVertexList(String tenantId, Integer degree,
            DirectionEnum direction, List<String> vertexTypes);
}
