/*
 * Answers lineage queries over the graph store in two ways. queryMultiStepVertex fetches the edges
 * reachable from one guid within a depth and direction, and indexes each edge by its destination
 * (parents) and by its source (children). It then loads the vertex rows for every endpoint through
 * TypeProcessContainer and turns each row into a VertexResponse carrying its upstream and
 * downstream guids. The two guid maps are built once, then trimmed by filterGuidDifference, and
 * only then read by assembleUpDownStreamFilterEmptyGuid, so that order must hold.
 * queryLineageOperator passes column guids to LineageHandle and lets GraphHandle shape the
 * collected vertices and edges into a response.
 */
package com.rallavex.bigmeta.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.JsonObjectUtil;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseEdgeDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseRelationVertexDO;
import com.rallavex.bigmeta.graphservice.enums.DirectionEnum;
import com.rallavex.bigmeta.graphservice.model.BaseVertexModel;
import com.rallavex.bigmeta.service.GraphQueryService;
import com.rallavex.bigmeta.service.LineageQueryService;
import com.rallavex.bigmeta.service.handle.GraphHandle;
import com.rallavex.bigmeta.service.handle.LineageHandle;
import com.rallavex.bigmeta.service.req.LineageRequest;
import com.rallavex.bigmeta.service.res.VertexEdgeResponse;
import com.rallavex.bigmeta.service.res.VertexResponse;
import com.rallavex.bigmeta.service.strategy.typeprocess.TypeProcessContainer;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class LineageQueryServiceImpl implements LineageQueryService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LineageQueryServiceImpl.class);

    /**
     * Supplies the edge list that queryMultiStepVertex starts from.
     */
    @Resource
    GraphQueryService graphQueryService;

    /**
     * Collects the vertex and edge maps for queryLineageOperator, which graphHandle then turns
     * into the response.
     */
    @Resource
    LineageHandle lineageHandle;
    @Resource
    GraphHandle graphHandle;

    /**
     * 递归查询上下游关系
     *
     * @param lineageRequest
     * @return
     */
    @Override
    public <T extends BaseVertexModel> List<VertexResponse<T>> queryMultiStepVertex(LineageRequest lineageRequest, Class<T> tClass) {

        List<VertexResponse<T>> responseList = Lists.newArrayList();
        // Guid, type code, tenant and at least one edge type are all required, and a failing
        // request is logged as JSON before the exception is thrown. maxDepth and direction are
        // passed on unchecked.
        if (StringUtils.isAnyBlank(lineageRequest.getGuid(), lineageRequest.getTypeCode())
                || lineageRequest.getTenantId() == null
                || CollectionUtils.isEmpty(lineageRequest.getEdgeTypeList())) {
            LogUtils.info(LOGGER, "queryMultiStepVertex lineageRequest:{} ", JsonObjectUtil.toString(lineageRequest));
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "check request");
        }
        // 先查询有效的 边类型集合

        List<BaseEdgeDO> baseEdgeDOList = graphQueryService.queryEdgeList(lineageRequest.getGuid(),
                lineageRequest.getMaxDepth(),
                lineageRequest.getDirection(),
                lineageRequest.getEdgeTypeList());
        // With no edges there is nothing to look up, so an empty list is returned rather than an
        // error.
        if (CollectionUtils.isEmpty(baseEdgeDOList)) {
            return responseList;
        }

        // 查询边关系中 有多少 关联的guid
        Map<String, List<String>> parentGuidListMap = Maps.newHashMap();
        Map<String, List<String>> childGuidListMap = Maps.newHashMap();
        Set<String> guidList = Sets.newHashSet();
        // Each edge src -> dst makes dst a key of parentGuidListMap holding src, and src a key of
        // childGuidListMap holding dst. For edges A->B and B->C this gives parents {B:[A], C:[B]},
        // children {A:[B], B:[C]} and guidList {A,B,C}. The lists are not deduplicated, so a
        // repeated edge adds its guid twice, while guidList is a set.
        for (BaseEdgeDO baseEdgeDO : baseEdgeDOList) {
            guidList.add(baseEdgeDO.getSrcGuid());
            guidList.add(baseEdgeDO.getDstGuid());
            List<String> parentGuidList = parentGuidListMap.get(baseEdgeDO.getDstGuid());
            if (CollectionUtils.isEmpty(parentGuidList)) {
                parentGuidListMap.put(baseEdgeDO.getDstGuid(), Lists.newArrayList(baseEdgeDO.getSrcGuid()));
            } else {
                parentGuidList.add(baseEdgeDO.getSrcGuid());
            }
            List<String> childGuidList = childGuidListMap.get(baseEdgeDO.getSrcGuid());
            if (CollectionUtils.isEmpty(childGuidList)) {
                childGuidListMap.put(baseEdgeDO.getSrcGuid(), Lists.newArrayList(baseEdgeDO.getDstGuid()));
            } else {
                childGuidList.add(baseEdgeDO.getDstGuid());
            }
        }
        // One lookup covers all endpoint guids, scoped by the request's tenant and type code. Only
        // guids with a returned row become responses below.
        List<? extends BaseRelationVertexDO> baseRelationVertexList = TypeProcessContainer.queryBaseRelationDOList(lineageRequest.getTenantId(), lineageRequest.getTypeCode(), guidList);
        if (CollectionUtils.isEmpty(baseRelationVertexList)) {
            return responseList;
        }
        // 过滤掉边关系中存在、但节点查询结果中不存在的guid
        filterGuidDifference(parentGuidListMap, childGuidListMap, guidList, baseRelationVertexList);
        for (BaseRelationVertexDO baseRelationVertexDO : baseRelationVertexList) {
            try {
                // tClass needs a no-arg constructor that newInstance can reach. If instantiation
                // fails, the error is logged and only that vertex is left out. Properties are
                // copied by matching names, and the response guid is read back from the copy.
                T t = tClass.newInstance();
                BeanUtil.copyProperties(baseRelationVertexDO, t);
                VertexResponse<T> tVertexResponse = new VertexResponse<>();
                tVertexResponse.setData(t);
                tVertexResponse.setTenantId(lineageRequest.getTenantId());
                tVertexResponse.setTypeCode(lineageRequest.getTypeCode());
                tVertexResponse.setGuid(t.getGuid());
                responseList.add(tVertexResponse);
            } catch (InstantiationException | IllegalAccessException e) {
                LogUtils.error(LOGGER, e, "build VertexResponse failure, baseRelationVertexDO:{}", JsonObjectUtil.toString(baseRelationVertexDO));
            }

        }
        assembleUpDownStreamFilterEmptyGuid(lineageRequest, responseList, parentGuidListMap, childGuidListMap);

        return responseList;
    }

    /**
     * Fills each response's upstream and downstream lists from the two maps and drops responses
     * with nothing on the side the query walked from. With direction OUTPUT and edges A->B, B->C,
     * A has no parent entry and is removed. B gets upstream [A] and downstream [C], and C keeps
     * upstream [B] with no downstream. INPUT mirrors this on the child side, and BOTH removes
     * nothing.
     */
    private <T extends BaseVertexModel> void assembleUpDownStreamFilterEmptyGuid(LineageRequest lineageRequest,
                                                                                 List<VertexResponse<T>> responseList,
                                                                                 Map<String, List<String>> parentGuidListMap,
                                                                                 Map<String, List<String>> childGuidListMap) {
        Iterator<VertexResponse<T>> iterator = responseList.iterator();
        while (iterator.hasNext()) {
            VertexResponse<T> vertexResponse = iterator.next();
            List<String> parentGuidList = parentGuidListMap.get(vertexResponse.getGuid());
            if (CollectionUtils.isNotEmpty(parentGuidList)) {
                vertexResponse.getUpstreamGuidList().addAll(parentGuidList);
            } else if (DirectionEnum.OUTPUT == lineageRequest.getDirection()) {
                // 如果查询方向是OUT，但是这个节点没有上游节点，说明这个点不符合查询条件
                LogUtils.warn(LOGGER, "parent guid is empty , current guid:{}", vertexResponse.getGuid());
                iterator.remove();
            }
            List<String> childGuidList = childGuidListMap.get(vertexResponse.getGuid());
            if (CollectionUtils.isNotEmpty(childGuidList)) {
                vertexResponse.getDownstreamGuidList().addAll(childGuidList);
            } else if (DirectionEnum.INPUT == lineageRequest.getDirection()) {
                // 如果查询方向是IN，但是这个节点没有下游节点，说明这个点不符合查询条件
                LogUtils.warn(LOGGER, "child guid is empty , current guid:{}", vertexResponse.getGuid());
                iterator.remove();
            }
        }
    }

    /**
     * Takes guidList minus the guids of the returned rows and deletes those guids as keys from
     * both maps, so they get no upstream or downstream lists. They stay inside lists stored under
     * other keys, so a kept vertex may still name such a guid as a neighbour.
     */
    private void filterGuidDifference(Map<String, List<String>> parentGuidListMap, Map<String, List<String>> childGuidListMap,
                                                     Set<String> guidList, List<? extends BaseRelationVertexDO> baseRelationVertexList) {
        Set<String> differenceGuidSet = Sets.newHashSet();
        Set<String> relationalVertexGuidSet = baseRelationVertexList.stream().map(BaseRelationVertexDO::getGuid).collect(Collectors.toSet());
        differenceGuidSet.addAll(guidList);
        differenceGuidSet.removeAll(relationalVertexGuidSet);
        if (!differenceGuidSet.isEmpty()) {
            for (String differenceGuid : differenceGuidSet) {
                parentGuidListMap.remove(differenceGuid);
                childGuidListMap.remove(differenceGuid);
            }
        }
    }


    /**
     * 按方向查询字段关联的表和血缘关系
     *
     * @param tenantId       租户id
     * @param columnGuidList 字段guid
     * @param directionEnum  查询方向
     * @return 图数据
     */
    @Override
    public VertexEdgeResponse queryLineageOperator(Long tenantId, List<String> columnGuidList, DirectionEnum directionEnum) {
        // BOTH is turned away alongside null or empty input, and an empty response is returned
        // instead of throwing.
        VertexEdgeResponse vertexEdgeResponse = new VertexEdgeResponse();
        if (tenantId == null || CollectionUtils.isEmpty(columnGuidList) || directionEnum == null || directionEnum == DirectionEnum.BOTH) {
            return vertexEdgeResponse;
        }
        // validVertexEdgeList starts empty and is handed to lineageHandle before processResult
        // reads it, so whatever lineageHandle adds becomes the tenant's graph response.
        List<Map<String, Object>> validVertexEdgeList = Lists.newArrayList();
        lineageHandle.queryLineageOperator(columnGuidList, directionEnum, validVertexEdgeList);
        return graphHandle.processResult(tenantId, validVertexEdgeList);
    }

}
