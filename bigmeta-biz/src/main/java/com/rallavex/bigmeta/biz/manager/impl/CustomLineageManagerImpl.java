/*
 * Answers lineage queries over the graph store for one tenant. queryCustomEntityLineage forwards
 * one generic multi-step relation query to GraphQueryService. The two ancestry methods find, for
 * each table or column guid, the upstream guids at the top of its direct lineage.
 * queryNodeAncestry walks one INPUT step per round through GraphQueryService, reusing one request
 * per guid and replacing its guid list each round. queryNodeAncestryBySubgraph runs one GET
 * SUBGRAPH statement per guid through the Aleph session and keeps the vertices that are not the
 * destination of a returned edge.
 */
package com.rallavex.bigmeta.biz.manager.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.nacos.shaded.com.google.common.collect.Lists;
import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.aleph.core.nebula.mapper.NModel;
import com.rallavex.aleph.core.session.AlephSessionTemplate;
import com.rallavex.bigmeta.biz.manager.CustomLineageManager;
import com.rallavex.bigmeta.convert.schema.base.TagType;
import com.rallavex.bigmeta.graphservice.enums.DirectionEnum;
import com.rallavex.bigmeta.metalake.enums.EdgeTypeEnum;
import com.rallavex.bigmeta.parse.util.LogUtils;
import com.rallavex.bigmeta.service.GraphQueryService;
import com.rallavex.bigmeta.service.dto.NodeTraceDTO;
import com.rallavex.bigmeta.service.req.CommonLineageRequest;
import com.rallavex.bigmeta.service.req.MultiStepType;
import com.rallavex.bigmeta.service.res.EntityRelationResponse;
import com.rallavex.bigmeta.service.res.RelationResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class CustomLineageManagerImpl implements CustomLineageManager {

    private static final Logger log = LoggerFactory.getLogger(CustomLineageManagerImpl.class);

    private final GraphQueryService graphQueryService;

    private final AlephSessionTemplate sessionTemplate;

    /**
     * Upper bound on query rounds per candidate in levelTraversalNode; after 50 rounds the walk
     * stops, and only guids already found to have no new upstream source are reported.
     */
    static final int MAX_DEPTH = 50;

    /**
     * 查询自定义实体的血缘关系
     *
     * @param guidList    实体的guids
     * @param relations   查询边的类型
     * @param step        查询步长,即层级
     * @param direction   查询方向
     * @param tenantId    租户 id
     */
    @Override
    public EntityRelationResponse queryCustomEntityLineage(List<String> guidList, List<String> relations,
            int step, String direction, Long tenantId) {
        // The direction is upper-cased before Enum.valueOf, so "input" and "INPUT" both match; a
        // name outside DirectionEnum throws IllegalArgumentException and a null direction throws
        // NullPointerException.
        CommonLineageRequest lineageRequest = new CommonLineageRequest();
        lineageRequest.setTenantId(tenantId);
        lineageRequest.setGuidList(guidList);
        MultiStepType multiStepType = new MultiStepType();
        multiStepType.setStep(step);
        multiStepType.setDirectionEnum(DirectionEnum.valueOf(direction.toUpperCase()));
        multiStepType.setEdgeTypeList(relations);
        lineageRequest.setMultiStepType(multiStepType);
        return graphQueryService.queryEntityRelation(lineageRequest);
    }

    @Override
    public List<NodeTraceDTO> queryNodeAncestry(List<String> guids, Long tenantId, String nodeType) {
        // An empty or null guid list returns a new mutable empty list and runs no query.
        if (CollectionUtils.isEmpty(guids)) {
            return Lists.newArrayList();
        }

        MultiStepType multiStepType = new MultiStepType();
        multiStepType.setDirectionEnum(DirectionEnum.INPUT);
        // One step per query, because levelTraversalNode repeats the query itself and feeds each
        // round's new sources in as the next guid list.
        multiStepType.setStep(1);

        if (TagType.TABLE.getCode().equals(nodeType)) {
            multiStepType.setEdgeTypeList(Collections.singletonList(EdgeTypeEnum.TABLE_DIRECT_TABLE.getCode()));
        } else if (TagType.COLUMN.getCode().equals(nodeType)) {
            multiStepType.setEdgeTypeList(Collections.singletonList(EdgeTypeEnum.COLUMN_DIRECT_COLUMN.getCode()));
        } else {
            // Any nodeType other than the table or column tag code is rejected before any query is
            // sent.
            throw new IllegalArgumentException("Wrong nodeType:" + nodeType);
        }
        return levelTraversalNode(guids, tenantId, multiStepType);
    }

    @Override
    public List<NodeTraceDTO> queryNodeAncestryBySubgraph(List<String> guidList, Long tenantId, String nodeType) {
        if (CollectionUtils.isEmpty(guidList)) {
            // Same empty-input rule as queryNodeAncestry, but the list returned here is immutable.
            return Collections.emptyList();
        }
        String edgeType;
        if (TagType.TABLE.getCode().equals(nodeType)) {
            edgeType = EdgeTypeEnum.TABLE_DIRECT_TABLE.getCode();
        } else if (TagType.COLUMN.getCode().equals(nodeType)) {
            edgeType = EdgeTypeEnum.COLUMN_DIRECT_COLUMN.getCode();
        } else {
            throw new IllegalArgumentException("Wrong nodeType:" + nodeType);
        }
        // Holds at most one entry per input guid, in input order; a guid whose statement returns
        // no rows gets no entry.
        List<NodeTraceDTO> nodeTraceList = new ArrayList<>(guidList.size());
        for (String candidateGuid : guidList) {
            // 转义引号和反斜杠，避免拼接查询语句时被注入
            String escapedGuid = candidateGuid.replace("\\", "\\\\").replace("\"", "\\\"");
            // 最大血缘深度100
            String subgraphSql = String.format("GET SUBGRAPH 100 STEPS FROM \"%s\" IN %s "
                    + "YIELD VERTICES AS nodes, EDGES AS relationships", escapedGuid, StrUtil.toUnderlineCase(edgeType));
            LogUtils.info(log, "query subgraph sql: {}", subgraphSql);
            List<Map<String, Object>> verticeRelationMapList = sessionTemplate.selectMaps(subgraphSql);
            // An empty result for a guid skips that guid; results for guids already processed are
            // kept.
            if (CollectionUtils.isEmpty(verticeRelationMapList)) {
                continue;
            }
            List<String> ancestryGuidList = new ArrayList<>();
            // Rows are read from last to first, so guids from later rows come first in the result
            // list.
            for (int i = verticeRelationMapList.size() - 1; i >= 0; i--) {
                Map<String, Object> verticeRelationMap = verticeRelationMapList.get(i);
                List<String> verticesList = new ArrayList<>();
                if (verticeRelationMap.containsKey("nodes")) {
                    Object nodes = verticeRelationMap.get("nodes");
                    if (nodes instanceof Collection) {
                        ((Collection<?>) nodes).stream().map(it -> (Model.V) it).map(Model.V::id).forEach(verticesList::add);
                    }
                }
                if (verticeRelationMap.containsKey("relationships")) {
                    Object relationships = verticeRelationMap.get("relationships");
                    if (relationships instanceof Collection) {
                        ((Collection<?>) relationships).stream().map(it -> (NModel.E) it).map(NModel.E::dst).forEach(verticesList::remove);
                    }
                }
                // Rows are appended without de-duplication, so a guid that survives in two rows
                // appears twice.
                ancestryGuidList.addAll(verticesList);
            }
            NodeTraceDTO nodeTraceDTO = new NodeTraceDTO();
            nodeTraceDTO.setSrcGuid(candidateGuid);
            nodeTraceDTO.setDstGuids(ancestryGuidList);
            nodeTraceList.add(nodeTraceDTO);
        }
        return nodeTraceList;
    }

    /**
     * Builds a request from the tenant, step settings and guids; levelTraversalNode builds one per
     * candidate and replaces its guid list each round.
     */
    CommonLineageRequest build(Long tenantId, MultiStepType stepType, List<String> guidList) {
        CommonLineageRequest req = new CommonLineageRequest();
        req.setTenantId(tenantId);
        req.setGuidList(guidList);
        req.setMultiStepType(stepType);
        return req;
    }

    /**
     * Breadth-first walk up the lineage: the request's guid list is the frontier, traversedGuidSet
     * stops revisits so cycles end, and ancestryGuidSet collects frontier guids with no unvisited
     * source. With edges B->A and C->B and candidate A: round 1 (frontier [A]) finds B, round 2
     * finds C, and round 3 finds no relations, so the result for A is [C]. A candidate with no
     * upstream edge records itself.
     */
    private List<NodeTraceDTO> levelTraversalNode(List<String> candidateGuidList, Long tenantId,
            MultiStepType stepType) {
        long operatorStart = System.currentTimeMillis();
        List<NodeTraceDTO> guidNodeTraceList = new LinkedList<>();
        for (String candidateGuid : candidateGuidList) {
            CommonLineageRequest req = build(tenantId, stepType, Collections.singletonList(candidateGuid));
            Set<String> ancestryGuidSet = new HashSet<>();
            Set<String> traversedGuidSet = new HashSet<>();
            traversedGuidSet.add(candidateGuid);
            for (int i = 0; i < MAX_DEPTH; i++) {
                EntityRelationResponse entityRelation = graphQueryService.queryEntityRelation(req);
                List<RelationResponse> relationResponseList = entityRelation.getRelationResponses();
                if (CollectionUtils.isEmpty(relationResponseList)) {
                    ancestryGuidSet.addAll(req.getGuidList());
                    break;
                }
                // Every frontier guid starts as a root candidate and is struck out once an edge
                // gives it a new source.
                Set<String> prevGuidSet = new HashSet<>(req.getGuidList());
                List<String> srcGuidList = new ArrayList<>();
                for (RelationResponse relationResponse : relationResponseList) {
                    String srcGuid = relationResponse.getSrcGuid();
                    String dstGuid = relationResponse.getDstGuid();
                    // 只有dst_guid每条边都会存在 那么如果查询input,那么每轮只需要获取没被遍历的src即可
                    if (traversedGuidSet.contains(srcGuid)) {
                        continue;
                    }
                    srcGuidList.add(srcGuid);
                    prevGuidSet.remove(dstGuid);
                }
                if (CollectionUtils.isNotEmpty(prevGuidSet)) {
                    ancestryGuidSet.addAll(prevGuidSet);
                }
                if (CollectionUtils.isEmpty(srcGuidList)) {
                    // No new source at all: the whole frontier is added, and the set absorbs guids
                    // already added from prevGuidSet.
                    ancestryGuidSet.addAll(req.getGuidList());
                    break;
                }
                // Marked visited before the next round, so later edges that lead back to them are
                // skipped.
                traversedGuidSet.addAll(srcGuidList);
                req.setGuidList(srcGuidList);

            }
            NodeTraceDTO nodeTraceDTO = new NodeTraceDTO();
            nodeTraceDTO.setSrcGuid(candidateGuid);
            // Copied from a HashSet, so the order of dstGuids is not defined.
            nodeTraceDTO.setDstGuids(new ArrayList<>(ancestryGuidSet));
            guidNodeTraceList.add(nodeTraceDTO);
            long operatorEnd = System.currentTimeMillis();
            // Logged once per candidate, but the time is counted from the start of the whole call
            // and the message lists every candidate.
            LogUtils.cost(
                    " Guid:" + candidateGuidList
                            + " trace ancestry node finish cost = " + (operatorEnd - operatorStart) + " ms");
        }
        return guidNodeTraceList;
    }

    public CustomLineageManagerImpl(GraphQueryService graphQueryService, AlephSessionTemplate sessionTemplate) {
        this.graphQueryService = graphQueryService;
        this.sessionTemplate = sessionTemplate;
    }
}
