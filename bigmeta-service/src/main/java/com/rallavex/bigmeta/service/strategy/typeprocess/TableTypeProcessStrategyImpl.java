/*
 * Handles table metadata for ingestion by keeping table rows in the relational store (matched by
 * tenant and guid hash) and table vertices in the graph store (matched by guid) in step, filling
 * in the hooks of AbstractTypeProcessStrategy. Removing a table also puts removals for its lineage
 * and its columns into the shared MetaSavingContext. A schema-owns-table edge is emitted when the
 * table has a belong guid. After construction, one background worker drains a Redisson deque of
 * queued table deletions and replays each one as a remove workflow through IngestionSavingService,
 * recording the guid being processed in a static concurrent map until that run ends.
 */
package com.rallavex.bigmeta.service.strategy.typeprocess;

import cn.hutool.core.date.LocalDateTimeUtil;

import com.rallavex.bigmeta.common.threadpool.BigMetaThreadPool;
import com.rallavex.bigmeta.common.util.JsonObjectUtil;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseGraphDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseRelationVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityColumnDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTableDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.TableVertexDO;
import com.rallavex.bigmeta.dao.mapper.graph.TableGraphMapper;
import com.rallavex.bigmeta.dao.mapper.rdms.EntityTableMapper;
import com.rallavex.bigmeta.graphservice.enums.OperateDmlEnum;
import com.rallavex.bigmeta.graphservice.model.BaseVertexModel;
import com.rallavex.bigmeta.graphservice.model.EntityDataModel;
import com.rallavex.bigmeta.graphservice.model.TableVertexModel;
import com.rallavex.bigmeta.metalake.enums.EdgeTypeEnum;
import com.rallavex.bigmeta.metalake.enums.TagTypeEnum;
import com.rallavex.bigmeta.service.EntityColumnService;
import com.rallavex.bigmeta.service.EntityTableService;
import com.rallavex.bigmeta.service.IngestionSavingService;
import com.rallavex.bigmeta.service.constant.GraphConstant;
import com.rallavex.bigmeta.service.dto.MetaSavingDTO;
import com.rallavex.bigmeta.service.dto.MetaTypeDTO;
import com.rallavex.bigmeta.service.dto.VertexLineageProcessDTO;
import com.rallavex.bigmeta.service.req.EntityColumnRequest;
import com.rallavex.bigmeta.service.strategy.MetaSavingContext;
import com.rallavex.bigmeta.service.strategy.TypeCodeRouterEnum;
import com.rallavex.bigmeta.service.utils.TypeProcessUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.redisson.api.RDeque;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Spring bean that the strategy router selects for the Table condition returned by getCondition.
 */
@Service
public class TableTypeProcessStrategyImpl extends AbstractTypeProcessStrategy<TableVertexDO, TableVertexModel, EntityTableDO> {

    private static final Logger LOGGER = LoggerFactory.getLogger(TableTypeProcessStrategyImpl.class);

    @Resource
    TableGraphMapper tableGraphMapper;
    @Resource
    EntityTableService entityTableService;
    @Resource
    EntityTableMapper entityTableMapper;
    @Resource
    IngestionSavingService ingestionSavingService;
    @Resource
    EntityColumnService entityColumnService;

    @Override
    public TypeCodeRouterEnum getCondition() {
        return TypeCodeRouterEnum.Table;
    }

    @Override
    public List<EntityTableDO> selectListIgnoreDeleteByIdList(List<Long> idList) {
        // An empty or null id list returns a new empty list, so the mapper is never called with no
        // ids.
        if (CollectionUtils.isEmpty(idList)) {
            return Lists.newArrayList();
        }
        return entityTableMapper.selectListIgnoreDeleteByIdList(idList);
    }

    @Override
    public EntityTableDO queryBaseRelationDO(Long tenantId, String typeCode, String guid) {
        LambdaQueryWrapper<EntityTableDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(BaseGraphDO::getTenantId, tenantId);
        wrapper.eq(BaseRelationVertexDO::getGuidHash, TypeProcessUtil.buildGuidHash(guid));
        return entityTableService.getOne(wrapper);
    }

    @Override
    public TableVertexDO queryBaseVertexDO(Long tenantId, String typeCode, String guid) {
        // The graph lookup uses the guid alone, with no tenant filter; only a vertex that is found
        // goes through assignJsonField.
        TableVertexDO tableVertexDO = tableGraphMapper.selectById(guid);
        if (null == tableVertexDO) {
            return null;
        }

        assignJsonField(tableVertexDO);
        return tableVertexDO;
    }

    @Override
    public List<EntityTableDO> queryBaseRelationDOList(Long tenantId, String typeCode, Set<String> guidSet) {
        if (CollectionUtils.isEmpty(guidSet)) {
            return Lists.newArrayList();
        }
        // Each guid is hashed the same way as in queryBaseRelationDO, so the batch IN query
        // matches the same column as the single lookup.
        List<String> list = Lists.newArrayList();
        for (String guid : guidSet) {
            list.add(TypeProcessUtil.buildGuidHash(guid));
        }
        LambdaQueryWrapper<EntityTableDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(BaseGraphDO::getTenantId, tenantId);
        wrapper.in(BaseRelationVertexDO::getGuidHash, list);
        return entityTableService.list(wrapper);
    }

    @Override
    public List<TableVertexDO> queryGraphVertexList(String typeCode, Set<String> guidList) {
        List<TableVertexDO> tableVertexDOList = tableGraphMapper.selectByIds(guidList);

        // A null or empty result from the graph mapper is returned as it is, so callers may get
        // null.
        if (CollectionUtils.isEmpty(tableVertexDOList)) {
            return tableVertexDOList;
        }

        for (TableVertexDO tableVertexDO : tableVertexDOList) {
            // Vertices with no props are returned without assignJsonField.
            if (MapUtils.isEmpty(tableVertexDO.props())) {
                continue;
            }
            assignJsonField(tableVertexDO);
        }

        return tableVertexDOList;
    }

    @Override
    public void batchVertexGraphDelete(String typeCode, List<String> guidList) {
        if (CollectionUtils.isEmpty(guidList)) {
            return;
        }

        tableGraphMapper.deleteByIds(guidList);
    }

    @Override
    public void batchVertexGraphInsert(String typeCode, List<TableVertexDO> baseVertexDOList) {
        if (CollectionUtils.isEmpty(baseVertexDOList)) {
            return;
        }

        // Lists up to BATCH_UPDATE_MAX_SIZE go in one save call; longer lists are cut into
        // consecutive chunks of that size, the last one shorter (for example, with a limit of 500,
        // 1200 vertices become 500, 500 and 200).
        if (baseVertexDOList.size() <= GraphConstant.BATCH_UPDATE_MAX_SIZE) {
            tableGraphMapper.save(baseVertexDOList);
        } else {
            List<List<TableVertexDO>> partition = Lists.partition(baseVertexDOList, GraphConstant.BATCH_UPDATE_MAX_SIZE);
            for (List<TableVertexDO> tableVertexDOList : partition) {
                tableGraphMapper.save(tableVertexDOList);
            }
        }


    }

    @Override
    void removeByGuidList(Long tenantId, String typeCode, List<String> guidList) {
        if (CollectionUtils.isEmpty(guidList)) {
            return;
        }

        // Logical removal scoped to the tenant, passing the current time and the value from
        // TypeProcessUtil.buildDeleteValue to the mapper.
        entityTableMapper.removeByGuidList(tenantId, guidList, LocalDateTime.now(), TypeProcessUtil.buildDeleteValue());
    }

    @Override
    void batchUpdate(List<EntityTableDO> updateList) {
        if (CollectionUtils.isEmpty(updateList)) {
            return;
        }

        // Rows are updated by primary key, so each row in updateList must already carry its id.
        entityTableService.updateBatchById(updateList);
    }

    @Override
    void batchInsert(List<EntityTableDO> insertList) {
        if (CollectionUtils.isEmpty(insertList)) {
            return;
        }

        // Inserts are always chunked by batchSaveSize, even when the list is smaller than one
        // chunk.
        List<List<EntityTableDO>> partition = Lists.partition(insertList, batchSaveSize);

        for (List<EntityTableDO> entityTableDOList : partition) {
            entityTableMapper.insertList(entityTableDOList);
        }
    }

    @Override
    protected boolean compareMessageTimeOrderValid(BaseRelationVertexDO baseRelationVertexDO, BaseRelationVertexDO oldBaseRelationVertexDO) {
        // With no stored row there is nothing to be newer than, so the incoming message is always
        // accepted.
        if (null == oldBaseRelationVertexDO) {
            return true;
        }

        EntityTableDO entityTableDO = (EntityTableDO)baseRelationVertexDO;
        EntityTableDO oldEntityTableDO = (EntityTableDO)oldBaseRelationVertexDO;

        // Passes the source-system update time and the collect start time of the new and the old
        // row to the generic four-argument comparison.
        return compareMessageTimeOrderValid(entityTableDO.getSrcSysUpdateTime(), oldEntityTableDO.getSrcSysUpdateTime(),
                entityTableDO.getCollectStartTime(), oldEntityTableDO.getCollectStartTime());
    }

    @Override
    public LocalDateTime getMessageOrderTime(BaseRelationVertexDO baseRelationVertexDO) {

        EntityTableDO entityTableDO = (EntityTableDO)baseRelationVertexDO;

        // Picks the order time by priority: source-system update time first, then collect start
        // time, and the current time only when both are null.
        if (null != entityTableDO.getSrcSysUpdateTime()) {
            return LocalDateTimeUtil.of(entityTableDO.getSrcSysUpdateTime());
        }

        if (null != entityTableDO.getCollectStartTime()) {
            return LocalDateTimeUtil.of(entityTableDO.getCollectStartTime());
        }

        return LocalDateTime.now();
    }

    @Override
    public void processRemoveVertexList(String guid, String belongGuid, MetaSavingContext metaSavingContext) {

        // Lineage removal for the table is put into the context first; the columns are looked up
        // afterwards by table guid and tenant.
        VertexLineageProcessDTO vertexLineageProcessDTO = lineageHandle.processRemoveStartTableVertex(metaSavingContext.getTenantId(), guid);
        ingestionSavingService.convertRemoveDataPutIntoContext(vertexLineageProcessDTO, metaSavingContext);

        EntityColumnRequest entityColumnRequest = new EntityColumnRequest();
        entityColumnRequest.setTableGuidList(Lists.newArrayList(guid));
        entityColumnRequest.setTenantId(metaSavingContext.getTenantId());
        List<EntityColumnDO> entityColumnDOList = entityColumnService.selectEntityColumnListByTableGuidList(entityColumnRequest);

        if (CollectionUtils.isEmpty(entityColumnDOList)) {
            return;
        }

        // Each column becomes a COLUMN-type remove model and goes through the same vertex
        // conversion path as ingested data, with a null second argument.
        for (EntityColumnDO entityColumnDO : entityColumnDOList) {
            EntityDataModel entityDataModel = TypeProcessUtil.buildRemoveEntityDataModel(TagTypeEnum.COLUMN.getCode(), entityColumnDO.getGuid());
            ingestionSavingService.convertToBaseVertexModelAndPutIntoContext(entityDataModel, null, metaSavingContext);
        }

    }

    @Override
    public BaseRelationVertexDO convertModelToDO(BaseVertexModel baseVertexModel, MetaTypeDTO metaTypeDTO) {
        TableVertexModel tableVertexModel = (TableVertexModel) baseVertexModel;
        // The generic conversion builds the row, and this override then copies the table's columns
        // onto it.
        EntityTableDO baseRelationVertexDO = (EntityTableDO)super.convertModelToDO(baseVertexModel, metaTypeDTO);
        baseRelationVertexDO.setColumns(tableVertexModel.getColumns());
        return baseRelationVertexDO;
    }

    /**
     * Guid of the table the worker is deleting, mapped to its row. This class adds an entry just
     * before a deletion runs and removes it in finally, so from this class it holds at most one
     * entry at a time.
     */
    public static Map<String, EntityTableDO> currentExecuteDeleteGuid = Maps.newConcurrentMap();
    private BigMetaThreadPool deleteTablePool;

    @PostConstruct
    public void initDeleteTableProcess() {
        LogUtils.info(LOGGER, "init delete table process");
        // The pool runs only the single endless loop submitted below.
        BigMetaThreadPool threadPool = BigMetaThreadPool.create(1, 1, 20000L, 1, "delete_table_execute");
        deleteTablePool = threadPool;
        // single worker draining the queued table deletions, polling every minute when idle
        threadPool.execute(() -> {
            while (true) {
                // The deque is fetched by its fixed key on every pass; pollFirst takes the head
                // off the queue before it is processed, so an item whose deletion fails is logged
                // and not queued again.
                RDeque<EntityTableDO> deque = redissonClient.getDeque("graph_service_delete_table_queue_key");
                EntityTableDO entityTableDO = deque.pollFirst();
                if (entityTableDO == null) {
                    try {
                        TimeUnit.SECONDS.sleep(60);
                        continue;
                    } catch (InterruptedException e) {
                        LogUtils.info(LOGGER,"initDeleteTableProcess InterruptedException");
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
                try {
                    // Registered before the deletion starts and removed in finally, so the entry
                    // goes away whether doTableDeleteOperate succeeds or throws.
                    currentExecuteDeleteGuid.put(entityTableDO.getGuid(), entityTableDO);
                    doTableDeleteOperate(entityTableDO);
                }catch (Exception e){
                    LogUtils.error(LOGGER, e, "delete table failure, entityTableDO:{}", JsonObjectUtil.toString(entityTableDO));
                } finally {
                    currentExecuteDeleteGuid.remove(entityTableDO.getGuid());
                }
            }
        });

    }

    @PreDestroy
    public void stopDeleteTableProcess() {
        // shutdownNow interrupts the worker; if it is sleeping, it leaves through the
        // InterruptedException branch.
        deleteTablePool.shutdownNow();
    }

    /**
     * Builds a one-item remove workflow for the queued table, with a fresh random uuid, and runs
     * it through the normal save path under the table's tenant.
     */
    private void doTableDeleteOperate(EntityTableDO entityTableDO) {
        MetaSavingContext metaSavingContext = new MetaSavingContext();
        metaSavingContext.setTenantId(entityTableDO.getTenantId());
        MetaSavingDTO metaSavingDTO = new MetaSavingDTO();
        metaSavingDTO.setUuid(UUID.randomUUID().toString());
        // Task type, name, instance id and content type are set to empty strings.
        metaSavingDTO.setTaskType("");
        metaSavingDTO.setTaskName("");
        metaSavingDTO.setInstanceId("");
        metaSavingDTO.setContentType("");
        // collectStartTime, when set, is read as epoch milliseconds and converted in the system
        // default zone; otherwise the current time is used.
        // Any exception here reaches the worker's catch block.
        metaSavingDTO.setStartTime(null == entityTableDO.getCollectStartTime() ? LocalDateTime.now()
                : LocalDateTime.ofInstant(Instant.ofEpochMilli(entityTableDO.getCollectStartTime()), ZoneId.systemDefault()));
        // The end time is the moment the workflow is built, so it is never earlier than a start
        // time taken from now.
        metaSavingDTO.setEndTime(LocalDateTime.now());
        metaSavingDTO.setTenantId(entityTableDO.getTenantId());
        EntityDataModel removeDataModel = TypeProcessUtil.buildRemoveEntityDataModel(TagTypeEnum.TABLE.getCode(), entityTableDO.getGuid());
        metaSavingDTO.setContent(Lists.newArrayList(removeDataModel));
        metaSavingContext.setMetaSavingDTO(metaSavingDTO);
        ingestionSavingService.saveMetaWorkflow(metaSavingContext);
    }


    @Override
    protected List<EntityTableDO> selectListByIdStart(Long tenantId, String typeCode, Long idStart, Integer pageSize) {
        // Null arguments fall back to paging from id 0 with 500 rows per page.
        if (null == idStart) {
            idStart = 0L;
        }
        if (null == pageSize) {
            pageSize = 500;
        }
        return entityTableService.selectByIdStart(tenantId, idStart, pageSize);
    }


    @Override
    public void belongLineageEdge(BaseVertexModel baseVertexModel, MetaSavingContext metaSavingContext) {

        TableVertexModel tableVertexModel = (TableVertexModel)baseVertexModel;
        // The belong guid is used as the owning database schema guid; a table without one gets no
        // edge.
        String databaseSchemaGuid = tableVertexModel.getBelongGuid();

        if (databaseSchemaGuid == null) {
            return;
        }

        // Edge key from edge type, schema guid, table guid and default rank. If the context
        // already holds this key, the edge is not built a second time within the same batch.
        String edgeUniqueKey = TypeProcessUtil.buildEdgeKey(
                EdgeTypeEnum.DATABASE_SCHEMA_HAVE_TABLE.getCode(),
                databaseSchemaGuid,
                tableVertexModel.getGuid(),
                GraphConstant.DEFAULT_RANK_VALUE
        );


        if (metaSavingContext.getGuidEntityDataModelMap().containsKey(edgeUniqueKey)) {
            return;
        }

        // Edge properties carry the table's srcSysUpdateTime and collectStartTime, each only when
        // it is non-null.
        ObjectNode objectNode = objectMapper.createObjectNode();

        if (tableVertexModel.getSrcSysUpdateTime() != null) {
            objectNode.put("srcSysUpdateTime", tableVertexModel.getSrcSysUpdateTime());
        }

        if (tableVertexModel.getCollectStartTime() != null) {
            objectNode.put("collectStartTime", tableVertexModel.getCollectStartTime());
        }

        // The edge is submitted as an UPDATE of the DATABASE_SCHEMA_HAVE_TABLE type, from the
        // schema to the table.
        EntityDataModel entityDataModel = TypeProcessUtil.buildEdgeEntityDataModel(
                EdgeTypeEnum.DATABASE_SCHEMA_HAVE_TABLE.getCode(),
                databaseSchemaGuid,
                tableVertexModel.getGuid(),
                objectNode,
                OperateDmlEnum.UPDATE
        );

        edgeTypeProcessService.convertToBaseEdgeModelAndPutIntoContext(entityDataModel, metaSavingContext);
    }

    @Override
    Class<EntityTableDO> getRelationClazz() {
        // Class tokens returned to the generic base for the relational row, graph vertex and
        // vertex model types.
        return EntityTableDO.class;
    }

    @Override
    Class<TableVertexDO> getGraphClazz() {
        return TableVertexDO.class;
    }

    @Override
    Class<TableVertexModel> getVertexModelClazz() {
        return TableVertexModel.class;
    }
}
