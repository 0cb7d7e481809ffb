/*
 * Declares graph traversal queries that start from one or more vertex guids, are bounded by a
 * maxStep count and a DirectionEnum, and are limited to listed edge types. They return BaseEdgeDO
 * or BaseVertexDO lists, or response objects built from a CommonLineageRequest. Single-guid
 * overloads sit beside list-based ones for both edges and vertices.
 */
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

public interface GraphQueryService {

    /**
     * Single-guid form of the list-based overload below.
     */
    List<BaseEdgeDO> queryEdgeList(String startGuid, Integer maxStep,
            DirectionEnum directionEnum, List<String> edgeTypeList);

    /**
     * List-based edge query with no custom field projection.
     */
    List<BaseEdgeDO> queryEdgeList(List<String> startGuidList, Integer maxStep,
            DirectionEnum directionEnum, List<String> edgeTypeList);

    /**
     * Adds a set of custom edge fields to project.
     */
    List<BaseEdgeDO> queryEdgeList(List<String> startGuidList, Integer maxStep,
            DirectionEnum directionEnum, List<String> edgeTypeList, Set<String> customFieldSet);

    /**
     * Returns a VertexEdgeResponse; queryEntityRelation takes the same request type but returns an
     * EntityRelationResponse.
     */
    VertexEdgeResponse queryVertexEdge(CommonLineageRequest commonLineageRequest);

    EntityRelationResponse queryEntityRelation(CommonLineageRequest commonLineageRequest);

    /**
     * Same request as queryVertexEdge plus a list of table guids to include.
     */
    VertexEdgeResponse queryColumnVertexEdgeFilterTableGuid(
            CommonLineageRequest commonLineageRequest, List<String> includeTableGuids);

    /**
     * Returns untyped rows, one map each.
     */
    List<Map<String, Object>> queryVertexEdgeList(List<String> guidList, String relationType,
        List<DirectEdgeType> directEdgeTypeList, List<String> tableGuidList);

    /**
     * Vertex counterpart of the list-based queryEdgeList, returning BaseVertexDO rows.
     */
    List<BaseVertexDO> queryVertexList(List<String> startGuidList, Integer maxStep,
            DirectionEnum directionEnum, List<String> edgeTypeList);

    /**
     * Adds a label string to the list-based vertex query.
     */
    List<BaseVertexDO> queryVertexList(List<String> startGuidList, Integer maxStep,
            DirectionEnum directionEnum, List<String> edgeTypeList, String label);

    /**
     * Single-guid form of the vertex query.
     */
    List<BaseVertexDO> queryVertexList(String startGuid, Integer maxStep,
            DirectionEnum directionEnum, List<String> edgeTypeList);
}
