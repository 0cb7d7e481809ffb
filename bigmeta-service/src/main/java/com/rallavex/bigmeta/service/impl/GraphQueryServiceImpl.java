/*
 * Builds graph traversals from start vertex guids, edge directions, hop counts and edge type
 * names, runs them through the session template, and returns edges, vertices or rows of edges with
 * both end vertices. Edge type and field names are turned into underscore case before they go into
 * a traversal. The request-based methods validate the request and pick either per-hop direction
 * entries or one multi-step spec. They add an optional relation-type filter and an optional
 * source-vertex table_guid filter, then pass the row maps and the tenant id to the graph handle to
 * build a response. Queries log their parameters and elapsed milliseconds.
 */
package com.rallavex.bigmeta.service.impl;

import cn.hutool.core.util.StrUtil;

import com.rallavex.aleph.core.binding.AlephWrappers;
import com.rallavex.aleph.core.condition.Traversal;
import com.rallavex.aleph.core.condition.common.P;
import com.rallavex.aleph.core.condition.common.T;
import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.aleph.core.nebula.mapper.NModel;
import com.rallavex.aleph.core.session.AlephSessionTemplate;
import com.rallavex.bigmeta.biz.enums.RelationTypeEnum;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.JsonObjectUtil;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseEdgeDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseVertexDO;
import com.rallavex.bigmeta.graphservice.enums.DirectionEnum;
import com.rallavex.bigmeta.service.GraphQueryService;
import com.rallavex.bigmeta.service.handle.GraphHandle;
import com.rallavex.bigmeta.service.req.CommonLineageRequest;
import com.rallavex.bigmeta.service.req.DirectEdgeType;
import com.rallavex.bigmeta.service.req.MultiStepType;
import com.rallavex.bigmeta.service.res.EntityRelationResponse;
import com.rallavex.bigmeta.service.res.VertexEdgeResponse;
import com.rallavex.bigmeta.service.utils.TypeProcessUtil;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class GraphQueryServiceImpl implements GraphQueryService {

    private static final Logger LOGGER = LoggerFactory.getLogger(GraphQueryServiceImpl.class);

    /**
     * Executes rendered traversal strings and maps the rows to objects or to maps.
     */
    @Resource
    AlephSessionTemplate alephSessionTemplate;

    /**
     * Turns the raw row maps of the request-based queries into response objects for a tenant.
     */
    @Resource
    GraphHandle graphHandle;

    /**
     * Wraps the one guid in a singleton list; no custom fields are selected.
     */
    @Override
    public List<BaseEdgeDO> queryEdgeList(String startGuid, Integer maxStep, DirectionEnum directionEnum, List<String> edgeTypeList) {
        return queryEdgeList(Collections.singletonList(startGuid), maxStep, directionEnum, edgeTypeList);
    }

    @Override
    public List<BaseEdgeDO> queryEdgeList(List<String> startGuidList, Integer maxStep, DirectionEnum directionEnum, List<String> edgeTypeList) {
        return queryEdgeList(startGuidList, maxStep, directionEnum, edgeTypeList, null);
    }

    /**
     * Unlike queryVertexList, missing start guids, direction or edge types raise a params-check
     * BigMetaException instead of returning an empty list. A null maxStep means one hop.
     */
    @Override
    public List<BaseEdgeDO> queryEdgeList(List<String> startGuidList, Integer maxStep, DirectionEnum directionEnum, List<String> edgeTypeList, Set<String> customFieldSet) {
        if (CollectionUtils.isEmpty(startGuidList) || directionEnum == null || CollectionUtils.isEmpty(edgeTypeList)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "lack params");
        }

        maxStep = maxStep == null ? 1 : maxStep;
        Traversal traversal = buildTraversal(startGuidList, maxStep, directionEnum, edgeTypeList);

        LogUtils.info(LOGGER, "start query edge,startGuidList:{}, maxStep:{}, directionEnum:{},edgeTypeList:{},  ",
                JsonObjectUtil.toString(startGuidList), maxStep, directionEnum, JsonObjectUtil.toString(edgeTypeList));

        return doBaseEdgeQuery(traversal, customFieldSet);
    }

    /**
     * Each returned edge carries src, dst, label and rank, plus each custom field converted from
     * camel case to underscore case, e.g. "tableGuid" becomes "table_guid". After the query, every
     * edge's props are turned into JSON and stored on the edge; a null or empty result is returned
     * unchanged.
     */
    private List<BaseEdgeDO> doBaseEdgeQuery(Traversal traversal, Set<String> customFieldSet) {
        List<T> selectArray = Lists.newArrayList();
        selectArray.add(T.select(NModel.E::src, NModel.E::dst));
        selectArray.add(T.select("label"));
        selectArray.add(T.select("rank"));
        if (CollectionUtils.isNotEmpty(customFieldSet)) {
            for (String field : customFieldSet) {
                selectArray.add(T.select(StrUtil.toUnderlineCase(field)));
            }
        }

        long startTime = System.currentTimeMillis();
        // The select columns are attached with E(...) after the direction step, and the whole
        // traversal is then rendered into one query string.
        List<BaseEdgeDO> resultList = alephSessionTemplate.selectList(
                traversal
                        .E(selectArray.toArray(new T[selectArray.size()]))
                        .render(),
                BaseEdgeDO.class);
        if (CollectionUtils.isNotEmpty(resultList)) {
            for (BaseEdgeDO baseEdgeDO : resultList) {
                baseEdgeDO.setJson(TypeProcessUtil
                        .processPropsToJson(baseEdgeDO.props()));
            }
        }
        LogUtils.info(LOGGER, "end query edge, cost :{}ms", System.currentTimeMillis() - startTime);
        return resultList;
    }

    /**
     * A non-empty directionEdgeList wins over multiStepType when both are set; otherwise
     * multiStepType is used, with or without a relation type filter. The validation step
     * guarantees that at least one of the two is present.
     */
    @Override
    public VertexEdgeResponse queryVertexEdge(CommonLineageRequest commonLineageRequest) {
        //1.检验参数
        checkQueryVertexEdgeParams(commonLineageRequest);
        // 2.查询信息
        List<Map<String, Object>> maps = null;
        //存在自定义查询条件
        if (CollectionUtils.isNotEmpty(commonLineageRequest.getDirectionEdgeList())) {
            // Without a relation type, this branch applies no edge "type" filter.
            maps = queryVertexEdgeList(commonLineageRequest.getGuidList(), commonLineageRequest.getRelationType() == null ? null : commonLineageRequest.getRelationType().getCode()
                    , commonLineageRequest.getDirectionEdgeList(), null);
        } else if (null != commonLineageRequest.getRelationType()) {
            //存在关联关系条件
            maps = queryVertexEdgeList(commonLineageRequest.getGuidList(), commonLineageRequest.getRelationType().getCode()
                    , commonLineageRequest.getMultiStepType(), null);
        } else {
            // With no relation type, the multi-step query runs with no edge type filter.
            maps = queryVertexEdgeList(commonLineageRequest.getGuidList(), null
                    , commonLineageRequest.getMultiStepType(), null);
        }
        // 3、处理结果
        return graphHandle.processResult(commonLineageRequest.getTenantId(), maps);
    }

    /**
     * Uses the same branch selection as queryVertexEdge, but the graph handle's lineage processing
     * shapes the rows into an EntityRelationResponse.
     */
    @Override
    public EntityRelationResponse queryEntityRelation(CommonLineageRequest commonLineageRequest) {
        //1.检验参数
        checkQueryVertexEdgeParams(commonLineageRequest);
        // 2.查询信息
        List<Map<String, Object>> maps = null;
        //存在自定义查询条件
        if (CollectionUtils.isNotEmpty(commonLineageRequest.getDirectionEdgeList())) {
            maps = queryVertexEdgeList(commonLineageRequest.getGuidList(), commonLineageRequest.getRelationType() == null ? null : commonLineageRequest.getRelationType().getCode()
                    , commonLineageRequest.getDirectionEdgeList(), null);
        } else if (null != commonLineageRequest.getRelationType()) {
            //存在关联关系条件
            maps = queryVertexEdgeList(commonLineageRequest.getGuidList(), commonLineageRequest.getRelationType().getCode()
                    , commonLineageRequest.getMultiStepType(), null);
        } else {
            maps = queryVertexEdgeList(commonLineageRequest.getGuidList(), null
                    , commonLineageRequest.getMultiStepType(), null);
        }
        // 3、处理结果
        return graphHandle.processLineageResult(commonLineageRequest.getTenantId(), maps);
    }

    /**
     * Same query shapes, additionally limited to edges whose source vertex has a table_guid in
     * tableGuidList. A missing relation type applies no edge "type" filter.
     */
    @Override
    public VertexEdgeResponse queryColumnVertexEdgeFilterTableGuid(CommonLineageRequest commonLineageRequest
            , List<String> tableGuidList) {
        //1.检验参数
        checkQueryVertexEdgeParams(commonLineageRequest);
        // 2.查询信息
        List<Map<String, Object>> maps = null;
        //存在自定义查询条件
        if (CollectionUtils.isNotEmpty(commonLineageRequest.getDirectionEdgeList())) {
            maps = queryVertexEdgeList(commonLineageRequest.getGuidList(), commonLineageRequest.getRelationType() == null ? null : commonLineageRequest.getRelationType().getCode()
                    , commonLineageRequest.getDirectionEdgeList(), tableGuidList);
        } else {
            // Here multiStepType is used whenever directionEdgeList is empty, and the relation
            // type code, or null, goes to the same filter logic.
            maps = queryVertexEdgeList(commonLineageRequest.getGuidList(), commonLineageRequest.getRelationType() == null ? null : commonLineageRequest.getRelationType().getCode()
                    , commonLineageRequest.getMultiStepType(), tableGuidList);
        }
        // 3、处理结果
        return graphHandle.processResult(commonLineageRequest.getTenantId(), maps);
    }


    /**
     * Rejects a request with no guids, no tenant id, or neither directionEdgeList nor
     * multiStepType, and logs the whole request as JSON before throwing. Only nullness is checked
     * here, so a multiStepType with missing fields passes and later yields an empty result.
     */
    private void checkQueryVertexEdgeParams(CommonLineageRequest commonLineageRequest) {
        boolean checkParams = CollectionUtils.isEmpty(commonLineageRequest.getGuidList())
                || commonLineageRequest.getTenantId() == null
                || (CollectionUtils.isEmpty(commonLineageRequest.getDirectionEdgeList()) && commonLineageRequest.getMultiStepType() == null);
        if (checkParams) {
            LogUtils.info(LOGGER, "end query edge, param :{} ", JsonObjectUtil.toString(commonLineageRequest));
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "lack params");
        }
    }

    /**
     * Returns an empty list, not an exception, for empty guids or direction entries. Each
     * direction entry adds one hop without a step count, and relationType and tableGuidList become
     * filters in doColumnVertexEdgeQueryCondition.
     */
    @Override
    public List<Map<String, Object>> queryVertexEdgeList(List<String> guidList, String relationType, List<DirectEdgeType> directEdgeTypeList, List<String> tableGuidList) {
        if (CollectionUtils.isEmpty(guidList) || CollectionUtils.isEmpty(directEdgeTypeList)) {
            return Lists.newArrayList();
        }
        Traversal traversal = AlephWrappers.traversal(guidList);
        assembleTraversalDirection(traversal, directEdgeTypeList);
        LogUtils.info(LOGGER, "start query edge,startGuidList:{}, directionEdgeList:{}  ",
                JsonObjectUtil.toString(guidList), JsonObjectUtil.toString(directEdgeTypeList));
        return doColumnVertexEdgeQueryCondition(traversal, tableGuidList,relationType);
    }

    /**
     * Any missing part of multiStepType (step, direction or edge types) gives an empty list
     * without a query being run.
     */
    public List<Map<String, Object>> queryVertexEdgeList(List<String> guidList, String relationType, MultiStepType multiStepType, List<String> tableGuidList) {
        if (CollectionUtils.isEmpty(guidList) || multiStepType == null || multiStepType.getStep() == null || multiStepType.getDirectionEnum() == null || CollectionUtils.isEmpty(multiStepType.getEdgeTypeList())) {
            return Lists.newArrayList();
        }
        Traversal traversal = AlephWrappers.traversal(guidList);
        assembleTraversalMultiStepDirection(traversal, multiStepType);
        LogUtils.info(LOGGER, "start query edge,startGuidList:{}, directionEdgeList:{}  ",
                JsonObjectUtil.toString(guidList), JsonObjectUtil.toString(multiStepType));
        return doColumnVertexEdgeQueryCondition(traversal, tableGuidList,relationType);
    }

    /**
     * Adds exactly one hop call carrying the step count; a null direction adds none.
     */
    private void assembleTraversalMultiStepDirection(Traversal traversal, MultiStepType multiStepType) {
        if (DirectionEnum.INPUT == multiStepType.getDirectionEnum()) {
            traversal.inE(multiStepType.getStep(), convertEdgeToUnderline(multiStepType.getEdgeTypeList()));
        }
        if (DirectionEnum.OUTPUT == multiStepType.getDirectionEnum()) {
            traversal.outE(multiStepType.getStep(), convertEdgeToUnderline(multiStepType.getEdgeTypeList()));
        }
        if (DirectionEnum.BOTH == multiStepType.getDirectionEnum()) {
            traversal.bothE(multiStepType.getStep(), convertEdgeToUnderline(multiStepType.getEdgeTypeList()));
        }
    }

    private List<Map<String, Object>> doVertexEdgeQuery(Traversal traversal) {
        long startTime = System.currentTimeMillis();
        List<Map<String, Object>> maps = alephSessionTemplate.selectMaps(
                traversal
                        .E(T.selectAs("src", "srcGuid"),
                                T.selectAs("dst", "dstGuid"),
                                T.select("label"),
                                T.select("rank"))
                        .outV(T.selectAs("id", "guidOne"),
                                T.selectAs("label", "labelOne"))
                        .inV(T.selectAs("id", "guidTwo"),
                                T.selectAs("label", "labelTwo"))
                        .render());
        LogUtils.info(LOGGER, "end query vertex edge, cost :{}ms", System.currentTimeMillis() - startTime);
        return maps;
    }

    /**
     * Filters are put onto the traversal before the projection. Relation type INDIRECT keeps edges
     * whose type equals INDIRECT; any other non-null code keeps type in DIRECT or ALL, so passing
     * ALL's code does not include indirect edges. A non-empty tableGuidList keeps only edges whose
     * source vertex has a table_guid in that list.
     */
    private List<Map<String, Object>> doColumnVertexEdgeQueryCondition(Traversal traversal, List<String> tableGuidList,String relationType) {
        long startTime = System.currentTimeMillis();
        String direct = RelationTypeEnum.DIRECT.getCode();
        String indirect = RelationTypeEnum.INDIRECT.getCode();
        String all = RelationTypeEnum.ALL.getCode();
        if (null != relationType) {
            if (relationType.equals(indirect)) {
                //间接关联
                traversal.E(P.eq("type", indirect));
            } else {
                traversal.E(P.in("type", Lists.newArrayList(direct, all)));
            }
        }
        if (CollectionUtils.isNotEmpty(tableGuidList)) {
            traversal.outV(P.in("table_guid", tableGuidList));
        }
        // Each row map holds srcGuid, dstGuid, label and rank of the edge, plus guidOne and
        // labelOne from the source vertex and guidTwo and labelTwo from the destination vertex.
        List<Map<String, Object>> maps = alephSessionTemplate.selectMaps(
                traversal
                        .E(T.selectAs("src", "srcGuid"),
                                T.selectAs("dst", "dstGuid"),
                                T.select("label"),
                                T.select("rank"))
                        .outV(T.selectAs("id", "guidOne"),
                                T.selectAs("label", "labelOne"))
                        .inV(T.selectAs("id", "guidTwo"),
                                T.selectAs("label", "labelTwo"))
                        .render());
        LogUtils.info(LOGGER, "end query column vertex edge, cost :{}ms", System.currentTimeMillis() - startTime);
        return maps;
    }



    /**
     * Appends one hop per entry in list order, e.g. [OUTPUT ["a"], INPUT ["b"]] gives outE("a")
     * then inE("b"). An entry whose direction is null is skipped.
     */
    private void assembleTraversalDirection(Traversal traversal, List<DirectEdgeType> directEdgeTypeList) {
        for (DirectEdgeType directEdgeType : directEdgeTypeList) {
            if (DirectionEnum.INPUT == directEdgeType.getDirectionEnum()) {
                traversal.inE(convertEdgeToUnderline(directEdgeType.getEdgeTypeList()));
            }
            if (DirectionEnum.OUTPUT == directEdgeType.getDirectionEnum()) {
                traversal.outE(convertEdgeToUnderline(directEdgeType.getEdgeTypeList()));
            }
            if (DirectionEnum.BOTH == directEdgeType.getDirectionEnum()) {
                traversal.bothE(convertEdgeToUnderline(directEdgeType.getEdgeTypeList()));
            }
        }
    }

    /**
     * Converts camel case edge type names to underscore case, e.g. ["columnLineage"] becomes
     * ["column_lineage"]. The array keeps the list's size and positions, so a blank entry leaves
     * null in its slot; a null or empty list yields a null array.
     */
    private String[] convertEdgeToUnderline(List<String> edgeTypeList) {
        String[] edgeTypeArray = null;
        if (CollectionUtils.isNotEmpty(edgeTypeList)) {
            edgeTypeArray = new String[edgeTypeList.size()];
            for (int i = 0; i < edgeTypeList.size(); i++) {
                if (StringUtils.isNotBlank(edgeTypeList.get(i))) {
                    edgeTypeArray[i] = StrUtil.toUnderlineCase(edgeTypeList.get(i));
                }
            }
        }
        return edgeTypeArray;
    }

    /**
     * Starts from all start guids and adds one hop call for the given direction with the step
     * count, which defaults to 1. directionEnum must not be null here, since equals is called on
     * it.
     */
    private Traversal buildTraversal(List<String> startGuidList, Integer maxStep, DirectionEnum directionEnum, List<String> edgeTypeList) {
        Traversal traversal = AlephWrappers.traversal(startGuidList);
        int step = maxStep == null ? 1 : maxStep;
        if (directionEnum.equals(DirectionEnum.INPUT)) {
            traversal.inE(step, convertEdgeToUnderline(edgeTypeList));
        }
        if (directionEnum.equals(DirectionEnum.OUTPUT)) {
            traversal.outE(step, convertEdgeToUnderline(edgeTypeList));
        }
        if (directionEnum.equals(DirectionEnum.BOTH)) {
            traversal.bothE(step, convertEdgeToUnderline(edgeTypeList));
        }
        return traversal;
    }

    @Override
    public List<BaseVertexDO> queryVertexList(List<String> startGuidList, Integer maxStep, DirectionEnum directionEnum, List<String> edgeTypeList) {
        return queryVertexList(startGuidList, maxStep, directionEnum, edgeTypeList, null);
    }

    /**
     * An empty start list returns an empty list. A null direction defaults to OUTPUT and a null
     * step to 1, and a null edge type list reaches the hop call as a null array.
     */
    @Override
    public List<BaseVertexDO> queryVertexList(List<String> startGuidList, Integer maxStep, DirectionEnum directionEnum, List<String> edgeTypeList, String label) {

        if (CollectionUtils.isEmpty(startGuidList)) {
            return Lists.newArrayList();
        }
        directionEnum = directionEnum == null ? DirectionEnum.OUTPUT : directionEnum;
        maxStep = maxStep == null ? 1 : maxStep;

        Traversal traversal = buildTraversal(startGuidList, maxStep, directionEnum, edgeTypeList);
        // A given label keeps only the vertices of that label.
        if (StringUtils.isNotBlank(label)) {
            traversal.outV(P.eq("label", label));
        }
        // Only the id and label of the vertex reached by outV are projected, and the rows are
        // mapped to BaseVertexDO.
        traversal.outV(T.select(Model.V::id, Model.V::label));

        long startTime = System.currentTimeMillis();
        LogUtils.info(LOGGER, "start query vertex,startGuidList:{}, maxStep:{}, directionEnum:{},edgeTypeList:{}, label:{}  ",
                JsonObjectUtil.toString(startGuidList), maxStep, directionEnum, JsonObjectUtil.toString(edgeTypeList), label);
        List<BaseVertexDO> resultList = alephSessionTemplate.selectList(traversal
                .render(), BaseVertexDO.class);
        LogUtils.info(LOGGER, "end query vertex, cost :{}ms", System.currentTimeMillis() - startTime);
        return resultList;
    }

    /**
     * Single-guid form with no label filter.
     */
    @Override
    public List<BaseVertexDO> queryVertexList(String startGuid, Integer maxStep, DirectionEnum directionEnum, List<String> edgeTypeList) {
        return queryVertexList(Collections.singletonList(startGuid), maxStep, directionEnum, edgeTypeList, null);
    }


}
