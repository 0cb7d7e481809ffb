/*
 * Turns graph query rows into response objects for callers. Each row carries an edge (label,
 * srcGuid, dstGuid, rank) and its two vertices (guidOne/labelOne, guidTwo/labelTwo). Both public
 * methods first call parseResult to group edge keys by edge label and vertex guids by vertex
 * label. For each label they then load full edge records through EdgeTypeProcessService and vertex
 * records through TypeProcessContainer, converting them with ObjectMapper. processResult builds
 * keyed detail maps plus upstream/downstream flags, while processLineageResult builds flat entity
 * and relation lists.
 */
package com.rallavex.bigmeta.service.handle;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;

import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseGraphDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseRelationVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.DefaultEdgeDO;
import com.rallavex.bigmeta.graphservice.model.DefaultEdgeModel;
import com.rallavex.bigmeta.service.EdgeTypeProcessService;
import com.rallavex.bigmeta.service.res.EntityRelationResponse;
import com.rallavex.bigmeta.service.res.EntityResponse;
import com.rallavex.bigmeta.service.res.RelationResponse;
import com.rallavex.bigmeta.service.res.VertexEdgeResponse;
import com.rallavex.bigmeta.service.res.VertexRelationResponse;
import com.rallavex.bigmeta.service.strategy.typeprocess.TypeProcessContainer;
import com.rallavex.bigmeta.service.utils.TypeProcessUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

/**
 * 图处理器
 */
@Component
public class GraphHandle {

    /**
     * Loads the full edge records for one edge type and a list of edge keys.
     */
    @Resource
    EdgeTypeProcessService edgeTypeProcessService;
    /**
     * Converts edge and vertex records, or their json payloads, into JSONObject.
     */
    @Resource
    ObjectMapper objectMapper;


    /**
     * Works in three passes: load edges per label, then set the upstream/downstream flags, then
     * load vertex details per label. The flag pass must come after every label's edges are loaded,
     * because a flag can depend on an edge of another label. An empty or null input returns a
     * response with no relations.
     */
    public VertexEdgeResponse processResult(Long tenantId, List<Map<String, Object>> maps) {
        VertexEdgeResponse vertexEdgeResponse = new VertexEdgeResponse();
        if (CollectionUtils.isEmpty(maps)) {
            return vertexEdgeResponse;
        }

        // Both maps start empty and are filled only by parseResult.
        Map<String/*label*/, List<DefaultEdgeModel>> labelEdgeModel = Maps.newHashMap();
        Map<String/*label*/, Set<String>/*guid*/> labelGuidListMap = Maps.newHashMap();

        parseResult(maps, labelEdgeModel, labelGuidListMap);

        // Built only from edges the service actually returned, not from raw rows: upstream maps a
        // dst guid to its src guids, downstream maps a src guid to its dst guids.
        Map<String/*guid*/, List<String/*thatGuid*/>> guidUpstreamCondition = Maps.newHashMap();
        Map<String/*guid*/, List<String/*thatGuid*/>> guidDownstreamCondition = Maps.newHashMap();

        labelEdgeModel.forEach((label, edgeModelList) -> {
            // The label is converted to the type code used for queries and for edge keys.
            String typeCode = TypeProcessUtil.labelUnderToCamel(label);
            List<DefaultEdgeDO> defaultEdgeDOList = edgeTypeProcessService.queryDefaultEdgeList(tenantId, typeCode, edgeModelList);
            // A label whose query finds nothing adds no relations and adds nothing to the
            // upstream/downstream maps.
            if (CollectionUtils.isEmpty(defaultEdgeDOList)) {
                return;
            }

            Map<String/*keyEncryption*/, JSONObject> keyEncryptionEdgeDetailMap = vertexEdgeResponse.getKeyEncryptionEdgeDetailMap();

            for (DefaultEdgeDO defaultEdgeDO : defaultEdgeDOList) {
                // The key (type code, src, dst, rank) is both the relation's keyEncryption and the
                // edge detail map key, so a repeated key adds a second relation but overwrites the
                // first detail entry.
                String queryKey = TypeProcessUtil.buildEdgeKey(typeCode, defaultEdgeDO.getSrcGuid(), defaultEdgeDO.getDstGuid(), defaultEdgeDO.rank());
                VertexRelationResponse vertexRelationResponse = new VertexRelationResponse();
                vertexRelationResponse.setSrcGuid(defaultEdgeDO.getSrcGuid());
                vertexRelationResponse.setDstGuid(defaultEdgeDO.getDstGuid());
                vertexRelationResponse.setRank(defaultEdgeDO.rank());
                vertexRelationResponse.setTypeCode(typeCode);
                vertexRelationResponse.setKeyEncryption(queryKey);
                // Both flags are placeholders until all labels are processed.
                vertexRelationResponse.setSrcExistsUpstream(Boolean.FALSE); //后面再次设置
                vertexRelationResponse.setDstExistsDownstream(Boolean.FALSE); //后面再次设置

                vertexEdgeResponse.getVertexRelationList().add(vertexRelationResponse);
                //这里直接使用边的实体
                keyEncryptionEdgeDetailMap.put(vertexRelationResponse.getKeyEncryption(), objectMapper.convertValue(defaultEdgeDO, JSONObject.class));

                // Example: edges A->B and B->C give downstream {A:[B], B:[C]} and upstream {B:[A],
                // C:[B]}.
                List<String> downstreamList = guidDownstreamCondition.get(defaultEdgeDO.getSrcGuid());
                if (CollectionUtils.isEmpty(downstreamList)) {
                    guidDownstreamCondition.put(defaultEdgeDO.getSrcGuid(), Lists.newArrayList(defaultEdgeDO.getDstGuid()));
                } else {
                    downstreamList.add(defaultEdgeDO.getDstGuid());
                }

                List<String> upstreamList = guidUpstreamCondition.get(defaultEdgeDO.getDstGuid());
                if (CollectionUtils.isEmpty(upstreamList)) {
                    guidUpstreamCondition.put(defaultEdgeDO.getDstGuid(), Lists.newArrayList(defaultEdgeDO.getSrcGuid()));
                } else {
                    upstreamList.add(defaultEdgeDO.getSrcGuid());
                }
            }
        });

        // With the example maps, relation A->B gets srcExistsUpstream false (nothing ends at A)
        // and dstExistsDownstream true (B->C exists). Relation B->C gets true and false.
        List<VertexRelationResponse> vertexRelationList = vertexEdgeResponse.getVertexRelationList();
        for (VertexRelationResponse vertexRelationResponse : vertexRelationList) {
            List<String> upstreamList = guidUpstreamCondition.get(vertexRelationResponse.getSrcGuid());
            vertexRelationResponse.setSrcExistsUpstream(CollectionUtils.isNotEmpty(upstreamList));

            List<String> downstreamList = guidDownstreamCondition.get(vertexRelationResponse.getDstGuid());
            vertexRelationResponse.setDstExistsDownstream(CollectionUtils.isNotEmpty(downstreamList));
        }

        Map<String, JSONObject> guidVertexDetailMap = vertexEdgeResponse.getGuidVertexDetailMap();
        labelGuidListMap.forEach((label, guidList) -> {
            String typeCode = TypeProcessUtil.labelUnderToCamel(label);
            // Vertex guids are queried per vertex label. A guid returned under two labels keeps
            // the detail from whichever label is iterated last.
            List<? extends BaseRelationVertexDO> baseRelationVertexDOList = TypeProcessContainer.queryBaseRelationDOList(tenantId, typeCode, guidList);
            if (CollectionUtils.isEmpty(baseRelationVertexDOList)) {
                return;
            }

            for (BaseRelationVertexDO baseRelationVertexDO : baseRelationVertexDOList) {
                guidVertexDetailMap.put(baseRelationVertexDO.getGuid(), objectMapper.convertValue(baseRelationVertexDO, JSONObject.class));
            }
        });

        return vertexEdgeResponse;
    }


    /**
     * Unlike processResult, it returns edge and vertex data as flat lists with only the payload
     * properties. Both lists are set before the empty check, so even an empty input yields empty
     * lists.
     */
    public EntityRelationResponse processLineageResult(Long tenantId, List<Map<String, Object>> maps) {
        EntityRelationResponse entityRelationResponse = new EntityRelationResponse();
        entityRelationResponse.setEntities(Lists.newArrayList());
        entityRelationResponse.setRelationResponses(Lists.newArrayList());

        if (CollectionUtils.isEmpty(maps)) {
            return entityRelationResponse;
        }

        Map<String/*label*/, List<DefaultEdgeModel>> labelEdgeModel = Maps.newHashMap();
        Map<String/*label*/, Set<String>/*guid*/> labelGuidListMap = Maps.newHashMap();

        parseResult(maps, labelEdgeModel, labelGuidListMap);


        labelEdgeModel.forEach((label, edgeModelList) -> {
            String typeCode = TypeProcessUtil.labelUnderToCamel(label);
            List<DefaultEdgeDO> defaultEdgeDOList = edgeTypeProcessService.queryDefaultEdgeList(tenantId, typeCode, edgeModelList);
            if (CollectionUtils.isEmpty(defaultEdgeDOList)) {
                return;
            }

            List<RelationResponse> relationResponses = entityRelationResponse.getRelationResponses();

            for (DefaultEdgeDO defaultEdgeDO : defaultEdgeDOList) {
                RelationResponse relationResponse = new RelationResponse();
                relationResponse.setSrcGuid(defaultEdgeDO.getSrcGuid());
                relationResponse.setDstGuid(defaultEdgeDO.getDstGuid());
                // The relation type code comes from the edge record itself, not from the
                // label-derived typeCode.
                relationResponse.setRelationTypeCode(defaultEdgeDO.getTypeCode());
                relationResponse.setRank(defaultEdgeDO.rank());
                // The edge's json payload becomes the relation's properties.
                relationResponse.setProperties(objectMapper.convertValue(defaultEdgeDO.getJson(), JSONObject.class));
                relationResponses.add(relationResponse);

            }
        });

        List<EntityResponse> entities = entityRelationResponse.getEntities();
        labelGuidListMap.forEach((label, guidList) -> {
            String typeCode = TypeProcessUtil.labelUnderToCamel(label);
            List<? extends BaseRelationVertexDO> baseRelationVertexDOList = TypeProcessContainer.queryBaseRelationDOList(tenantId, typeCode, guidList);
            if (CollectionUtils.isEmpty(baseRelationVertexDOList)) {
                return;
            }

            // The ignore list is rebuilt for each label. It holds BaseGraphDO's field names plus
            // guid, typeCode and json, which already appear elsewhere in the response.
            List<String> allIgnoreFields = BaseGraphDO.allFieldName();
            allIgnoreFields.add("guid");
            allIgnoreFields.add("typeCode");
            allIgnoreFields.add("json");

            for (BaseRelationVertexDO baseRelationVertexDO : baseRelationVertexDOList) {
                EntityResponse entityResponse = new EntityResponse();
                entityResponse.setGuid(baseRelationVertexDO.getGuid());
                entityResponse.setTypeCode(baseRelationVertexDO.getTypeCode());

                // Properties start from the vertex's json payload.
                JSONObject jsonObject = objectMapper.convertValue(baseRelationVertexDO.getJson(), JSONObject.class);
                // The vertex's other non-null bean properties are copied on top and overwrite
                // same-named json keys. Copy errors are ignored rather than thrown.
                BeanUtil.copyProperties(baseRelationVertexDO, jsonObject,
                        CopyOptions.create().setIgnoreNullValue(true).setIgnoreProperties(allIgnoreFields.toArray(new String[0])).setIgnoreError(true));
                entityResponse.setProperties(jsonObject);
                entities.add(entityResponse);
            }
        });


        return entityRelationResponse;
    }


    /**
     * Fills both maps in place. A row is skipped when label or any of the seven edge/vertex fields
     * is null. Each kept row adds one edge model under its label and one guid under each vertex
     * label. Edge lists keep duplicates, while guid sets collapse repeated vertices.
     */
    private void parseResult(List<Map<String, Object>> maps, Map<String, List<DefaultEdgeModel>> labelEdgeModel, Map<String, Set<String>> labelGuidListMap) {
        for (Map<String, Object> map : maps) {
            Object o = map.get("label");
            if (o == null) {
                continue;
            }
            // Labels and guids are stringified with String.valueOf, so non-string values are
            // accepted as map keys.
            String label = String.valueOf(o);

            Object srcGuid = map.get("srcGuid");
            Object dstGuid = map.get("dstGuid");
            Object rank = map.get("rank");
            Object guidOne = map.get("guidOne");
            Object guidTwo = map.get("guidTwo");
            Object labelOne = map.get("labelOne");
            Object labelTwo = map.get("labelTwo");

            if (Objects.isNull(srcGuid) || Objects.isNull(dstGuid) || Objects.isNull(rank) || Objects.isNull(guidOne) ||
                    Objects.isNull(guidTwo) || Objects.isNull(labelOne) || Objects.isNull(labelTwo)) {
                continue;
            }

            String srcGuidStr = String.valueOf(srcGuid);
            String dstGuidStr = String.valueOf(dstGuid);

            List<DefaultEdgeModel> defaultEdgeModels = labelEdgeModel.get(label);
            //边的
            DefaultEdgeModel defaultEdgeModel = new DefaultEdgeModel();
            defaultEdgeModel.setSrcGuid(srcGuidStr);
            defaultEdgeModel.setDstGuid(dstGuidStr);
            // rank must already be a Long in the row; any other numeric type, such as Integer,
            // throws ClassCastException here.
            defaultEdgeModel.setRank((Long) rank);
            // The first edge for a label creates its list; later edges append to it.
            if (CollectionUtils.isEmpty(defaultEdgeModels)) {
                labelEdgeModel.put(label, Lists.newArrayList(defaultEdgeModel));
            } else {
                defaultEdgeModels.add(defaultEdgeModel);
            }

            //顶点的
            String labelOneString = String.valueOf(labelOne);
            // Vertices are grouped by their own labels, which can differ from the edge label and
            // from each other.
            String labelTwoString = String.valueOf(labelTwo);
            // guidOne and guidTwo are handled separately, so a row whose two vertices share a
            // label adds both guids to the same set.
            Set<String> guidSet = labelGuidListMap.get(labelOneString);
            if (CollectionUtils.isEmpty(guidSet)) {
                labelGuidListMap.put(labelOneString, Sets.newHashSet(String.valueOf(guidOne)));
            } else {
                guidSet.add(String.valueOf(guidOne));
            }
            Set<String> labelTwoGuidSet = labelGuidListMap.get(labelTwoString);
            if (CollectionUtils.isEmpty(labelTwoGuidSet)) {
                labelGuidListMap.put(labelTwoString, Sets.newHashSet(String.valueOf(guidTwo)));
            } else {
                labelTwoGuidSet.add(String.valueOf(guidTwo));
            }
        }
    }


}
