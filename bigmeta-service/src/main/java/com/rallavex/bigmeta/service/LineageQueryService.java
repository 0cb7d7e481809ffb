/*
 * Declares lineage lookups: a multi-step vertex query driven by a LineageRequest, and an operator
 * query over column guids in one direction.
 */
package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.graphservice.enums.DirectionEnum;
import com.rallavex.bigmeta.graphservice.model.BaseVertexModel;
import com.rallavex.bigmeta.service.req.LineageRequest;
import com.rallavex.bigmeta.service.res.VertexEdgeResponse;
import com.rallavex.bigmeta.service.res.VertexResponse;

import java.util.List;

/**
 * queryMultiStepVertex returns responses typed by the class passed in.
 */
public interface LineageQueryService {

    <T extends BaseVertexModel> List<VertexResponse<T>> queryMultiStepVertex(
            LineageRequest lineageRequest, Class<T> cls);

    /**
     * Returns a VertexEdgeResponse for one tenant's column guids, in the given DirectionEnum.
     */
    VertexEdgeResponse queryLineageOperator(
            Long tenantId, List<String> columnGuidList, DirectionEnum directionEnum);
}
