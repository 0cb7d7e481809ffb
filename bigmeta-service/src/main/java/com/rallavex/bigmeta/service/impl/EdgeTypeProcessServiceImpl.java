/*
 * Turns ingested entity data into graph edges, merges them with edges already stored in the graph,
 * and writes them in batches grouped by type code and DML kind.
 * convertToBaseEdgeModelAndPutIntoContext registers each edge under a key built from type code,
 * source, destination and rank in the shared MetaSavingContext maps, together with placeholder
 * vertices for its endpoints. queryDefaultEdgeList fetches the stored edges for a batch of
 * messages. mergeData then compares each new edge with the stored edge found under the same key
 * and files the result in the context's edgeSavingData. batchEdgeGraphSave writes each filed list.
 * flatFieldSet is filled once at startup and then read on every conversion.
 */
package com.rallavex.bigmeta.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;
import cn.hutool.core.util.StrUtil;

import com.rallavex.aleph.core.binding.AlephWrappers;
import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.aleph.core.nebula.mapper.NModel;
import com.rallavex.aleph.core.session.AlephSessionTemplate;
import com.rallavex.bigmeta.common.util.JsonObjectUtil;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseEdgeDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.DefaultEdgeDO;
import com.rallavex.bigmeta.graphservice.enums.IngestionOperateTypeEnum;
import com.rallavex.bigmeta.graphservice.enums.OperateDmlEnum;
import com.rallavex.bigmeta.graphservice.model.BaseEdgeModel;
import com.rallavex.bigmeta.graphservice.model.DefaultEdgeModel;
import com.rallavex.bigmeta.graphservice.model.EntityDataModel;
import com.rallavex.bigmeta.metalake.enums.EdgeTypeEnum;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;
import com.rallavex.bigmeta.service.EdgeTypeProcessService;
import com.rallavex.bigmeta.service.IngestionSavingService;
import com.rallavex.bigmeta.service.constant.GraphConstant;
import com.rallavex.bigmeta.service.handle.LineageHandle;
import com.rallavex.bigmeta.service.strategy.MetaSavingContext;
import com.rallavex.bigmeta.service.utils.TypeProcessUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class EdgeTypeProcessServiceImpl implements EdgeTypeProcessService {

    private static final Logger LOGGER = LoggerFactory.getLogger(EdgeTypeProcessServiceImpl.class);

    @Resource
    ObjectMapper objectMapper;

    /**
     * 预置实体类中有显示声明的字段，以及 外部使用注解 声明的字段。
     */
    Set<String> flatFieldSet = Sets.newHashSet();

    @Resource
    AlephSessionTemplate alephSessionTemplate;

    @Resource
    LineageHandle lineageHandle;

    @Resource
    IngestionSavingService ingestionSavingService;

    @Value("${bigmeta.graph.relational.save.size}")
    protected int batchSaveSize;

    /**
     * Entry point for one edge: the context must already hold this edge's entity data under its
     * query key, or the private merge only logs and returns.
     */
    @Override
    public void mergeData(DefaultEdgeModel defaultEdgeModel, MetaSavingContext metaSavingContext) {
        mergeGraphEdgeData(defaultEdgeModel, metaSavingContext);
    }

    /**
     * An edge with no stored counterpart always passes; otherwise the ordering check runs on the
     * json of the two edges, and false means the incoming message must not overwrite the stored
     * one.
     */
    private boolean compareMessageTimeOrderValid(DefaultEdgeDO defaultEdgeDO, DefaultEdgeDO oldDefaultEdgeDO) {
        if (oldDefaultEdgeDO == null) {
            return true;
        }
        return TypeProcessUtil.compareMessageTimeOrderValid(defaultEdgeDO.getJson(), oldDefaultEdgeDO.getJson());
    }

    /**
     * 合并边数据
     *
     * @param defaultEdgeModel
     * @param metaSavingContext
     */
    private void mergeGraphEdgeData(DefaultEdgeModel defaultEdgeModel, MetaSavingContext metaSavingContext) {

        // Runs before the staleness check, so it takes effect even for a message that is skipped
        // below.
        lineageHandle.lineageVertexExistsCheck(defaultEdgeModel, metaSavingContext);

        DefaultEdgeDO defaultEdgeDO = convertModelToGraphDO(defaultEdgeModel);
        // Looked up by the query key set in convertToBaseEdgeModelAndPutIntoContext; null means no
        // stored edge is known under that key and the edge is treated as new.
        DefaultEdgeDO oldDefaultEdgeDO = metaSavingContext.getGuidOldGraphEdgeMap().get(defaultEdgeModel.getQueryKeyEncryption());
        if (!compareMessageTimeOrderValid(defaultEdgeDO, oldDefaultEdgeDO)) {
            LogUtils.warn(LOGGER, "edge message is older than stored edge, skipped, key:{} ", defaultEdgeModel.getQueryKeyEncryption());
            return;
        }

        // The entity data model is found under the same key; if it is absent, the private
        // mergeData logs the edge and adds nothing.
        mergeData(metaSavingContext.getGuidEntityDataModelMap().get(defaultEdgeModel.getQueryKeyEncryption()), defaultEdgeDO, oldDefaultEdgeDO, metaSavingContext);
    }

    /**
     * Fetches stored edges by their source, destination and rank, using the type code in
     * underscore case as the label, at most BATCH_QUERY_MAX_SIZE keys per fetch. For example, a
     * list 2.5 times that limit gives three fetches: two full ones and one half-size one.
     */
    @Override
    public List<DefaultEdgeDO> queryDefaultEdgeList(Long tenantId, String typeCode, List<DefaultEdgeModel> msgDataList) {
        List<DefaultEdgeDO> resultList = Lists.newArrayList();
        if (CollectionUtils.isEmpty(msgDataList)) {
            return resultList;
        }
        if (msgDataList.size() <= GraphConstant.BATCH_QUERY_MAX_SIZE) {
            NModel.E<Serializable, String, String>[] modelArray = buildQueryArray(msgDataList);
            List<DefaultEdgeDO> defaultEdgeList = alephSessionTemplate.selectList(AlephWrappers.fetchE(StrUtil.toUnderlineCase(typeCode),
                    (Model.E[]) modelArray).render(), DefaultEdgeDO.class);
            if (CollectionUtils.isNotEmpty(defaultEdgeList)) {
                resultList.addAll(defaultEdgeList);
            }
        } else {
            List<List<DefaultEdgeModel>> partition = Lists.partition(msgDataList, GraphConstant.BATCH_QUERY_MAX_SIZE);
            for (List<DefaultEdgeModel> defaultEdgeModels : partition) {
                NModel.E<Serializable, String, String>[] modelArray = buildQueryArray(defaultEdgeModels);
                List<DefaultEdgeDO> defaultEdgeList = alephSessionTemplate.selectList(AlephWrappers.fetchE(StrUtil.toUnderlineCase(typeCode),
                        (Model.E[]) modelArray).render(), DefaultEdgeDO.class);
                if (CollectionUtils.isNotEmpty(defaultEdgeList)) {
                    resultList.addAll(defaultEdgeList);
                }
            }
        }
        if (CollectionUtils.isEmpty(resultList)) {
            return resultList;
        }
        // Rebuilds each fetched edge's json from its property map, so stored edges carry json in
        // the same form as incoming edges and can be compared and merged with them; null entries
        // and edges with no properties keep their json unchanged.
        for (DefaultEdgeDO defaultEdgeDO : resultList) {
            if (defaultEdgeDO == null || MapUtils.isEmpty(defaultEdgeDO.props())) {
                continue;
            }
            defaultEdgeDO.setJson(TypeProcessUtil.processPropsToJson(defaultEdgeDO.props()));
        }
        return resultList;
    }

    /**
     * Builds one fetch key per message in input order, so the array is exactly as long as the
     * list.
     */
    private NModel.E<Serializable, String, String>[] buildQueryArray(List<DefaultEdgeModel> msgDataList) {
        NModel.E<Serializable, String, String>[] modelArray = new NModel.E[msgDataList.size()];
        for (int i = 0; i < msgDataList.size(); i++) {
            DefaultEdgeModel defaultEdgeModel = msgDataList.get(i);
            modelArray[i] = DefaultEdgeDO.of(defaultEdgeModel.getSrcGuid(), defaultEdgeModel.getDstGuid(), defaultEdgeModel.getRank());
        }
        return modelArray;
    }

    @Override
    public void convertToBaseEdgeModelAndPutIntoContext(EntityDataModel entityDataModel,
                                                        MetaSavingContext metaSavingContext) {
        Map<String, DefaultEdgeModel> guidBaseEdgeModelMap = metaSavingContext.getGuidBaseEdgeModelMap();
        Map<String, EntityDataModel> guidEntityDataModelMap = metaSavingContext.getGuidEntityDataModelMap();

        DefaultEdgeModel defaultEdgeModel = convertToEdgeModel(entityDataModel);
        // Two messages with the same type code, source, destination and rank get the same key, so
        // the later one replaces the earlier one in both context maps.
        String edgeUniqueKey = TypeProcessUtil.buildEdgeKey(entityDataModel.getTypeCode(), defaultEdgeModel.getSrcGuid(),
                defaultEdgeModel.getDstGuid(), defaultEdgeModel.getRank());

        // 边关系插入使用
        defaultEdgeModel.setQueryKeyEncryption(edgeUniqueKey);
        //存储实体原始数据
        guidEntityDataModelMap.put(edgeUniqueKey, entityDataModel);
        // 存储边数据
        guidBaseEdgeModelMap.put(edgeUniqueKey, defaultEdgeModel);

        // Endpoint vertices are registered with OperateDmlEnum.NONE under the source and
        // destination type codes of the edge's meta type. A missing type code only logs a warning,
        // and the edge itself stays registered.
        MetaTypeModel metaType = metaSavingContext.getMetaTypeDTO().getMetaType(entityDataModel.getTypeCode(), entityDataModel.getErType());
        if (metaType.getSrcTypeCode() != null) {
            EntityDataModel srcEntityDataModel = TypeProcessUtil.buildEntityDataModel(metaType.getSrcTypeCode(), defaultEdgeModel.getSrcGuid(),
                    OperateDmlEnum.NONE, false);
            ingestionSavingService.convertToBaseVertexModelAndPutIntoContext(srcEntityDataModel, null, true, metaSavingContext);
        } else {
            LogUtils.warn(LOGGER, "edge type code :{} not define src type code ", entityDataModel.getTypeCode());
        }

        if (metaType.getDstTypeCode() != null) {
            EntityDataModel dstEntityDataModel = TypeProcessUtil.buildEntityDataModel(metaType.getDstTypeCode(), defaultEdgeModel.getDstGuid(), OperateDmlEnum.NONE, false);
            ingestionSavingService.convertToBaseVertexModelAndPutIntoContext(dstEntityDataModel, null, true, metaSavingContext);
        } else {
            LogUtils.warn(LOGGER, "edge type code :{} not define dst type code ", entityDataModel.getTypeCode());
        }
    }

    /**
     * 数据结构整理
     * json ObjectNode: json 中非预定义字段
     *
     * @param dataModel
     * @return
     */
    public DefaultEdgeModel convertToEdgeModel(EntityDataModel dataModel) {
        // Fields declared on the model class are bound to the model, while the json node keeps
        // only the fields outside flatFieldSet. Declared values therefore live on the model and
        // all other data lives in json.
        DefaultEdgeModel defaultEdgeModel = objectMapper.convertValue(dataModel.getData(), getEdgeModelClazz());
        ObjectNode objectNode = TypeProcessUtil.parseToObjectNodeAndFilterExternalFields(dataModel.getData(), flatFieldSet);
        // The rank is part of the edge key and of the fetch key, so defaulting it here keeps an
        // edge sent without a rank matching the same stored edge every time.
        if (defaultEdgeModel.getRank() == null) {
            defaultEdgeModel.setRank(GraphConstant.DEFAULT_RANK_VALUE);
        }
        defaultEdgeModel.setTypeCode(dataModel.getTypeCode());
        defaultEdgeModel.setJson(objectNode);
        return defaultEdgeModel;
    }

    /**
     * Source and destination guids are written both to the guid fields and to the graph src and
     * dst fields. Rank, json and type code come straight from the model.
     */
    public DefaultEdgeDO convertModelToGraphDO(BaseEdgeModel baseEdgeModel) {
        DefaultEdgeDO defaultEdgeDO = new DefaultEdgeDO();
        defaultEdgeDO.setSrcGuid(baseEdgeModel.getSrcGuid());
        defaultEdgeDO.setSrc(baseEdgeModel.getSrcGuid());
        defaultEdgeDO.setDstGuid(baseEdgeModel.getDstGuid());
        defaultEdgeDO.setDst(baseEdgeModel.getDstGuid());
        defaultEdgeDO.setRank(baseEdgeModel.getRank());
        defaultEdgeDO.setJson(baseEdgeModel.getJson());
        defaultEdgeDO.setTypeCode(baseEdgeModel.getTypeCode());
        return defaultEdgeDO;
    }

    /**
     * 基于 边关系操作类型：create、update、delete ，判断边关系的增量数据，保存到 即将进入数据库保存的 数据map中。
     * 1.create：使用传入的新增字段情况，和 图库中边关系数据的json进行合并，后进入map表；
     * 注：首次新增，则oldDefaultEdgeDO为null，直接将数据放入map表；重复新增，则按照上述进行json合并。
     * 2.update：同理，使用传入的更新字段情况，和 图库中边关系数据的json进行合并，后进入map表；
     * 注：图库中不存在，则oldDefaultEdgeDO为null，直接将数据放入map表；已存在，则按照上述进行json合并。
     * 3.delete：无合并，图库中已存在时加入map表
     *
     * @param dataModel         当前点边关系实体信息数据
     * @param defaultEdgeDO     json解析后的当前边关系的实体数据，和 当前点边关系实体信息数据 被解析成的json中的数据 一致，无其他属性
     * @param oldDefaultEdgeDO  图库查询的 当前边关系的 图库中已保存的实体数据
     * @param metaSavingContext 边关系保存所需数据上下文对象
     */
    private void mergeData(EntityDataModel dataModel, DefaultEdgeDO defaultEdgeDO, DefaultEdgeDO oldDefaultEdgeDO,
                           MetaSavingContext metaSavingContext) {
        // Without the original entity data the operate type is unknown, so nothing is filed for
        // this edge.
        if (dataModel == null) {
            LogUtils.warn(LOGGER, "dataModel is null , defaultEdgeDO:{} ", JsonObjectUtil.toString(defaultEdgeDO));
            return;
        }

        Map<String, Map<OperateDmlEnum, List<BaseEdgeDO>>> edgeSavingData = metaSavingContext.getEdgeSavingData();
        // One bucket per edge type code, created on first use; batchEdgeGraphSave later writes
        // each bucket under that type code.
        Map<OperateDmlEnum, List<BaseEdgeDO>> operateDmlEnumListMap = edgeSavingData.computeIfAbsent(dataModel.getTypeCode(), k -> Maps.newHashMap());
        // The operate type is compared in upper case, so any letter case matches. Create and
        // update take the same merge path, and any other value files nothing.
        if (IngestionOperateTypeEnum.UPDATE.name().equals(dataModel.getOperateType().toUpperCase()) || IngestionOperateTypeEnum.CREATE.name().equals(dataModel.getOperateType().toUpperCase())) {
            processDataComplete(dataModel.getIsCompleteData(), defaultEdgeDO, oldDefaultEdgeDO, operateDmlEnumListMap,
                    metaSavingContext);
            //delete
        } else if (IngestionOperateTypeEnum.DELETE.name().equals(dataModel.getOperateType().toUpperCase())) {
            // A delete is filed only when the edge exists in the graph, and the incoming edge
            // object is what gets filed.
            if (oldDefaultEdgeDO != null) {
                TypeProcessUtil.addToGraphEdgeSavingMap(defaultEdgeDO, operateDmlEnumListMap, OperateDmlEnum.DELETE);
            }
        }
    }

    /**
     * 根据是否为全量更新的情况，处理需要新增、更新、删除的数据，之后放入即将保存到数据库中的数据map中
     *
     * @param isCompleteData          是否为全量更新
     * @param baseEdgeDO              当前传入的边关系数据
     * @param oldDefaultEdgeDO        当前边关系存在于 图库中的边关系数据
     * @param operateDmlEnumListMap   保存边关系数据的map表，根据 OperateDmlEnum 区分
     * @param metaSavingContext       保存数据上下文对象
     */
    private void processDataComplete(Boolean isCompleteData, BaseEdgeDO baseEdgeDO, BaseEdgeDO oldDefaultEdgeDO,
                                     Map<OperateDmlEnum, List<BaseEdgeDO>> operateDmlEnumListMap, MetaSavingContext metaSavingContext) {
        // When called from mergeData in this class, baseEdgeDO is always a newly built object and
        // never null, so only the update branch (stored edge found) or the insert branch (no
        // stored edge) runs from there.
        boolean existsNew = baseEdgeDO != null;
        boolean existsOld = oldDefaultEdgeDO != null;
        if (existsNew && existsOld) {
            // update
            OperateDmlEnum operateDmlEnum = OperateDmlEnum.UPDATE;
            // For complete data, every property of the incoming edge, including nulls and json,
            // overwrites the stored edge. For partial data, only non-null properties are copied,
            // and json is merged field by field below, so stored json fields that are missing from
            // the message survive.
            if (isCompleteData) {
                BeanUtil.copyProperties(baseEdgeDO, oldDefaultEdgeDO);
            } else {
                BeanUtil.copyProperties(baseEdgeDO, oldDefaultEdgeDO, CopyOptions.create().setIgnoreNullValue(true)
                        .setIgnoreProperties("json").setIgnoreError(true));
                // The stored edge may have no json when it had no properties, and the field copy
                // below needs a target node.
                if (oldDefaultEdgeDO.getJson() == null) {
                    oldDefaultEdgeDO.setJson(objectMapper.createObjectNode());
                }
                // 特殊处理大字段，sql血缘
                if (EdgeTypeEnum.sqlIdEffectEdge(baseEdgeDO.getTypeCode())) {
                    TypeProcessUtil.objectNodeValueCopy(baseEdgeDO.getJson(), oldDefaultEdgeDO.getJson(), Sets.newHashSet("sqlGuids"));
                    lineageHandle.mergeEdgeSqlIds(metaSavingContext.getLineageContextDTO(), baseEdgeDO, oldDefaultEdgeDO);
                } else {
                    TypeProcessUtil.objectNodeValueCopy(baseEdgeDO.getJson(), oldDefaultEdgeDO.getJson());
                }
            }
            // The merged json is flattened into the stored edge's properties, and the stored edge,
            // not the incoming one, is what gets saved.
            Map<String, Object> props = TypeProcessUtil.putJsonValueIntoPropsMap(oldDefaultEdgeDO.getJson());
            oldDefaultEdgeDO.putAll(props);
            TypeProcessUtil.addToGraphEdgeSavingMap(oldDefaultEdgeDO, operateDmlEnumListMap, operateDmlEnum);
        } else if (!existsNew && existsOld) {
            // delete
            OperateDmlEnum operateDmlEnum = OperateDmlEnum.DELETE;
            // Without a new edge, the stored edge is deleted only under complete-data semantics;
            // partial data leaves it in place.
            if (isCompleteData) {
                TypeProcessUtil.addToGraphEdgeSavingMap(oldDefaultEdgeDO, operateDmlEnumListMap, operateDmlEnum);
            }
        } else {
            // insert
            OperateDmlEnum operateDmlEnum = OperateDmlEnum.CREATE;
            // A new edge's json becomes its graph properties before it is filed for creation.
            Map<String, Object> props = TypeProcessUtil.putJsonValueIntoPropsMap(baseEdgeDO.getJson());
            baseEdgeDO.putAll(props);
            TypeProcessUtil.addToGraphEdgeSavingMap(baseEdgeDO, operateDmlEnumListMap, operateDmlEnum);
        }
    }

    /**
     * 按类型，进行批量数据操作
     *
     * @param typeCode
     * @param operateMap
     */
    @Override
    public void batchEdgeGraphSave(String typeCode, Map<OperateDmlEnum, List<BaseEdgeDO>> operateMap) {
        // Each DML bucket is written and timed separately. Create and update both go through the
        // same save call, so an update writes the whole merged edge. Any other DML kind is only
        // logged.
        operateMap.forEach((operateDmlEnum, defaultEdgeDOList) -> {
            long startTime = System.currentTimeMillis();
            switch (operateDmlEnum) {
                case UPDATE:
                case CREATE:
                    batchEdgeGraphInsert(typeCode, defaultEdgeDOList);
                    break;
                case DELETE:
                    batchEdgeGraphDelete(typeCode, defaultEdgeDOList);
                    break;
                default:
                    break;
            }
            LogUtils.info(LOGGER, "batch save graph edge cost:{}ms, typeCode:{}, operateDmlEnum:{}, listSize:{} ",
                    System.currentTimeMillis() - startTime, typeCode, operateDmlEnum.name(), defaultEdgeDOList.size());
        });
    }

    /**
     * Lists smaller than BATCH_DELETE_MAX_SIZE go out in one call. A list of exactly that size
     * takes the partition path and still yields one chunk.
     */
    private void batchEdgeGraphDelete(String typeCode, List<? extends BaseEdgeDO> defaultEdgeDOList) {
        if (CollectionUtils.isEmpty(defaultEdgeDOList)) {
            return;
        }
        String label = StrUtil.toUnderlineCase(typeCode);
        if (defaultEdgeDOList.size() < GraphConstant.BATCH_DELETE_MAX_SIZE) {
            alephSessionTemplate.delete(AlephWrappers.deleteE(label, defaultEdgeDOList));
        } else {
            List<? extends List<? extends BaseEdgeDO>> partition = Lists.partition(defaultEdgeDOList, GraphConstant.BATCH_DELETE_MAX_SIZE);
            for (List<? extends BaseEdgeDO> baseEdgeList : partition) {
                alephSessionTemplate.delete(AlephWrappers.deleteE(label, baseEdgeList));
            }
        }
    }

    /**
     * 按类型，进行批量数据插入操作
     *
     * @param typeCode
     * @param baseEdgeDOList
     */
    public void batchEdgeGraphInsert(String typeCode, List<? extends BaseEdgeDO> baseEdgeDOList) {
        if (CollectionUtils.isEmpty(baseEdgeDOList)) {
            return;
        }
        // Every list is partitioned by BATCH_UPDATE_MAX_SIZE, so a list below the limit is written
        // in one chunk.
        List<? extends List<? extends BaseEdgeDO>> partition = Lists.partition(baseEdgeDOList, GraphConstant.BATCH_UPDATE_MAX_SIZE);
        for (List<? extends BaseEdgeDO> list : partition) {
            alephSessionTemplate.save(AlephWrappers.saveE(StrUtil.toUnderlineCase(typeCode), list));
        }
    }

    /**
     * 解析预设字段
     */
    @PostConstruct
    public void init() {
        // Fills flatFieldSet from EDGE_FILTER_FIELD_SET and the fields of the edge model class. It
        // runs after injection and before any conversion, because convertToEdgeModel relies on the
        // set to decide which data goes into json.
        TypeProcessUtil.parseClassFieldSet(GraphConstant.EDGE_FILTER_FIELD_SET, getEdgeModelClazz(), flatFieldSet);
    }

    /**
     * Both the json conversion in convertToEdgeModel and the field set built in init use this
     * class, so changing it changes both together.
     */
    Class<DefaultEdgeModel> getEdgeModelClazz() {
        return DefaultEdgeModel.class;
    }
}
