/*
 * Runs the ingestion saving workflow for one MetaSavingContext: it filters incoming entity data
 * models against the tenant's meta type definitions and turns them into vertex and edge models. It
 * then merges those models with existing relational and graph records, submits versions, writes
 * relational data and graph data, and finally publishes version change messages. Every stage reads
 * and writes the shared maps and lists held by the context, so the stages must run in the order
 * saveMetaWorkflow uses. parseContent recurses through child fields and records each child under
 * its parent guid; mergeData later reads those parent-to-children lists. After its properties are
 * set, the bean looks up the service bean registered under its own decapitalized class name and
 * uses that reference for lineage removal.
 */
package com.rallavex.bigmeta.service.impl;

import com.rallavex.bigmeta.base.Guid;
import com.rallavex.bigmeta.base.TenantId;
import com.rallavex.bigmeta.common.util.JsonObjectUtil;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseEdgeDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseRelationVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.DefaultEdgeDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTableDO;
import com.rallavex.bigmeta.graphservice.enums.IngestionOperateTypeEnum;
import com.rallavex.bigmeta.graphservice.enums.OperateDmlEnum;
import com.rallavex.bigmeta.graphservice.model.BaseEdgeModel;
import com.rallavex.bigmeta.graphservice.model.BaseVertexModel;
import com.rallavex.bigmeta.graphservice.model.DefaultEdgeModel;
import com.rallavex.bigmeta.graphservice.model.EntityDataModel;
import com.rallavex.bigmeta.graphservice.model.VersionChangeModel;
import com.rallavex.bigmeta.lake.metaversion.service.vo.MetaVersionSubmitRequest;
import com.rallavex.bigmeta.metalake.enums.ErTypeEnum;
import com.rallavex.bigmeta.metalake.enums.TagTypeEnum;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;
import com.rallavex.bigmeta.metalake.model.MetaVersionModel;
import com.rallavex.bigmeta.service.EdgeTypeProcessService;
import com.rallavex.bigmeta.service.IngestionSavingService;
import com.rallavex.bigmeta.service.constant.GraphConstant;
import com.rallavex.bigmeta.service.dto.MetaSavingDTO;
import com.rallavex.bigmeta.service.dto.MetaTypeDTO;
import com.rallavex.bigmeta.service.dto.VertexLineageProcessDTO;
import com.rallavex.bigmeta.service.handle.LineageHandle;
import com.rallavex.bigmeta.service.handle.MetaTypeHandle;
import com.rallavex.bigmeta.service.handle.MetaVersionHandle;
import com.rallavex.bigmeta.service.listener.GraphMessageProducer;
import com.rallavex.bigmeta.service.res.MetaSavingResponse;
import com.rallavex.bigmeta.service.strategy.MetaSavingContext;
import com.rallavex.bigmeta.service.strategy.TypeCodeRouterEnum;
import com.rallavex.bigmeta.service.strategy.typeprocess.TypeProcessContainer;
import com.rallavex.bigmeta.service.utils.TypeProcessUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.beans.Introspector;
import java.time.LocalDateTime;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * Spring service implementing the ingestion saving contract; it also implements InitializingBean
 * so that afterPropertiesSet can fill the ingestionSavingService field once the application
 * context is available.
 */
@Service
public class IngestionSavingServiceImpl implements IngestionSavingService, InitializingBean {
    private static final Logger LOGGER = LoggerFactory.getLogger(IngestionSavingServiceImpl.class);

    @Resource
    MetaVersionHandle metaVersionHandle;

    @Resource
    MetaTypeHandle metaTypeHandle;

    @Resource
    EdgeTypeProcessService edgeTypeProcessService;

    @Resource
    LineageHandle lineageHandle;

    @Autowired
    private ApplicationContext applicationContext;

    /**
     * Holds the IngestionSavingService bean looked up in afterPropertiesSet; it is null until
     * then, and processColumnDeleteLineage calls through it instead of calling this object
     * directly.
     */
    IngestionSavingService ingestionSavingService;

    @Resource
    GraphMessageProducer graphMessageProducer;

    @Resource
    ObjectMapper objectMapper;


    /**
     * Gates sendVersionChangeMessage: when false, change models are still collected during version
     * requests, but none of them is published.
     */
    @Value("${bigmeta.graph.open.classification.tier}")
    private Boolean openClassificationTier;

    /**
     * 是否调用版本系统
     */
    @Value("${bigmeta.graph.request.version}")
    private Boolean isRequestVersion;


    /**
     * 整体保存流程：
     * 1. 入参检查，并进行过滤，构造元数据模型
     * 2. 合并元数据系统（图）已有数据
     * 3. 请求版本系统
     * 4. 保存元数据系统（关系型）数据
     * 5. 保存元数据图系统数据
     * 6. 发送版本变更消息
     */
    @Override
    public void saveMetaWorkflow(MetaSavingContext metaSavingContext) {
        // Start of the whole workflow, used only for the final total-cost log line.
        long startTime = System.currentTimeMillis();
        MetaSavingDTO metaSavingDTO = metaSavingContext.getMetaSavingDTO();

        // 入参校验
        if (CollectionUtils.isEmpty(metaSavingDTO.getContent())) {
            // Empty content ends the call before the meta types are even loaded, so the context is
            // left exactly as it was passed in.
            return;
        }

        // Must come before parsing, because processEntityModelAndPutIntoContext and
        // processChildTypeCode read the MetaTypeDTO stored here.
        queryMetaTypeIntoContext(metaSavingContext);

        // 请求参数数据转换
        long checkFilterStartTime = System.currentTimeMillis();
        // A null belongGuid marks these as top-level entries; child entries reach parseContent
        // again with their parent's guid through processChildTypeCode.
        parseContent(metaSavingContext.getMetaSavingDTO().getContent(), null, metaSavingContext);
        LogUtils.info(LOGGER, "check filter cost: {} ms", System.currentTimeMillis() - checkFilterStartTime);

        // 合并元数据存量数据
        long mergeStartTime = System.currentTimeMillis();
        // Merging relies on the guid-keyed vertex, edge and contain maps that parsing filled, so
        // it cannot run earlier.
        mergeData(metaSavingContext);
        LogUtils.info(LOGGER, "merge data cost: {} ms", System.currentTimeMillis() - mergeStartTime);

        // 版本系统
        long requestVersionStartTime = System.currentTimeMillis();
        // Runs before both saves so that the version ids it writes onto the relation DOs are
        // already set when saveRelationalData passes those same lists to batchSave.
        requestVersion(metaSavingContext);
        LogUtils.info(LOGGER, "request version cost: {} ms", System.currentTimeMillis() - requestVersionStartTime);

        // 关系型元数据保存（存量、血缘等）
        long saveRelationStartTime = System.currentTimeMillis();
        saveRelationalData(metaSavingContext);
        LogUtils.info(LOGGER, "save relation cost: {} ms", System.currentTimeMillis() - saveRelationStartTime);

        // 图数据保存（存量、血缘等）
        long saveGraphStartTime = System.currentTimeMillis();
        saveGraphData(metaSavingContext);
        LogUtils.info(LOGGER, "save graph cost: {} ms", System.currentTimeMillis() - saveGraphStartTime);

        // 发送版本变更消息
        long sendKafkaStartTime = System.currentTimeMillis();
        // Runs last because it consumes the change models that doRequestVersion appended to the
        // context.
        sendVersionChangeMessage(metaSavingContext);
        LogUtils.info(LOGGER, "send kafka cost: {} ms", System.currentTimeMillis() - sendKafkaStartTime);

        LogUtils.info(LOGGER, "saveMetaWorkflow finish, cost: {}", System.currentTimeMillis() - startTime);
    }

    /**
     * Persists graph changes: vertices first, routed by type code name through TypeCodeRouterEnum,
     * then edges through the edge type service; an empty map for either kind is skipped.
     */
    private void saveGraphData(MetaSavingContext metaSavingContext) {
        Map<String, Map<OperateDmlEnum, List<BaseVertexDO>>> vertexSavingData = metaSavingContext.getVertexSavingData();
        Map<String, Map<OperateDmlEnum, List<BaseEdgeDO>>> edgeSavingData = metaSavingContext.getEdgeSavingData();

        if (MapUtils.isNotEmpty(vertexSavingData)) {
            vertexSavingData.forEach((typeCode, operateMap) -> TypeProcessContainer.batchVertexGraphSave(TypeCodeRouterEnum.getEnumByName(typeCode),
                    typeCode, operateMap, metaSavingContext));
        }

        if (MapUtils.isNotEmpty(edgeSavingData)) {
            edgeSavingData.forEach((typeCode, operateMap) -> edgeTypeProcessService.batchEdgeGraphSave(typeCode, operateMap));
        }

    }

    /**
     * Issues one batchSave call for each type code and DML operation pair found in the relation
     * saving data; if that map is empty, nothing is written.
     */
    @Override
    public void saveRelationalData(MetaSavingContext metaSavingContext) {
        Map<String, Map<OperateDmlEnum, List<BaseRelationVertexDO>>> relationSavingData = metaSavingContext.getRelationSavingData();

        if (MapUtils.isNotEmpty(relationSavingData)) {
            relationSavingData.forEach((typeCode, operateMap) -> operateMap.forEach((operateDmlEnum, list) -> TypeProcessContainer.batchSave(typeCode, operateDmlEnum, list, metaSavingContext)));
        }

    }

    /**
     * 版本系统
     */
    private void requestVersion(MetaSavingContext metaSavingContext) {
        if (!isRequestVersion) {
            return;
        }
        Map<String, Map<OperateDmlEnum, List<BaseRelationVertexDO>>> relationSavingData = metaSavingContext.getRelationSavingData();
        if (MapUtils.isEmpty(relationSavingData)) {
            return;
        }
        Map<String, Set<String>> typeCodeVersionFieldMap = metaSavingContext.getMetaTypeDTO().getTypeCodeVersionFieldMap();
        if (MapUtils.isEmpty(typeCodeVersionFieldMap)) {
            return;
        }

        // For each type code, UPDATE and CREATE lists each produce their own batchSubmit call, and
        // DELETE lists only remove versions; a missing list for an operation returns inside the
        // helper.
        relationSavingData.forEach((typeCode, operateMap) -> {
            Set<String> versionFieldSet = typeCodeVersionFieldMap.get(typeCode);
            if (versionFieldSet == null || versionFieldSet.isEmpty()) {
                return;
            }
            doRequestVersion(typeCode, versionFieldSet, metaSavingContext.getVersionChangeModelList(), operateMap.get(OperateDmlEnum.UPDATE), metaSavingContext);
            doRequestVersion(typeCode, versionFieldSet, metaSavingContext.getVersionChangeModelList(), operateMap.get(OperateDmlEnum.CREATE), metaSavingContext);
            doRemoveVersion(operateMap.get(OperateDmlEnum.DELETE));
        });
    }

    /**
     * Removes the version record for every deleted DO, one remote call per element, keyed by that
     * DO's tenant id and guid.
     */
    private void doRemoveVersion(List<BaseRelationVertexDO> baseRelationVertexList) {
        if (CollectionUtils.isEmpty(baseRelationVertexList)) {
            return;
        }
        for (int i = 0; i < baseRelationVertexList.size(); i++) {
            BaseRelationVertexDO baseRelationVertexDO = baseRelationVertexList.get(i);
            metaVersionHandle.removeVersion(baseRelationVertexDO.getTenantId(), baseRelationVertexDO.getGuid());
        }
    }

    /**
     * Builds one submit request per DO, sends them as a single batch, then writes each returned
     * version id back onto the matching DO, onto the graph vertex and into the response, and
     * collects a change model whenever a diff came back.
     */
    private void doRequestVersion(String typeCode, Set<String> versionFieldSet, List<VersionChangeModel> versionChangeModelList,
                                  List<BaseRelationVertexDO> baseRelationVertexList, MetaSavingContext metaSavingContext) {
        if (CollectionUtils.isEmpty(baseRelationVertexList)) {
            return;
        }
        List<MetaVersionSubmitRequest> request = Lists.newArrayList();
        // 构造request
        for (int i = 0; i < baseRelationVertexList.size(); i++) {
            BaseRelationVertexDO baseRelationVertexDO = baseRelationVertexList.get(i);
            TypeCodeRouterEnum typeCodeRouterEnum = TypeCodeRouterEnum.getEnumByName(typeCode);
            // The version body holds only the configured version fields for this type code, as
            // built by the router-specific processor.
            ObjectNode objectNode = TypeProcessContainer.buildVersionContent(typeCodeRouterEnum, typeCode, versionFieldSet,
                    baseRelationVertexDO, metaSavingContext);
            String requestVersionBody = JsonObjectUtil.toString(objectNode);
            // The business time comes from the DO through its router; the version service receives
            // it together with the guid and the body.
            LocalDateTime bizTime = TypeProcessContainer.getMessageOrderTime(typeCodeRouterEnum, baseRelationVertexDO);
            MetaVersionSubmitRequest metaVersionSubmitRequest = new MetaVersionSubmitRequest(new Guid(new TenantId(baseRelationVertexDO.getTenantId()),
                    baseRelationVertexDO.getGuid()), requestVersionBody, bizTime);
            request.add(metaVersionSubmitRequest);
        }
        List<MetaVersionModel> metaVersionModelList = metaVersionHandle.batchSubmit(request);

        // An empty or null result means no DO in this list gets a version id and no change model
        // is produced.
        if (CollectionUtils.isEmpty(metaVersionModelList)) {
            return;
        }
        // 处理结果
        Map<String, BaseRelationVertexDO> guidBaseRelationVertexDOMap = baseRelationVertexList.stream()
                .collect(Collectors.toMap(BaseRelationVertexDO::getGuid, one -> one, (u1, u2) -> u1));
        for (int i = 0; i < metaVersionModelList.size(); i++) {
            MetaVersionModel metaVersionModel = metaVersionModelList.get(i);
            BaseRelationVertexDO baseRelationVertexDO = guidBaseRelationVertexDOMap.get(metaVersionModel.getGuid().getGuid());
            // Results whose guid is not in this list are ignored.
            if (baseRelationVertexDO == null) {
                continue;
            }
            // A result without a version object yields null, which is stored on the DO and in the
            // response just like a real id.
            Long versionId = (null != metaVersionModel.getVersion() ? metaVersionModel.getVersion().getId() : null);
            baseRelationVertexDO.setVersion(versionId);

            Set<String> validFieldSet = metaSavingContext.getMetaTypeDTO().getVertexGraphFieldMap().get(typeCode);
            // The graph vertex is touched only when the type's graph fields include version; the
            // value is then written both into its JSON node and through put.
            if (validFieldSet != null && validFieldSet.contains("version")) {
                BaseVertexDO baseVertexDO = metaSavingContext.getSaveGuidVertexMap().get(baseRelationVertexDO.getGuid());
                if (baseVertexDO != null) {
                    if (baseVertexDO.getJson() == null) {
                        // Creates the JSON node when it is absent, so the version can always be
                        // written into it.
                        baseVertexDO.setJson(objectMapper.createObjectNode());
                    }
                    baseVertexDO.getJson().put("version", versionId);
                    baseVertexDO.put("version", versionId);
                }
            }
            // response
            MetaSavingResponse metaSavingResponse = metaSavingContext.getMetaSavingResponse();
            //  key:guid,value:version
            metaSavingResponse.getGuidVersion().put(baseRelationVertexDO.getGuid(), versionId);

            // No diff means nothing changed in the version content, so no change message is queued
            // for this guid.
            if (metaVersionModel.getDiff() == null || metaVersionModel.getDiff().isEmpty()) {
                continue;
            }
            VersionChangeModel versionChangeModel = new VersionChangeModel();
            versionChangeModel.setGuid(baseRelationVertexDO.getGuid());
            // Reads back the id that was set on the DO a few lines above, which can be null.
            versionChangeModel.setVersion(baseRelationVertexDO.getVersion());
            versionChangeModel.setTypeCode(typeCode);
            versionChangeModel.setTenantId(metaSavingContext.getTenantId());
            versionChangeModel.setMetaVersionDiffModel(metaVersionModel.getDiff());
            versionChangeModelList.add(versionChangeModel);
        }
    }

    /**
     * 合并存量数据，包含血缘等数据
     * 1. 存量点数据合并
     * 2. 存量边数据合并
     */
    private void mergeData(MetaSavingContext metaSavingContext) {
        Map<String, BaseVertexModel> guidBaseVertexModelMap = metaSavingContext.getGuidBaseVertexModelMap();
        Map<String, DefaultEdgeModel> guidBaseEdgeModelMap = metaSavingContext.getGuidBaseEdgeModelMap();
        Map<String, List<BaseVertexModel>> guidContainModelMap = metaSavingContext.getGuidContainModelMap();

        // 记录已处理的vertex
        Set<String> processedGuidSet = Sets.newHashSet();

        // 处理点数据
        // 数据齐全点数据合并第一步
        long containStartTime = System.currentTimeMillis();
        guidContainModelMap.forEach((guid, containBaseVertexModelList) -> {
            // Keys in the contain map are only added for parents already present in the vertex
            // model map, so this lookup finds the parent model.
            BaseVertexModel baseVertexModel = guidBaseVertexModelMap.get(guid);

            // 查询存量数据
            queryOldVertexPutIntoContext(baseVertexModel, metaSavingContext);

            // 合并当前点
            TypeProcessContainer.mergeVertexData(baseVertexModel, metaSavingContext);
            // Recording the guid here makes the batch query and the third phase skip this vertex.
            processedGuidSet.add(guid);

            // 处理contain列表
            if (CollectionUtils.isEmpty(containBaseVertexModelList)) {
                return;
            }
            // The whole child list is merged in one call, with the router chosen from the first
            // child's type code only.
            TypeProcessContainer.mergeBatchVertexData(TypeCodeRouterEnum.getEnumByName(containBaseVertexModelList.get(0).getTypeCode()),
                    containBaseVertexModelList, baseVertexModel, metaSavingContext);
            // 将contain节点也添加进已处理map
            for (BaseVertexModel vertexModel : containBaseVertexModelList) {
                // Children are marked as processed as well, so they are neither queried again nor
                // merged a second time later.
                processedGuidSet.add(vertexModel.getGuid());
            }

            EntityDataModel dataModel = metaSavingContext.getGuidEntityDataModelMap().get(guid);
            if (dataModel == null) {
                return;
            }
            // A deleted parent stops here, after the vertex merge, so its columns are not rebuilt
            // and no column lineage is removed.
            if (IngestionOperateTypeEnum.DELETE.name().equalsIgnoreCase(dataModel.getOperateType())) {
                // 删除操作不需要处理contain信息
                return;
            }
            // 处理contain对应关系
            modifyBelongSaveDataProperties(baseVertexModel, metaSavingContext);

            // 处理字段删除血缘
            processColumnDeleteLineage(baseVertexModel, metaSavingContext);
        });
        LogUtils.info(LOGGER, "contain model process cost:{}", (System.currentTimeMillis() - containStartTime));

        // 数据齐全点数据合并第二步，走批量查询
        long batchQueryVertexStartTime = System.currentTimeMillis();
        // Only vertices not handled in the first phase are fetched here, grouped by type code.
        batchQueryOldVertexPutIntoContext(guidBaseVertexModelMap, processedGuidSet, metaSavingContext);
        LogUtils.info(LOGGER, "batch query vertex cost:{}", (System.currentTimeMillis() - batchQueryVertexStartTime));
        long vertexCommonStartTime = System.currentTimeMillis();
        // 数据齐全点数据合并第三步，合并其余的点
        for (String guid : guidBaseVertexModelMap.keySet()) {
            // 数据齐全点数据合并第一步已合并成功
            if (processedGuidSet.contains(guid)) {
                continue;
            }
            BaseVertexModel baseVertexModel = guidBaseVertexModelMap.get(guid);

            TypeProcessContainer.mergeVertexData(baseVertexModel, metaSavingContext);
        }
        LogUtils.info(LOGGER, "vertex common  cost:{}", (System.currentTimeMillis() - vertexCommonStartTime));

        long batchQueryEdgeStartTime = System.currentTimeMillis();
        // Edges are fetched only after all vertices have been merged, and each edge model is then
        // merged against whatever old edge the lookup found.
        batchQueryOldEdgePutIntoContext(guidBaseEdgeModelMap, metaSavingContext);
        LogUtils.info(LOGGER, "batch query edge cost:{}", (System.currentTimeMillis() - batchQueryEdgeStartTime));
        // 处理边数据
        long processEdgeStartTime = System.currentTimeMillis();
        for (String key : guidBaseEdgeModelMap.keySet()) {
            DefaultEdgeModel defaultEdgeModel = guidBaseEdgeModelMap.get(key);
            edgeTypeProcessService.mergeData(defaultEdgeModel, metaSavingContext);
        }
        LogUtils.info(LOGGER, "process edge cost:{}", (System.currentTimeMillis() - processEdgeStartTime));
    }

    /**
     * 查询存量点数据放入上下文
     *
     * @param baseVertexModel
     * @param metaSavingContext
     */
    private void queryOldVertexPutIntoContext(BaseVertexModel baseVertexModel, MetaSavingContext metaSavingContext) {
        Map<String, BaseRelationVertexDO> guidOldRelationVertexMap = metaSavingContext.getGuidOldRelationVertexMap();
        Map<String, BaseVertexDO> guidOldGraphVertexMap = metaSavingContext.getGuidOldGraphVertexMap();

        // 查询关系型数据库
        BaseRelationVertexDO oldBaseRelationDO = TypeProcessContainer.queryOldBaseRelationDO(metaSavingContext.getTenantId(), baseVertexModel.getTypeCode(),
                baseVertexModel.getGuid());
        if (oldBaseRelationDO != null) {
            guidOldRelationVertexMap.put(oldBaseRelationDO.getGuid(), oldBaseRelationDO);
        }

        // 查询图数据库
        BaseVertexDO oldBaseVertexDO = TypeProcessContainer.queryBaseVertexDO(metaSavingContext.getTenantId(), baseVertexModel.getTypeCode(), baseVertexModel.getGuid());
        if (oldBaseVertexDO != null) {
            guidOldGraphVertexMap.put(oldBaseVertexDO.getGuid(), oldBaseVertexDO);
        }
    }

    /**
     * Groups the guids of the vertex models by type code, drops those already processed, then runs
     * one relational and one graph query per type code, storing the results by guid in the
     * context's old-data maps.
     */
    private void batchQueryOldVertexPutIntoContext(Map<String, BaseVertexModel> guidBaseVertexModelMap, Set<String> processedGuidSet, MetaSavingContext metaSavingContext) {
        if (MapUtils.isEmpty(guidBaseVertexModelMap)) {
            return;
        }
        Map<String, Set<String>> typeCodeGuidListMap = guidBaseVertexModelMap.values().stream()
                .collect(Collectors.groupingBy(BaseVertexModel::getTypeCode, Collectors.mapping(BaseVertexModel::getGuid, Collectors.toSet())));

        Map<String, BaseRelationVertexDO> guidOldRelationVertexMap = metaSavingContext.getGuidOldRelationVertexMap();
        Map<String, BaseVertexDO> guidOldGraphVertexMap = metaSavingContext.getGuidOldGraphVertexMap();

        typeCodeGuidListMap.forEach((typeCode, guidSet) -> {
            // 去除数据齐全点顶点的guid
            guidSet.removeAll(processedGuidSet);
            if (guidSet.isEmpty()) {
                return;
            }
            long relationStartTime = System.currentTimeMillis();
            List<? extends BaseRelationVertexDO> baseRelationVertexList = TypeProcessContainer.queryBaseRelationDOList(metaSavingContext.getTenantId(),
                    typeCode, guidSet);
            if (CollectionUtils.isNotEmpty(baseRelationVertexList)) {
                for (BaseRelationVertexDO baseRelationVertexDO : baseRelationVertexList) {
                    guidOldRelationVertexMap.put(baseRelationVertexDO.getGuid(), baseRelationVertexDO);
                }
            }

            LogUtils.info(LOGGER, "batch query relation vertex, typeCode:{}, size:{}  cost:{}", typeCode, guidSet.size(), (System.currentTimeMillis() - relationStartTime));

            long graphStartTime = System.currentTimeMillis();
            List<? extends BaseVertexDO> baseVertexList = TypeProcessContainer.queryGraphVertexList(typeCode, guidSet);
            if (CollectionUtils.isNotEmpty(baseVertexList)) {
                // Below FOR_LOOP_SIZE an indexed loop is used, otherwise a stream; both store
                // every returned vertex under its guid.
                if (baseVertexList.size() < GraphConstant.FOR_LOOP_SIZE) {
                    for (int i = 0; i < baseVertexList.size(); i++) {
                        BaseVertexDO baseVertexDO = baseVertexList.get(i);
                        guidOldGraphVertexMap.put(baseVertexDO.getGuid(), baseVertexDO);
                    }
                } else {
                    baseVertexList.stream().forEach(baseVertexDO -> guidOldGraphVertexMap.put(baseVertexDO.getGuid(), baseVertexDO));
                }
            }

            LogUtils.info(LOGGER, "batch query graph vertex, typeCode:{}, size:{}  cost:{}", typeCode, guidSet.size(), (System.currentTimeMillis() - graphStartTime));
        });
    }

    /**
     * Groups the edge models by type code, queries the stored edges once per type code, and
     * indexes each returned edge by the key made from its type code, source guid, destination guid
     * and rank, which is how merging finds the old edge.
     */
    private void batchQueryOldEdgePutIntoContext(Map<String, DefaultEdgeModel> guidBaseEdgeModelMap, MetaSavingContext metaSavingContext) {
        if (MapUtils.isEmpty(guidBaseEdgeModelMap)) {
            return;
        }
        Map<String, List<DefaultEdgeModel>> typeCodeGuidListMap = guidBaseEdgeModelMap.values().stream()
                .collect(Collectors.groupingBy(BaseEdgeModel::getTypeCode, Collectors.mapping(one -> one, Collectors.toList())));

        Map<String, DefaultEdgeDO> guidOldGraphEdgeMap = metaSavingContext.getGuidOldGraphEdgeMap();
        typeCodeGuidListMap.forEach((typeCode, defaultEdgeModelList) -> {
            long graphStartTime = System.currentTimeMillis();
            List<DefaultEdgeDO> defaultEdgeDOList = edgeTypeProcessService.queryDefaultEdgeList(metaSavingContext.getTenantId(), typeCode, defaultEdgeModelList);
            LogUtils.info(LOGGER, "batch query graph edge, typeCode:{}, size:{}  cost:{}", typeCode, defaultEdgeModelList.size(), (System.currentTimeMillis() - graphStartTime));

            long edgeEncryptionStartTime = System.currentTimeMillis();
            if (CollectionUtils.isNotEmpty(defaultEdgeDOList)) {
                for (DefaultEdgeDO defaultEdgeDO : defaultEdgeDOList) {
                    guidOldGraphEdgeMap.put(TypeProcessUtil.buildEdgeKey(defaultEdgeDO.getTypeCode(), defaultEdgeDO.getSrcGuid(), defaultEdgeDO.getDstGuid(), defaultEdgeDO.rank()), defaultEdgeDO);
                }
            }
            LogUtils.info(LOGGER, "batch encrypt graph edge , typeCode:{}, size:{}  cost:{}", typeCode, defaultEdgeDOList.size(), (System.currentTimeMillis() - edgeEncryptionStartTime));
        });
    }


    /**
     * 处理字段删除血缘
     *
     * @param belongBaseVertexModel
     * @param metaSavingContext
     */
    private void processColumnDeleteLineage(BaseVertexModel belongBaseVertexModel, MetaSavingContext metaSavingContext) {
        Map<String, List<Pair<BaseRelationVertexDO, OperateDmlEnum>>> guidContainRelationSaveData = metaSavingContext.getGuidContainRelationSaveData();
        List<Pair<BaseRelationVertexDO, OperateDmlEnum>> pairs = guidContainRelationSaveData.get(belongBaseVertexModel.getGuid());
        if (CollectionUtils.isEmpty(pairs)) {
            return;
        }
        // 找出本次操作为删除过的字段
        List<BaseRelationVertexDO> removeColumnList = Lists.newArrayList();
        for (Pair<BaseRelationVertexDO, OperateDmlEnum> pair : pairs) {
            if (OperateDmlEnum.DELETE != pair.getValue()) {
                continue;
            }
            // Only the exact string Column matches; other contained types and other letter cases
            // are ignored.
            if (!pair.getKey().getTypeCode().equals("Column")) {
                continue;
            }
            removeColumnList.add(pair.getKey());
        }
        if (CollectionUtils.isEmpty(removeColumnList)) {
            return;
        }

        // 处理被删除的血缘
        List<String> removeColumnGuidList = removeColumnList.stream()
                .map(BaseRelationVertexDO::getGuid)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(removeColumnGuidList)) {
            return;
        }

        // 删除血缘数据
        VertexLineageProcessDTO vertexLineageProcessDTO = lineageHandle.
                processRemoveStartColumnVertex(metaSavingContext.getTenantId(), removeColumnGuidList);

        // 处理删除的血缘，put到context，用于后续保存
        ingestionSavingService.convertRemoveDataPutIntoContext(vertexLineageProcessDTO, metaSavingContext);
    }


    /**
     * 处理contain对应关系
     * 将新增或更新的contain数据写入所属表的columns
     *
     * @param belongBaseVertexModel
     * @param metaSavingContext
     */
    private void modifyBelongSaveDataProperties(BaseVertexModel belongBaseVertexModel, MetaSavingContext metaSavingContext) {
        Map<String, List<Pair<BaseRelationVertexDO, OperateDmlEnum>>> guidContainRelationSaveData = metaSavingContext.getGuidContainRelationSaveData();
        List<Pair<BaseRelationVertexDO, OperateDmlEnum>> pairs = guidContainRelationSaveData.get(belongBaseVertexModel.getGuid());
        if (CollectionUtils.isEmpty(pairs)) {
            return;
        }
        Map<String, BaseRelationVertexDO> guidRelationSaveData = metaSavingContext.getGuidRelationSaveData();
        BaseRelationVertexDO baseRelationVertexDO = guidRelationSaveData.get(belongBaseVertexModel.getGuid());
        // Without a relation DO to save for the parent, there is nothing to attach columns to.
        if (baseRelationVertexDO == null) {
            return;
        }

        // 处理contain关系
        ArrayNode columns = objectMapper.createArrayNode();
        for (Pair<BaseRelationVertexDO, OperateDmlEnum> pair : pairs) {
            if (pair.getRight() != OperateDmlEnum.CREATE && pair.getRight() != OperateDmlEnum.UPDATE) {
                continue;
            }
            ObjectNode objectNode = objectMapper.convertValue(pair.getLeft(), ObjectNode.class);
            columns.add(objectNode);
        }
        // The cast means a parent that reaches this point must be an EntityTableDO.
        EntityTableDO entityTableDO = (EntityTableDO) baseRelationVertexDO;
        entityTableDO.setColumns(columns);
    }

    /**
     * Loads the tenant's meta type definitions once per workflow; every later lookup by type code
     * reads this DTO.
     */
    private void queryMetaTypeIntoContext(MetaSavingContext metaSavingContext) {
        metaSavingContext.setMetaTypeDTO(metaTypeHandle.getMetaTypeDTO(metaSavingContext.getTenantId()));
    }

    /**
     * 校验数据并根据数据转换成需要处理存量信息的点边模型
     *
     * @param content
     * @param belongGuid
     * @param metaSavingContext
     */
    @Override
    public void parseContent(List<EntityDataModel> content, String belongGuid, MetaSavingContext metaSavingContext) {
        if (CollectionUtils.isEmpty(content)) {
            return;
        }
        // Both branches call the same per-entry method; the threshold only chooses between an
        // indexed loop and a stream.
        if (content.size() < GraphConstant.FOR_LOOP_SIZE) {
            for (int i = 0; i < content.size(); i++) {
                EntityDataModel entityDataModel = content.get(i);
                processEntityModelAndPutIntoContext(belongGuid, metaSavingContext, entityDataModel);
            }
        } else {
            content.stream().forEach(entityDataModel -> processEntityModelAndPutIntoContext(belongGuid, metaSavingContext, entityDataModel));
        }

    }

    /**
     * Validates one entry, removes fields that are not defined in the meta type, then sends it
     * down the entity or relationship path; every rejected entry is logged and skipped without an
     * exception.
     */
    private void processEntityModelAndPutIntoContext(String belongGuid, MetaSavingContext metaSavingContext,
                                                     EntityDataModel entityDataModel) {
        // 缺少操作类型、typeCode等关键字段时丢弃，同时记录日志
        if (StringUtils.isAnyBlank(entityDataModel.getTypeCode(), entityDataModel.getOperateType()) || entityDataModel.getIsCompleteData() == null ||
                entityDataModel.getData() == null) {
            LogUtils.warn(LOGGER, "entityDataModel some property is empty , ingestionDataModel:{} ", JsonObjectUtil.toString(entityDataModel));
            return;
        }
        MetaTypeDTO metaTypeDTO = metaSavingContext.getMetaTypeDTO();
        // The meta type is resolved by type code together with ER type; an unknown combination
        // drops the entry.
        MetaTypeModel metaTypeModel = metaTypeDTO.getMetaType(entityDataModel.getTypeCode(), entityDataModel.getErType());
        if (metaTypeModel == null) {
            // typeCode在元模型定义中未找到，则跳过该条数据，同时记录日志
            LogUtils.warn(LOGGER, "typeCode is empty , entityDataModel:{} ", JsonObjectUtil.toString(entityDataModel));
            return;
        }

        // check ErType
        if (ErTypeEnum.ENTITY.getCode().equals(metaTypeModel.getErType()) && entityDataModel.getData().get("guid") == null) {
            LogUtils.warn(LOGGER, "guid is empty , ingestionDataModel:{} ", JsonObjectUtil.toString(entityDataModel));
            return;
        }

        if (ErTypeEnum.RELATIONSHIP.getCode().equals(metaTypeModel.getErType())
                && (entityDataModel.getData().get("srcGuid") == null || entityDataModel.getData().get("dstGuid") == null)) {
            LogUtils.warn(LOGGER, "srcGuid or dstGuid is empty , ingestionDataModel:{} ", JsonObjectUtil.toString(entityDataModel));
            return;
        }

        Set<String> propertyNameSet = metaTypeDTO.getTypeCodeNameSet(metaTypeModel);
        if (propertyNameSet == null) {
            LogUtils.warn(LOGGER, "type code not find , skip, ingestionDataModel:{} ", JsonObjectUtil.toString(entityDataModel));
            return;
        }

        // 字段在元模型中未找到，且不是oldTableGuid等其他业务属性时，过滤掉该字段
        Iterator<Map.Entry<String, JsonNode>> fields = entityDataModel.getData().fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> next = fields.next();
            if ("oldTableGuid".equals(next.getKey())) {
                continue;
            }
            if (propertyNameSet.contains(next.getKey())) {
                continue;
            }
            LogUtils.info(LOGGER, "typeCode: " + entityDataModel.getTypeCode() + " ,key {} not definite in type system, check it, value: {}", next.getKey(), next.getValue());
            fields.remove();
        }

        // 构建点边模型
        if (ErTypeEnum.ENTITY.getCode().equals(metaTypeModel.getErType())) {
            // sql血缘解析
            lineageHandle.processSqlLineage(entityDataModel, metaSavingContext);
            // oldTableGuid处理
            JsonNode jsonNode = entityDataModel.getData().get("oldTableGuid");

            // A table carrying oldTableGuid goes only to rename handling, whatever its operate
            // type, so it never reaches the delete or create/update branches below.
            if (TagTypeEnum.TABLE.getCode().equals(metaTypeModel.getTypeCode()) && jsonNode != null) {
                // 表重命名
                lineageHandle.processOldTableGuid(jsonNode.asText(), entityDataModel, metaSavingContext);
            } else if (IngestionOperateTypeEnum.DELETE.name().equalsIgnoreCase(entityDataModel.getOperateType())) {
                // 点删除
                // 如果是任务，需要删除任务相关的血缘
                if (TagTypeEnum.TASK.getCode().equals(entityDataModel.getTypeCode())) {
                    JsonNode guidNode = entityDataModel.getData().get("guid");
                    // The guid is known to be non-null here because entity entries without a guid
                    // were rejected above.
                    VertexLineageProcessDTO vertexLineageProcessDTO = lineageHandle.taskTagDeleteOperateLineage(metaSavingContext.getTenantId(), guidNode.asText());
                    convertRemoveDataPutIntoContext(vertexLineageProcessDTO, metaSavingContext);
                }
                processDelete(entityDataModel, belongGuid, metaSavingContext);
            } else {
                // 点create/update
                convertToBaseVertexModelAndPutIntoContext(entityDataModel, belongGuid, metaSavingContext);
            }
        } else {
            // 边create/update/delete
            edgeTypeProcessService.convertToBaseEdgeModelAndPutIntoContext(entityDataModel, metaSavingContext);
        }
    }

    /**
     * Registers the delete model as a vertex model, then lets the type router work out which
     * related vertices must also be removed for this guid and parent; without a guid, nothing is
     * done.
     */
    private void processDelete(EntityDataModel entityDataModel, String belongGuid, MetaSavingContext metaSavingContext) {
        JsonNode guidNode = entityDataModel.getData().get("guid");
        if (guidNode == null) {
            return;
        }
        String guid = guidNode.asText();
        convertToBaseVertexModelAndPutIntoContext(entityDataModel, belongGuid, metaSavingContext);
        TypeProcessContainer.processRemoveVertexList(TypeCodeRouterEnum.getEnumByName(entityDataModel.getTypeCode()), guid, belongGuid, metaSavingContext);
    }

    /**
     * Turns a lineage processing result into context entries: each deleted relation vertex becomes
     * a synthetic delete entry, and updated or deleted edges become edge entries carrying the
     * matching operation. Both lists are iterated directly, so they must be non-null, while the
     * update map is checked for emptiness first.
     */
    @Override
    public void convertRemoveDataPutIntoContext(VertexLineageProcessDTO vertexLineageProcessDTO, MetaSavingContext metaSavingContext) {
        for (BaseRelationVertexDO baseRelationVertexDO : vertexLineageProcessDTO.getDeleteRelationVertexList()) {
            EntityDataModel removeDataModel = TypeProcessUtil.buildRemoveEntityDataModel(baseRelationVertexDO.getTypeCode(), baseRelationVertexDO.getGuid());
            // A null parent guid is passed because these deletions are not children of any entry
            // in the request.
            processDelete(removeDataModel, null, metaSavingContext);
        }

        // 需要更新的边
        if (MapUtils.isNotEmpty(vertexLineageProcessDTO.getUpdateEdgeMap())) {
            for (BaseEdgeDO baseEdgeDO : vertexLineageProcessDTO.getUpdateEdgeMap().values()) {
                EntityDataModel updateDataModel = TypeProcessUtil.buildEdgeEntityDataModel(baseEdgeDO.getTypeCode(), baseEdgeDO.getSrcGuid(),
                        baseEdgeDO.getDstGuid(), baseEdgeDO.getJson(), OperateDmlEnum.UPDATE);
                edgeTypeProcessService.convertToBaseEdgeModelAndPutIntoContext(updateDataModel, metaSavingContext);
            }
        }

        for (BaseEdgeDO baseEdgeDO : vertexLineageProcessDTO.getDeleteEdgeList()) {
            EntityDataModel removeDataModel = TypeProcessUtil.buildEdgeEntityDataModel(baseEdgeDO.getTypeCode(), baseEdgeDO.getSrcGuid(),
                    baseEdgeDO.getDstGuid(), baseEdgeDO.getJson(), OperateDmlEnum.DELETE);
            edgeTypeProcessService.convertToBaseEdgeModelAndPutIntoContext(removeDataModel, metaSavingContext);
        }
    }

    /**
     * Uses plain put semantics, so a later entry with the same guid replaces the earlier one.
     */
    @Override
    public void convertToBaseVertexModelAndPutIntoContext(EntityDataModel entityDataModel, String belongGuid, MetaSavingContext metaSavingContext) {
        convertToBaseVertexModelAndPutIntoContext(entityDataModel, belongGuid, false, metaSavingContext);
    }

    /**
     * @param entityDataModel
     * @param belongGuid
     * @param isPutIfAbsent   放入上下文时是否使用操作 putIfAbsent
     * @param metaSavingContext
     */
    @Override
    public void convertToBaseVertexModelAndPutIntoContext(EntityDataModel entityDataModel, String belongGuid, Boolean isPutIfAbsent, MetaSavingContext metaSavingContext) {

        Map<String, BaseVertexModel> guidBaseVertexModelMap = metaSavingContext.getGuidBaseVertexModelMap();
        Map<String, List<BaseVertexModel>> guidContainModelMap = metaSavingContext.getGuidContainModelMap();
        Map<String, EntityDataModel> guidEntityDataModelMap = metaSavingContext.getGuidEntityDataModelMap();

        // 点构造
        BaseVertexModel baseVertexModel = TypeProcessContainer.convertToVertexModel(TypeCodeRouterEnum.getEnumByName(entityDataModel.getTypeCode()),
                entityDataModel, metaSavingContext.getTenantId(), belongGuid, metaSavingContext);
        // 新增或更新时处理点的所属域边
        if (entityDataModel.getOperateType().equalsIgnoreCase(OperateDmlEnum.UPDATE.name()) ||
                entityDataModel.getOperateType().equalsIgnoreCase(OperateDmlEnum.CREATE.name())) {
            TypeProcessContainer.belongLineageEdge(baseVertexModel, metaSavingContext);
        }

        // With putIfAbsent the first model stored for a guid is kept; otherwise the last one wins:
        // for two entries with guid g1, put keeps the second and putIfAbsent keeps the first.
        if (isPutIfAbsent) {
            guidEntityDataModelMap.putIfAbsent(baseVertexModel.getGuid(), entityDataModel);
            guidBaseVertexModelMap.putIfAbsent(baseVertexModel.getGuid(), baseVertexModel);
        } else {
            guidEntityDataModelMap.put(baseVertexModel.getGuid(), entityDataModel);
            guidBaseVertexModelMap.put(baseVertexModel.getGuid(), baseVertexModel);
        }

        // 把当前节点放入指定list中作为一个contains节点
        if (belongGuid != null && guidBaseVertexModelMap.get(belongGuid) != null) {

            guidContainModelMap.compute(belongGuid, (ign, baseVertexModelList) -> {
                if (CollectionUtils.isEmpty(baseVertexModelList)) {
                    baseVertexModelList = Lists.newArrayList();
                }
                // Each call appends, so a guid processed twice under one parent appears twice in
                // the list.
                baseVertexModelList.add(baseVertexModel);

                return baseVertexModelList;
            });
        }
        // 处理子数据
        processChildTypeCode(metaSavingContext, entityDataModel, baseVertexModel.getGuid());
    }

    /**
     * 子节点处理
     *
     * @param metaSavingContext
     * @param dataModel
     * @param belongGuid
     */
    private void processChildTypeCode(MetaSavingContext metaSavingContext, EntityDataModel dataModel, String belongGuid) {
        Map<String/* field */, String/* childTypeCode */> fieldChildTypeCodeMap = metaSavingContext.getMetaTypeDTO().getChildTypeCodeMap().get(dataModel.getTypeCode());
        if (MapUtils.isEmpty(fieldChildTypeCodeMap)) {
            return;
        }

        fieldChildTypeCodeMap.forEach((field, childTypeCode) -> {
            if (StringUtils.isBlank(childTypeCode)) {
                return;
            }

            JsonNode childDataJson = dataModel.getData().get(field);
            if (childDataJson == null) {
                return;
            }

            // 构建子节点模型List
            List<EntityDataModel> list = Lists.newArrayList();
            // An array gives one child per element; any other non-null value gives a single child;
            // null builder results are dropped.
            if (childDataJson.isArray()) {
                for (JsonNode node : childDataJson) {
                    EntityDataModel childEntityDataModel = TypeProcessUtil.buildEntityDataModel(node, childTypeCode, dataModel);
                    if (childEntityDataModel != null) {
                        list.add(childEntityDataModel);
                    }
                }
            } else {
                EntityDataModel childEntityDataModel = TypeProcessUtil.buildEntityDataModel(childDataJson, childTypeCode, dataModel);
                if (childEntityDataModel != null) {
                    list.add(childEntityDataModel);
                }
            }

            // 子节点点边构建，belongGuid放入子节点模型
            parseContent(list, belongGuid, metaSavingContext);

            // 子节点模型放入对应父节点list中
            putChildModelIntoBelongModel(dataModel, belongGuid, field, metaSavingContext);
        });
    }

    /**
     * 将子节点模型写回父节点数据的对应字段
     *
     * @param dataModel  父节点
     * @param belongGuid 父节点guid
     * @param childCode  子节点字段名
     */
    private void putChildModelIntoBelongModel(EntityDataModel dataModel, String belongGuid, String childCode, MetaSavingContext metaSavingContext) {
        Map<String, List<BaseVertexModel>> guidContainModelMap = metaSavingContext.getGuidContainModelMap();
        List<BaseVertexModel> childVertexModelList = guidContainModelMap.get(belongGuid);
        if (CollectionUtils.isEmpty(childVertexModelList)) {
            return;
        }

        JsonNode jsonNode = dataModel.getData().get(childCode);
        if (jsonNode.isArray()) {
            ArrayNode arrayNode = objectMapper.createArrayNode();
            for (BaseVertexModel baseVertexModel : childVertexModelList) {
                ObjectNode objectNode = objectMapper.convertValue(baseVertexModel, ObjectNode.class);
                removeBaseProperties(objectNode);
                arrayNode.add(objectNode);
            }
            dataModel.getData().set(childCode, arrayNode);
        } else if (jsonNode instanceof ObjectNode) {
            ObjectNode objectNode = objectMapper.convertValue(childVertexModelList.get(0), ObjectNode.class);
            removeBaseProperties(objectNode);
            dataModel.getData().set(childCode, objectNode);
        }
    }

    /**
     * 移除FILTER_FIELD_SET中的基础属性字段
     *
     * @param objectNode
     */
    private void removeBaseProperties(ObjectNode objectNode) {
        Iterator<Map.Entry<String, JsonNode>> fields = objectNode.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> next = fields.next();
            if (GraphConstant.FILTER_FIELD_SET.contains(next.getKey())) {
                fields.remove();
            }
        }
    }

    /**
     * 发送版本变更消息
     *
     * @param metaSavingContext
     */
    private void sendVersionChangeMessage(MetaSavingContext metaSavingContext) {
        if (CollectionUtils.isEmpty(metaSavingContext.getVersionChangeModelList())) {
            return;
        }
        if (!openClassificationTier) {
            return;
        }
        for (VersionChangeModel versionChangeModel : metaSavingContext.getVersionChangeModelList()) {
            String versionChangeModelMessage = JsonObjectUtil.toString(versionChangeModel);
            LogUtils.info(LOGGER, "versionChangeModel {}", versionChangeModelMessage);
            graphMessageProducer.sendMessage("bigmeta-version-change-topic", versionChangeModelMessage);
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        ingestionSavingService = applicationContext.getBean(
                Introspector.decapitalize(this.getClass().getSimpleName()), IngestionSavingService.class);
    }
}
