/*
 * Works out which lineage graph data must be removed or rewritten when a table, column, task or
 * SQL tag is deleted, or when a SQL overwrites its output table, and it also supports lineage
 * ingestion. The deletion entry points find the SQL vertices linked to the deleted item through
 * one-hop graph queries. They load those SQLs' relation records and pass each one to
 * sqlTagDeleteOperateLineage, which collects vertices to delete, edges to delete and edges to
 * update in one shared VertexLineageProcessDTO. The ingestion helpers record the current SQL in
 * the saving context, merge it into edge sqlGuids lists, reject edges whose endpoints are unknown
 * and back-fill a table from its earlier version.
 */
package com.rallavex.bigmeta.service.handle;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.LakeErrorCode;
import com.rallavex.bigmeta.common.util.GuidUtils;
import com.rallavex.bigmeta.common.util.JsonObjectUtil;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseEdgeDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseRelationVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDefaultDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTableDO;
import com.rallavex.bigmeta.graphservice.enums.DirectionEnum;
import com.rallavex.bigmeta.graphservice.enums.IngestionOperateTypeEnum;
import com.rallavex.bigmeta.graphservice.model.BaseVertexModel;
import com.rallavex.bigmeta.graphservice.model.DefaultEdgeModel;
import com.rallavex.bigmeta.graphservice.model.EntityDataModel;
import com.rallavex.bigmeta.metalake.enums.EdgeTypeEnum;
import com.rallavex.bigmeta.metalake.enums.TagTypeEnum;
import com.rallavex.bigmeta.service.EntityColumnService;
import com.rallavex.bigmeta.service.EntityTableService;
import com.rallavex.bigmeta.service.GraphQueryService;
import com.rallavex.bigmeta.service.IngestionSavingService;
import com.rallavex.bigmeta.service.dto.LineageContextDTO;
import com.rallavex.bigmeta.service.dto.VertexLineageProcessDTO;
import com.rallavex.bigmeta.service.req.DirectEdgeType;
import com.rallavex.bigmeta.service.req.EntityTableRequest;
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

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * The only fields are injected services, so this bean holds no per-call state of its own; results
 * travel in the VertexLineageProcessDTO or MetaSavingContext that is passed between methods.
 */
@Component
public class LineageHandle {

    private static final Logger LOGGER = LoggerFactory.getLogger(LineageHandle.class);

    @Resource
    GraphQueryService graphQueryService;
    @Resource
    IngestionSavingService ingestionSavingService;
    /**
     * Builds fresh sqlGuids arrays in mergeEdgeSqlIds and turns a loaded table record into an
     * ObjectNode in processOldTableGuid.
     */
    @Resource
    ObjectMapper objectMapper;
    @Resource
    EntityTableService entityTableService;
    @Resource
    EntityColumnService entityColumnService;

    /**
     * 处理 insert overwrite 的血缘数据，查询写入输出表的sql并删除其血缘
     */
    public VertexLineageProcessDTO isOverwriteOperateLineage(Long tenantId, String outputTableGuid) {
        LogUtils.info(LOGGER, "isOverwriteOperateLineage start, outputTableGuid:{} ", outputTableGuid);
        long startTime = System.currentTimeMillis();
        VertexLineageProcessDTO vertexLineageProcessDTO = new VertexLineageProcessDTO();
        // A null table GUID returns an empty DTO without querying the graph.
        if (outputTableGuid == null) {
            return vertexLineageProcessDTO;
        }
        // Only the SQL vertices that write into the table are looked up, one hop back along
        // SQL_OUTPUT_TABLE; SQLs that only read the table are not touched.
        List<BaseVertexDO> inputSqlList = graphQueryService.queryVertexList(outputTableGuid, 1,
                DirectionEnum.INPUT, Collections.singletonList(EdgeTypeEnum.SQL_OUTPUT_TABLE.getCode()));
        if (CollectionUtils.isNotEmpty(inputSqlList)) {
            deleteSqlList(tenantId, vertexLineageProcessDTO, inputSqlList);
        }
        LogUtils.info(LOGGER, "isOverwriteOperateLineage end cost:{}", System.currentTimeMillis() - startTime);
        return vertexLineageProcessDTO;
    }

    /**
     * 字段级删除策略
     *
     * @param tenantId
     * @param columnGuid
     */
    public VertexLineageProcessDTO columnTagDeleteOperateLineage(Long tenantId, String columnGuid) {
        // Column deletion reaches SQLs in two hops. The first hop goes from the column to process
        // vertices: those it feeds, through outgoing COLUMN_INPUT_PROCESS, and those that produce
        // it, through incoming PROCESS_OUTPUT_COLUMN. The second hop goes from those processes to
        // the SQLs that contain them, through incoming SQL_CONTAIN_PROCESS.
        LogUtils.info(LOGGER, "columnTagDeleteOperateLineage start, columnGuid:{} ", columnGuid);
        long startTime = System.currentTimeMillis();
        VertexLineageProcessDTO vertexLineageProcessDTO = new VertexLineageProcessDTO();
        List<BaseVertexDO> allProcessList = Lists.newArrayList();
        // 查询列的出边 存在口径
        List<BaseVertexDO> outputCaliberList = graphQueryService.queryVertexList(columnGuid, 1,
                DirectionEnum.OUTPUT, Collections.singletonList(EdgeTypeEnum.COLUMN_INPUT_PROCESS.getCode()));
        if (CollectionUtils.isNotEmpty(outputCaliberList)) {
            allProcessList.addAll(outputCaliberList);
        }
        // 查询列的入边 输出口径
        List<BaseVertexDO> inputCaliberList = graphQueryService.queryVertexList(columnGuid, 1,
                DirectionEnum.INPUT, Collections.singletonList(EdgeTypeEnum.PROCESS_OUTPUT_COLUMN.getCode()));
        if (CollectionUtils.isNotEmpty(inputCaliberList)) {
            allProcessList.addAll(inputCaliberList);
        }
        // The SQL query is skipped when the column has no process on either side. A process found
        // from both sides appears twice in processGuidList; duplicate SQLs are collapsed when
        // deleteSqlList turns them into a GUID set.
        if (CollectionUtils.isNotEmpty(allProcessList)) {
            List<String> processGuidList = allProcessList.stream().map(BaseVertexDO::getGuid).collect(Collectors.toList());
            List<BaseVertexDO> sqlList = graphQueryService.queryVertexList(processGuidList, 1,
                    DirectionEnum.INPUT, Collections.singletonList(EdgeTypeEnum.SQL_CONTAIN_PROCESS.getCode()));
            deleteSqlList(tenantId, vertexLineageProcessDTO, sqlList);
        }
        LogUtils.info(LOGGER, "columnTagDeleteOperateLineage end cost:{}", System.currentTimeMillis() - startTime);
        return vertexLineageProcessDTO;
    }

    /**
     * Turns the vertex list into a GUID set, so a SQL reached through several paths is handled
     * once; null or empty input changes nothing.
     */
    private void deleteSqlList(Long tenantId, VertexLineageProcessDTO vertexLineageProcessDTO, List<BaseVertexDO> sqlList) {
        if (CollectionUtils.isEmpty(sqlList)) {
            return;
        }
        Set<String> sqlGuidSet = sqlList.stream().map(BaseVertexDO::getGuid).collect(Collectors.toSet());
        deleteSqlList(tenantId, vertexLineageProcessDTO, sqlGuidSet);
    }

    /**
     * Loads the SQL relation records for the GUIDs and queues each record for deletion. It then
     * runs sqlTagDeleteOperateLineage on each record with the same DTO, so edge edits made for
     * earlier SQLs are visible to later ones. GUIDs with no stored record contribute nothing.
     */
    private void deleteSqlList(Long tenantId, VertexLineageProcessDTO vertexLineageProcessDTO, Set<String> sqlGuidSet) {
        if (CollectionUtils.isEmpty(sqlGuidSet)) {
            return;
        }
        List<? extends BaseRelationVertexDO> sqlTagList = TypeProcessContainer.queryBaseRelationDOList(tenantId, TagTypeEnum.SQL.getCode(), sqlGuidSet);
        if (CollectionUtils.isNotEmpty(sqlTagList)) {
            vertexLineageProcessDTO.getDeleteRelationVertexList().addAll(sqlTagList);
            for (BaseRelationVertexDO baseRelationVertexDO : sqlTagList) {
                sqlTagDeleteOperateLineage(baseRelationVertexDO, vertexLineageProcessDTO);
            }
        }
    }

    public VertexLineageProcessDTO tableTagDeleteOperateLineage(Long tenantId, String tableGuid) {
        // Covers both roles of the table in one DTO: SQLs that read it, found through outgoing
        // direct or indirect input edges, and SQLs that write it, found through incoming
        // SQL_OUTPUT_TABLE.
        LogUtils.info(LOGGER, "tableTagDeleteOperateLineage start, tableGuid:{} ", tableGuid);
        long startTime = System.currentTimeMillis();
        VertexLineageProcessDTO vertexLineageProcessDTO = new VertexLineageProcessDTO();
        //当前表作为输入
        List<BaseVertexDO> outputSqlList = graphQueryService.queryVertexList(tableGuid, 1,
                DirectionEnum.OUTPUT, Lists.newArrayList(EdgeTypeEnum.TABLE_DIRECT_INPUT_SQL.getCode(), EdgeTypeEnum.TABLE_INDIRECT_INPUT_SQL.getCode()));
        deleteSqlList(tenantId, vertexLineageProcessDTO, outputSqlList);
        //输出
        List<BaseVertexDO> inputSqlList = graphQueryService.queryVertexList(tableGuid, 1,
                DirectionEnum.INPUT, Collections.singletonList(EdgeTypeEnum.SQL_OUTPUT_TABLE.getCode()));
        deleteSqlList(tenantId, vertexLineageProcessDTO, inputSqlList);
        LogUtils.info(LOGGER, "tableTagDeleteOperateLineage end cost:{}", System.currentTimeMillis() - startTime);
        return vertexLineageProcessDTO;
    }

    public VertexLineageProcessDTO taskTagDeleteOperateLineage(Long tenantId, String taskGuid) {
        LogUtils.info(LOGGER, "taskTagDeleteOperateLineage start, taskGuid:{} ", taskGuid);
        long startTime = System.currentTimeMillis();
        VertexLineageProcessDTO vertexLineageProcessDTO = new VertexLineageProcessDTO();
        // A blank task GUID returns an empty DTO, and so does a task with no stored relation
        // record or no JSON on that record.
        if (StringUtils.isBlank(taskGuid)) {
            return vertexLineageProcessDTO;
        }
        BaseRelationVertexDO baseRelationVertexDO = TypeProcessContainer.queryOldBaseRelationDO(tenantId, TagTypeEnum.TASK.getCode(), taskGuid);
        if (baseRelationVertexDO == null || baseRelationVertexDO.getJson() == null) {
            LogUtils.info(LOGGER, "taskTagDeleteOperateLineage end cost:{}", System.currentTimeMillis() - startTime);
            return vertexLineageProcessDTO;
        }
        // The task record's JSON lists temporary table GUIDs under tempTableGuids. Each one is
        // queued as a bare EntityTableDO that carries only a guid and the TABLE type code.
        Set<String> guidSet = TypeProcessUtil.getGuidSet(baseRelationVertexDO.getJson(), "tempTableGuids");
        for (String guid : guidSet) {
            EntityTableDO entityTableDO = new EntityTableDO();
            entityTableDO.setGuid(guid);
            entityTableDO.setTypeCode(TagTypeEnum.TABLE.getCode());
            vertexLineageProcessDTO.getDeleteRelationVertexList().add(entityTableDO);
        }
        // The SQL GUIDs come straight from the task's sqlGuids field rather than from a graph
        // query, and then take the same path as the other entry points.
        Set<String> sqlGuidSet = TypeProcessUtil.getGuidSet(baseRelationVertexDO.getJson(), "sqlGuids");
        deleteSqlList(tenantId, vertexLineageProcessDTO, sqlGuidSet);
        LogUtils.info(LOGGER, "taskTagDeleteOperateLineage end cost:{}", System.currentTimeMillis() - startTime);
        return vertexLineageProcessDTO;
    }

    public void sqlTagDeleteOperateLineage(BaseRelationVertexDO sqlRelationVertex, VertexLineageProcessDTO vertexLineageProcessDTO) {
        // Changes the given DTO in place. It queues the SQL's process, operator and virtual-column
        // vertices for deletion, then removes this SQL's GUID from the sqlGuids of the direct
        // lineage edges that lead into its output table. An edge is deleted once no SQL references
        // it; otherwise it is queued for update.
        String sqlGuid = sqlRelationVertex.getGuid();
        LogUtils.info(LOGGER, "sqlTagDeleteOperateLineage start, sqlGuid:{}", sqlGuid);
        long startTime = System.currentTimeMillis();
        // These are the DTO's own collections, so every add and remove below acts directly on the
        // caller's result.
        List<BaseRelationVertexDO> deleteRelationVertexList = vertexLineageProcessDTO.getDeleteRelationVertexList();
        List<BaseEdgeDO> deleteEdgeList = vertexLineageProcessDTO.getDeleteEdgeList();
        Map<String, BaseEdgeDO> updateEdgeMap = vertexLineageProcessDTO.getUpdateEdgeMap();
        if (StringUtils.isBlank(sqlGuid)) {
            LogUtils.info(LOGGER, "sqlTagDeleteOperateLineage end, sqlGuid:{}, cost: {}", sqlGuid, System.currentTimeMillis() - startTime);
            return;
        }
        // The child vertex GUIDs are read from lists in the SQL record's JSON, not from the graph.
        // Each becomes a bare EntityDefaultDO with only a guid and a type code: PROCESS here, then
        // OPERATOR and VIRTUAL_COLUMN below.
        Set<String> processGuidSet = TypeProcessUtil.getGuidSet(sqlRelationVertex.getJson(), "processGuids");
        for (String processGuid : processGuidSet) {
            BaseRelationVertexDO baseRelationVertexDO = new EntityDefaultDO();
            baseRelationVertexDO.setGuid(processGuid);
            baseRelationVertexDO.setTypeCode(TagTypeEnum.PROCESS.getCode());
            deleteRelationVertexList.add(baseRelationVertexDO);
        }
        Set<String> operatorGuidSet = TypeProcessUtil.getGuidSet(sqlRelationVertex.getJson(), "operatorGuids");
        for (String operatorGuid : operatorGuidSet) {
            BaseRelationVertexDO baseRelationVertexDO = new EntityDefaultDO();
            baseRelationVertexDO.setGuid(operatorGuid);
            baseRelationVertexDO.setTypeCode(TagTypeEnum.OPERATOR.getCode());
            deleteRelationVertexList.add(baseRelationVertexDO);
        }
        Set<String> virtualColumnGuidSet = TypeProcessUtil.getGuidSet(sqlRelationVertex.getJson(), "virtualColumnGuids");
        for (String virtualColumnGuid : virtualColumnGuidSet) {
            BaseRelationVertexDO baseRelationVertexDO = new EntityDefaultDO();
            baseRelationVertexDO.setGuid(virtualColumnGuid);
            baseRelationVertexDO.setTypeCode(TagTypeEnum.VIRTUAL_COLUMN.getCode());
            deleteRelationVertexList.add(baseRelationVertexDO);
        }

        // 找sql的输出表
        List<BaseVertexDO> tableList = graphQueryService.queryVertexList(sqlGuid, 1,
                DirectionEnum.OUTPUT, Collections.singletonList(EdgeTypeEnum.SQL_OUTPUT_TABLE.getCode()));
        // A SQL without an output table has no direct lineage to adjust, so only its child
        // vertices are queued.
        if (CollectionUtils.isEmpty(tableList)) {
            LogUtils.info(LOGGER, "sqlTagDeleteOperateLineage end, sqlGuid:{}, cost: {}", sqlGuid, System.currentTimeMillis() - startTime);
            return;
        }

        LogUtils.info(LOGGER, "sqlTagDeleteOperateLineage query dstTableGuid, sqlGuid:{}, tableGuid:{}", sqlGuid, JSON.toJSONString(tableList));
        // Only the first output table returned is used.
        String dstTableGuid = tableList.get(0).getGuid();
        List<BaseEdgeDO> directionLineageEdgeList;
        // The first SQL that touches a table loads the table's lineage edges from the graph. Later
        // SQLs in the same DTO reuse the edge objects kept in tableGuidUpdateList, which already
        // carry the earlier sqlGuids removals; a fresh query would return the stored, unedited
        // lists. If the table was seen but none of its edges survived as updates, there is nothing
        // left to edit.
        if (!vertexLineageProcessDTO.getProcessedTableGuidSet().contains(dstTableGuid)) {
            // 查表级的直线血缘 包括表字段级血缘
            directionLineageEdgeList = queryTableDirectionLineageEdgeList(Lists.newArrayList(dstTableGuid));
        } else {
            // 直接从tableGuidUpdateList中取出该表的边
            directionLineageEdgeList = vertexLineageProcessDTO.getTableGuidUpdateList().get(dstTableGuid);
            if (CollectionUtils.isEmpty(directionLineageEdgeList)) {
                LogUtils.info(LOGGER, "sqlTagDeleteOperateLineage end, sqlGuid:{}, cost: {}", sqlGuid, System.currentTimeMillis() - startTime);
                return;
            }
        }
        for (BaseEdgeDO baseEdgeDO : directionLineageEdgeList) {
            // sqlGuids is stored as the text of a JSON array, for example "[\"s1\",\"s2\"]"; edges
            // where the field is missing or not text are left untouched.
            JsonNode jsonNode = baseEdgeDO.getJson().get("sqlGuids");
            if (jsonNode == null || !jsonNode.isTextual()) {
                continue;
            }
            JsonNode oldJsonNodeSqlIds = baseEdgeDO.getJson().get("sqlGuids");
            if (oldJsonNodeSqlIds == null || !oldJsonNodeSqlIds.isTextual()) {
                deleteEdgeList.add(baseEdgeDO);
                continue;
            }
            // Worked case for sqlGuid s1: "[\"s1\",\"s2\"]" becomes ["s2"], so the edge is kept
            // and queued for update, while "[\"s1\"]" becomes [], so the edge is queued for
            // deletion. The iterator removes every matching entry, duplicates included.
            ArrayNode arrayNode = JsonObjectUtil.toObject(oldJsonNodeSqlIds.asText(), ArrayNode.class);
            assert arrayNode != null;
            for (Iterator<JsonNode> it = arrayNode.iterator(); it.hasNext(); ) {
                JsonNode next = it.next();
                if (next.isTextual() && next.asText().equals(sqlGuid)) {
                    it.remove();
                }
            }
            // 如果长度减1后长度为0，则将该边删除
            if (arrayNode.isEmpty()) {
                deleteEdgeList.add(baseEdgeDO);
                // The key is built from type code, source, destination and rank, the same key used
                // when an edge is registered below. Removing it drops any update an earlier SQL
                // queued for this edge, so the edge is not both updated and deleted.
                updateEdgeMap.remove(TypeProcessUtil.buildEdgeKey(baseEdgeDO.getTypeCode(), baseEdgeDO.getSrcGuid(),baseEdgeDO.getDstGuid(), baseEdgeDO.rank()));
            } else {
                // 多个sql都引用了该血缘，先放到updateEdgeMap中，当以后出现删除其他sql时再更新或新增updateEdgeList
                if (!vertexLineageProcessDTO.getProcessedTableGuidSet().contains(dstTableGuid)) {
                    updateEdgeMap.put(TypeProcessUtil.buildEdgeKey(baseEdgeDO.getTypeCode(), baseEdgeDO.getSrcGuid(), baseEdgeDO.getDstGuid(), baseEdgeDO.rank()), baseEdgeDO);
                    Map<String, List<BaseEdgeDO>> tableGuidUpdateList = vertexLineageProcessDTO.getTableGuidUpdateList();
                    List<BaseEdgeDO> list = tableGuidUpdateList.get(dstTableGuid);
                    if (CollectionUtils.isNotEmpty(list)) {
                        list.add(baseEdgeDO);
                    } else {
                        tableGuidUpdateList.put(dstTableGuid, Lists.newArrayList(baseEdgeDO));
                    }
                }
            }
            // The edited array is written back as text on every visited edge, deleted ones
            // included; this is what lets later visits see the reduced list.
            baseEdgeDO.getJson().put("sqlGuids", arrayNode.toString());
        }
        // Marks the table so the next SQL that writes into it takes the cached-edge branch above.
        vertexLineageProcessDTO.getProcessedTableGuidSet().add(dstTableGuid);
        LogUtils.info(LOGGER, "sqlTagDeleteOperateLineage end, sqlGuid:{}, cost: {}", sqlGuid, System.currentTimeMillis() - startTime);
    }

    private List<BaseEdgeDO> queryTableDirectionLineageEdgeList(List<String> tableGuidList) {
        // Returns the incoming TABLE_DIRECT_TABLE edges of the tables, followed by the incoming
        // COLUMN_DIRECT_COLUMN edges of all their columns, each fetched with only the sqlGuids
        // custom field. Table edges are returned even when the tables have no columns or the
        // columns have no lineage.
        List<BaseEdgeDO> list = Lists.newArrayList();
        if (CollectionUtils.isEmpty(tableGuidList)) {
            return list;
        }
        //查询入方向的直线血缘，只带出sqlGuids字段
        Set<String> customFieldSet = Sets.newHashSet("sqlGuids");
        List<BaseEdgeDO> tableDirectionEdgeList = graphQueryService.queryEdgeList(tableGuidList, 1, DirectionEnum.INPUT, Lists.newArrayList(EdgeTypeEnum.TABLE_DIRECT_TABLE.getCode()), customFieldSet);
        if (CollectionUtils.isNotEmpty(tableDirectionEdgeList)) {
            list.addAll(tableDirectionEdgeList);
        }
        // Columns are found one hop out along TABLE_HAVE_COLUMN, and the edges of all columns are
        // then queried in one batch.
        List<BaseVertexDO> columnList = graphQueryService.queryVertexList(tableGuidList, 1,
                DirectionEnum.OUTPUT, Collections.singletonList(EdgeTypeEnum.TABLE_HAVE_COLUMN.getCode()));
        if (CollectionUtils.isEmpty(columnList)) {
            return list;
        }
        List<String> columnGuidList = columnList.stream().map(BaseVertexDO::getGuid).collect(Collectors.toList());
        List<BaseEdgeDO> columnDirectionEdgeList = graphQueryService.queryEdgeList(columnGuidList, 1, DirectionEnum.INPUT, Lists.newArrayList(EdgeTypeEnum.COLUMN_DIRECT_COLUMN.getCode()), customFieldSet);
        if (CollectionUtils.isEmpty(columnDirectionEdgeList)) {
            return list;
        }
        list.addAll(columnDirectionEdgeList);
        return list;
    }

    /**
     * sql血缘事前处理
     *
     * @param entityDataModel
     * @param metaSavingContext
     */
    public void processSqlLineage(EntityDataModel entityDataModel, MetaSavingContext metaSavingContext) {
        // Non-SQL models are ignored. A SQL model's data must carry a guid; it is stored as
        // lineageSqlTagGuid in the context, and mergeEdgeSqlIds reads it from there when it tags
        // an existing edge.
        if (!TagTypeEnum.SQL.getCode().equals(entityDataModel.getTypeCode())) {
            return;
        }
        JsonNode guidJsonNode = entityDataModel.getData().get("guid");
        String sqlGuid = guidJsonNode.asText();
        metaSavingContext.getLineageContextDTO().setLineageSqlTagGuid(sqlGuid);
        JsonNode outputTableGuid = entityDataModel.getData().get("outputTableGuid");
        // Without outputTableGuid in the data, the context keeps whatever destination table it
        // already held, and that table is the one the overwrite lookup below uses.
        if (outputTableGuid != null) {
            metaSavingContext.getLineageContextDTO().setDstTableGuid(outputTableGuid.asText());
        }
        //处理 Insert Overwrite
        JsonNode overwriteNode = entityDataModel.getData().get("isOverwrite");
        // booleanValue() is true only for a JSON boolean true, so a text "true" does not count as
        // an overwrite. isOverwrite is set before the lookup, which makes mergeEdgeSqlIds skip
        // merging for this context. The deletions found are pushed into the saving context through
        // ingestionSavingService.
        if (overwriteNode != null && overwriteNode.booleanValue()) {
            metaSavingContext.getLineageContextDTO().setIsOverwrite(true);
            LogUtils.info(LOGGER, "insert overwrite sql start, sqlGuid:{}, outputTableGuid:{} ", sqlGuid, outputTableGuid);
            VertexLineageProcessDTO overwriteOperateLineage = isOverwriteOperateLineage(metaSavingContext.getTenantId(), metaSavingContext.getLineageContextDTO().getDstTableGuid());
            ingestionSavingService.convertRemoveDataPutIntoContext(overwriteOperateLineage, metaSavingContext);
        }
    }

    public void mergeEdgeSqlIds(LineageContextDTO lineageContextDTO, BaseEdgeDO baseEdgeDO, BaseEdgeDO oldDefaultEdgeDO) {
        // Only edge types accepted by EdgeTypeEnum.sqlIdEffectEdge carry sqlGuids. During an
        // overwrite the old edge's list is left unchanged.
        if (!EdgeTypeEnum.sqlIdEffectEdge(baseEdgeDO.getTypeCode())) {
            return;
        }
        if (lineageContextDTO.getIsOverwrite()) {
            return;
        }
        // Adds the context's SQL GUID to the old edge's sqlGuids text at most once. With current
        // SQL s2, "[\"s1\"]" becomes "[\"s1\",\"s2\"]"; with s1 it stays "[\"s1\"]"; a missing
        // field becomes "[\"s2\"]". The result is always written back as array text.
        JsonNode oldJsonNodeSqlIds = oldDefaultEdgeDO.getJson().get("sqlGuids");
        ArrayNode arrayNode;
        if (oldJsonNodeSqlIds != null) {
            arrayNode = JsonObjectUtil.toObject(oldJsonNodeSqlIds.asText(), ArrayNode.class);
            boolean exists = false;
            for (JsonNode jsonNode : arrayNode) {
                if (jsonNode.isTextual() && jsonNode.asText().equals(lineageContextDTO.getLineageSqlTagGuid())) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                arrayNode.add(lineageContextDTO.getLineageSqlTagGuid());
            }
        } else {
            arrayNode = objectMapper.createArrayNode();
            arrayNode.add(lineageContextDTO.getLineageSqlTagGuid());
        }
        oldDefaultEdgeDO.getJson().put("sqlGuids", arrayNode.toString());
    }

    /**
     * 处理因删除table导致的血缘数据删除，根据tag查询血缘边
     *
     * @return 需要删除及更新的血缘数据
     */
    public VertexLineageProcessDTO processRemoveStartTableVertex(Long tenantId, String tableGuid) {
        // Table removal reuses the table tag deletion logic unchanged.
        return tableTagDeleteOperateLineage(tenantId, tableGuid);
    }


    public VertexLineageProcessDTO processRemoveStartColumnVertex(Long tenantId, List<String> columnGuidList) {
        // A null or empty list yields an empty DTO. Each column is handled with its own fresh DTO
        // and the results are merged, so the processed-table and cached-edge state of
        // sqlTagDeleteOperateLineage is not carried from one column to the next.
        VertexLineageProcessDTO vertexLineageProcessDTO = new VertexLineageProcessDTO();
        if (CollectionUtils.isEmpty(columnGuidList)) {
            return vertexLineageProcessDTO;
        }
        long startTime = System.currentTimeMillis();
        for (String columnGuid : columnGuidList) {
            VertexLineageProcessDTO columnTagDeleteOperateLineage = columnTagDeleteOperateLineage(tenantId, columnGuid);
            vertexLineageProcessDTO.merge(columnTagDeleteOperateLineage);
        }
        LogUtils.info(LOGGER, "remove start column cost:{}", System.currentTimeMillis() - startTime);
        return vertexLineageProcessDTO;
    }

    public void queryLineageOperator(List<String> columnGuidList, DirectionEnum directionEnum, List<Map<String, Object>> validVertexEdgeList) {
        // Walks lineage-trace edges recursively from the given GUIDs in one direction and appends
        // each kept edge map to validVertexEdgeList. Every edge from this first query is kept. The
        // far end of each edge (srcGuid for INPUT, dstGuid for OUTPUT) is then queried again.
        List<DirectEdgeType> directEdgeTypeList = Lists.newArrayList();
        directEdgeTypeList.add(new DirectEdgeType(directionEnum, Lists.newArrayList("LineageTraceEdge")));
        List<Map<String, Object>> operatorEdgeList = graphQueryService.queryVertexEdgeList(columnGuidList, null, directEdgeTypeList, null);
        if (CollectionUtils.isEmpty(operatorEdgeList)) {
            return;
        }
        validVertexEdgeList.addAll(operatorEdgeList);
        List<String> nextQueryGuidList = Lists.newArrayList();
        if (DirectionEnum.INPUT == directionEnum) {
            for (Map<String, Object> stringObjectMap : operatorEdgeList) {
                nextQueryGuidList.add(String.valueOf(stringObjectMap.get("srcGuid")));
            }
        } else if (DirectionEnum.OUTPUT == directionEnum) {
            for (Map<String, Object> stringObjectMap : operatorEdgeList) {
                nextQueryGuidList.add(String.valueOf(stringObjectMap.get("dstGuid")));
            }
        }
        List<Map<String, Object>> columnEdgeList = graphQueryService.queryVertexEdgeList(nextQueryGuidList, null, directEdgeTypeList, null);

        // Hutool toUnderlineCase turns the camel-case names into lowercase underscored labels, for
        // example LineageSqlTag becomes lineage_sql_tag; these are compared with labelOne and
        // labelTwo.
        String sqlTagLabel = StrUtil.toUnderlineCase("LineageSqlTag");
        String columnLabel = StrUtil.toUnderlineCase("Column");
        String virtualColumnLabel = StrUtil.toUnderlineCase("LineageVirtualColumnTag");
        nextQueryGuidList.clear();
        // In this second hop, edges touching a SQL tag vertex are dropped. Edges touching a column
        // are kept and the walk stops there. Edges touching a virtual column are kept, and their
        // far end becomes the next starting point. An edge touching both a column and a virtual
        // column is added twice.
        for (Map<String, Object> map : columnEdgeList) {
            Object labelOne = map.get("labelOne");
            Object labelTwo = map.get("labelTwo");
            if (Objects.equals(sqlTagLabel, labelOne) || Objects.equals(sqlTagLabel, labelTwo)) {
                continue;
            }
            if (Objects.equals(columnLabel, labelOne) || Objects.equals(columnLabel, labelTwo)) {
                validVertexEdgeList.add(map);
            }
            if (Objects.equals(virtualColumnLabel, labelOne) || Objects.equals(virtualColumnLabel, labelTwo)) {
                validVertexEdgeList.add(map);
                if (DirectionEnum.INPUT == directionEnum) {
                    nextQueryGuidList.add(String.valueOf(map.get("srcGuid")));
                } else if (DirectionEnum.OUTPUT == directionEnum) {
                    nextQueryGuidList.add(String.valueOf(map.get("dstGuid")));
                }
            }
        }
        // The recursion ends when a round reaches no virtual column.
        if (CollectionUtils.isEmpty(nextQueryGuidList)) {
            return;
        }
        queryLineageOperator(nextQueryGuidList, directionEnum, validVertexEdgeList);
    }

    /**
     * 检查表字段级血缘的顶点是否存在 不存在报错
     *
     * @param defaultEdgeModel
     * @param metaSavingContext
     */
    public void lineageVertexExistsCheck(DefaultEdgeModel defaultEdgeModel, MetaSavingContext metaSavingContext) {
        // Only sqlGuids-carrying edge types are checked. TABLE_DIRECT_TABLE needs both ends to be
        // known tables; every other such type is checked as column lineage. The tag type appears
        // only in the log message, because existence is checked by GUID alone.
        if (!EdgeTypeEnum.sqlIdEffectEdge(defaultEdgeModel.getTypeCode())) {
            return;
        }
        String srcGuid = defaultEdgeModel.getSrcGuid();
        String dstGuid = defaultEdgeModel.getDstGuid();
        // 表级血缘
        if (EdgeTypeEnum.TABLE_DIRECT_TABLE.getCode().equals(defaultEdgeModel.getTypeCode())) {
            checkVertexExists(metaSavingContext, srcGuid, TagTypeEnum.TABLE);
            checkVertexExists(metaSavingContext, dstGuid, TagTypeEnum.TABLE);
        } else {
            checkVertexExists(metaSavingContext, srcGuid, TagTypeEnum.COLUMN);
            checkVertexExists(metaSavingContext, dstGuid, TagTypeEnum.COLUMN);
        }
    }

    private void checkVertexExists(MetaSavingContext metaSavingContext, String guid, TagTypeEnum tagType) {
        // A vertex counts as present if it is among this batch's new vertex models or among the
        // old relation vertices already loaded into the context; otherwise logAndSkip throws.
        if (metaSavingContext.getGuidBaseVertexModelMap().containsKey(guid)) {
            return;
        }
        if (metaSavingContext.getGuidOldRelationVertexMap().get(guid) != null) {
            return;
        }
        logAndSkip(guid, tagType.getCode());
    }

    private void logAndSkip(String guid, String typeCode) {
        // Never returns normally: it logs a warning and throws BigMetaException with MESSAGE_SKIP,
        // so control leaves lineageVertexExistsCheck through the exception.
        LogUtils.warn(LOGGER, "lineage message , typeCode:" + typeCode + " , vertex guid:{} not exists, skip ", guid);
        throw new BigMetaException(LakeErrorCode.MESSAGE_SKIP);
    }

    /**
     * 处理历史表guid
     * 查询出历史表结构，补全到当前表数据中，字段guid和tableGuid按当前表guid重建，
     * 并带上当前数据的srcSysUpdateTime和collectStartTime
     * 非创建操作时，同时构建历史表的删除dataModel
     *
     * @param lastGuid
     * @param entityDataModel
     */
    public void processOldTableGuid(String lastGuid, EntityDataModel entityDataModel, MetaSavingContext metaSavingContext) {
        // These are read before the merge so that the current values, not the stored ones, are
        // copied onto each column. guid must be present because the column GUIDs are rebuilt from
        // it.
        JsonNode guidNode = entityDataModel.getData().get("guid");
        JsonNode srcSysUpdateTimeNode = entityDataModel.getData().get("srcSysUpdateTime");
        JsonNode collectStartTimeNode = entityDataModel.getData().get("collectStartTime");
        EntityTableRequest entityTableRequest = new EntityTableRequest();
        entityTableRequest.setGuid(lastGuid);
        entityTableRequest.setTenantId(metaSavingContext.getTenantId());
        // Nothing happens when lastGuid matches no stored table.
        EntityTableDO entityTableDO = entityTableService.selectEntityTableWithColumns(metaSavingContext.getTenantId(), lastGuid);
        if (entityTableDO == null) {
            return;
        }
        ObjectNode objectNode = objectMapper.convertValue(entityTableDO, ObjectNode.class);
        Map<String, String> fieldChildTypeCodeMap = metaSavingContext.getMetaTypeDTO().getChildTypeCodeMap().get(entityDataModel.getTypeCode());
        Iterator<Map.Entry<String, JsonNode>> fields = objectNode.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> next = fields.next();
            // These fields are never copied from the old table.
            if ("oldTableGuid".equals(next.getKey())
                    || "name".equals(next.getKey())
                    || "srcSysUpdateTime".equals(next.getKey())
                    || "collectStartTime".equals(next.getKey())
                    || "type".equals(next.getKey())) {
                continue;
            }
            if (next.getValue() == null) {
                continue;
            }
            // With current table guid T, an old column named id gets guid
            // GuidUtils.buildColGuid(T, "id") and tableGuid T. Columns are rewritten only when the
            // type's child-type map names a child type for columns and the value is an array.
            if (next.getKey().equals("columns")) {
                String childTypeCode = fieldChildTypeCodeMap.get(next.getKey());
                //将字段的guid与tableGuid改为当前表guid，并带上当前数据的srcSysUpdateTime和collectStartTime
                if (childTypeCode != null && next.getValue().isArray()) {
                    ArrayNode columns = (ArrayNode) next.getValue();
                    for (JsonNode columnNode : columns) {
                        if (!(columnNode instanceof ObjectNode)) {
                            continue;
                        }
                        ObjectNode column = (ObjectNode) columnNode;
                        JsonNode jsonNode = column.get("name");
                        if (jsonNode != null && jsonNode.isTextual()) {
                            column.put("guid", GuidUtils.buildColGuid(guidNode.asText(), jsonNode.asText()));
                        }
                        column.put("tableGuid", guidNode.asText());
                        if (srcSysUpdateTimeNode != null && srcSysUpdateTimeNode.isLong()) {
                            column.set("srcSysUpdateTime", srcSysUpdateTimeNode);
                        }
                        if (collectStartTimeNode != null && collectStartTimeNode.isLong()) {
                            column.set("collectStartTime", collectStartTimeNode);
                        }
                    }
                }
            }
            // Fields already present in the current data win; old values fill only the gaps, so
            // the rewritten columns are discarded when the current data has its own columns.
            if (entityDataModel.getData().get(next.getKey()) != null) {
                continue;
            }
            entityDataModel.getData().set(next.getKey(), next.getValue());
        }
        // The merged model is handed to the saving service first, and the vertex model built next
        // is also registered under its GUID.
        ingestionSavingService.convertToBaseVertexModelAndPutIntoContext(entityDataModel, null, metaSavingContext);
        // 将当前表的顶点模型放入上下文
        BaseVertexModel baseVertexModel = TypeProcessContainer.convertToVertexModel(TypeCodeRouterEnum.getEnumByName(entityDataModel.getTypeCode()), entityDataModel, metaSavingContext.getTenantId(), null, metaSavingContext);
        // Registering the current table here lets lineageVertexExistsCheck accept
        // TABLE_DIRECT_TABLE edges on it later in the same context.
        metaSavingContext.getGuidBaseVertexModelMap().put(baseVertexModel.getGuid(), baseVertexModel);
        // For a CREATE operation, compared case-insensitively, the old table is left alone; any
        // other operation also queues a remove model for the old table's GUID.
        if (IngestionOperateTypeEnum.CREATE.name().equalsIgnoreCase(entityDataModel.getOperateType())) {
            return;
        }
        //判断是否删除 组装删除DataModel
        EntityDataModel deleteDataModel = TypeProcessUtil.buildRemoveEntityDataModel(entityDataModel.getTypeCode(), entityTableDO.getGuid());
        // 删除历史表
        ingestionSavingService.convertToBaseVertexModelAndPutIntoContext(deleteDataModel, null, metaSavingContext);
    }

}
