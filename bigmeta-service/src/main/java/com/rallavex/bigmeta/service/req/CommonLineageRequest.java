/*
 * Lineage query input: tenant, starting guids, direction and edge-type pairs, a multi-step setting
 * and a relation type; onlyLeafNode starts false.
 */
package com.rallavex.bigmeta.service.req;

import com.rallavex.bigmeta.biz.enums.RelationTypeEnum;

import java.util.List;

import lombok.Data;

@Data
public class CommonLineageRequest {

    private Long tenantId;

    private List<String> guidList;

    private List<DirectEdgeType> directionEdgeList;

    private MultiStepType multiStepType;

    private Boolean onlyLeafNode = false;

    private RelationTypeEnum relationType;
}
