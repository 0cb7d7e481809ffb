/*
 * Handles database-schema metadata in two stores: relational rows, looked up by tenant and a hash
 * of the guid and removed by a soft-delete update, and graph vertices, looked up and deleted by
 * raw guid. Batch writes are split into chunks, in the graph by
 * GraphConstant.BATCH_UPDATE_MAX_SIZE and in the relational store by the inherited batchSaveSize.
 * Message order between an incoming and a stored row comes from the source-system update time,
 * then the collect start time. Removing a schema pages through its tables onto a Redis deque, and
 * saving one adds a database-to-schema edge to the shared MetaSavingContext unless that edge is
 * already there.
 */
package com.rallavex.bigmeta.service.strategy.typeprocess;

import cn.hutool.core.date.LocalDateTimeUtil;

import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseGraphDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseRelationVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.DatabaseSchemaVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDatabaseSchemaDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTableDO;
import com.rallavex.bigmeta.dao.mapper.graph.DatabaseSchemaGraphMapper;
import com.rallavex.bigmeta.dao.mapper.rdms.EntityDatabaseSchemaMapper;
import com.rallavex.bigmeta.graphservice.enums.OperateDmlEnum;
import com.rallavex.bigmeta.graphservice.model.BaseVertexModel;
import com.rallavex.bigmeta.graphservice.model.DatabaseSchemaVertexModel;
import com.rallavex.bigmeta.graphservice.model.EntityDataModel;
import com.rallavex.bigmeta.metalake.enums.EdgeTypeEnum;
import com.rallavex.bigmeta.service.EntityDatabaseSchemaService;
import com.rallavex.bigmeta.service.EntityTableService;
import com.rallavex.bigmeta.service.constant.GraphConstant;
import com.rallavex.bigmeta.service.strategy.MetaSavingContext;
import com.rallavex.bigmeta.service.strategy.TypeCodeRouterEnum;
import com.rallavex.bigmeta.service.utils.TypeProcessUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.redisson.api.RDeque;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Selected through getCondition for the DatabaseSchema type code; the three generic types must
 * match the classes returned by getGraphClazz, getVertexModelClazz and getRelationClazz.
 */
@Service
public class DatabaseSchemaTypeProcessStrategyImpl extends
    AbstractTypeProcessStrategy<DatabaseSchemaVertexDO, DatabaseSchemaVertexModel, EntityDatabaseSchemaDO> {

    private static final Logger LOGGER = LoggerFactory.getLogger(
        DatabaseSchemaTypeProcessStrategyImpl.class);

    @Resource
    EntityDatabaseSchemaService entityDatabaseSchemaService;

    @Resource
    EntityDatabaseSchemaMapper entityDatabaseSchemaMapper;

    @Resource
    DatabaseSchemaGraphMapper databaseSchemaGraphMapper;

    @Resource
    EntityTableService entityTableService;

    /**
     * Null or empty input returns a new empty list without querying, so the mapper never receives
     * an empty IN list.
     */
    @Override
    public List<EntityDatabaseSchemaDO> selectListIgnoreDeleteByIdList(List<Long> idList) {
        if (CollectionUtils.isEmpty(idList)) {
            return Lists.newArrayList();
        }
        return entityDatabaseSchemaMapper.selectListIgnoreDeleteByIdList(idList);
    }

    /**
     * Rows are matched on the hashed guid, so the hash must be built with the same
     * TypeProcessUtil.buildGuidHash used when rows are stored.
     */
    @Override
    public EntityDatabaseSchemaDO queryBaseRelationDO(Long tenantId, String typeCode, String guid) {
        LambdaQueryWrapper<EntityDatabaseSchemaDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(BaseGraphDO::getTenantId, tenantId);
        wrapper.eq(BaseRelationVertexDO::getGuidHash, TypeProcessUtil.buildGuidHash(guid));
        return entityDatabaseSchemaService.getOne(wrapper);
    }

    /**
     * Returns null when no vertex exists; otherwise assignJsonField fills the JSON-backed fields
     * before the vertex is handed back.
     */
    @Override
    public DatabaseSchemaVertexDO queryBaseVertexDO(Long tenantId, String typeCode, String guid) {
        DatabaseSchemaVertexDO databaseSchemaVertexDO = databaseSchemaGraphMapper.selectById(guid);
        if (databaseSchemaVertexDO == null) {
            return null;
        }
        assignJsonField(databaseSchemaVertexDO);
        return databaseSchemaVertexDO;
    }

    /**
     * Each guid is hashed first, so the IN clause compares hashes for one tenant; an empty or null
     * set returns an empty list without a query.
     */
    @Override
    public List<EntityDatabaseSchemaDO> queryBaseRelationDOList(Long tenantId, String typeCode, Set<String> guidSet) {
        if (CollectionUtils.isEmpty(guidSet)) {
            return Lists.newArrayList();
        }
        List<String> list = Lists.newArrayList();
        for (String guid : guidSet) {
            list.add(TypeProcessUtil.buildGuidHash(guid));
        }
        LambdaQueryWrapper<EntityDatabaseSchemaDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(BaseGraphDO::getTenantId, tenantId);
        wrapper.in(BaseRelationVertexDO::getGuidHash, list);
        return entityDatabaseSchemaService.list(wrapper);
    }

    /**
     * A null or empty result is returned as is, and vertices with empty props are passed back
     * without assignJsonField.
     */
    @Override
    public List<DatabaseSchemaVertexDO> queryGraphVertexList(String typeCode, Set<String> guidList) {
        List<DatabaseSchemaVertexDO> databaseSchemaVertexDOList = databaseSchemaGraphMapper.selectByIds(guidList);
        if (CollectionUtils.isEmpty(databaseSchemaVertexDOList)) {
            return databaseSchemaVertexDOList;
        }
        for (DatabaseSchemaVertexDO databaseSchemaVertexDO : databaseSchemaVertexDOList) {
            if (MapUtils.isEmpty(databaseSchemaVertexDO.props())) {
                continue;
            }
            assignJsonField(databaseSchemaVertexDO);
        }
        return databaseSchemaVertexDOList;
    }

    /**
     * An empty or null list is a no-op, so deleteByIds is only called with guids.
     */
    @Override
    public void batchVertexGraphDelete(String typeCode, List<String> guidList) {
        if (CollectionUtils.isEmpty(guidList)) {
            return;
        }
        databaseSchemaGraphMapper.deleteByIds(guidList);
    }

    /**
     * Lists at or under the limit go in one save; larger lists are cut into consecutive chunks,
     * e.g. with a limit of 100, 250 vertices are saved as 100, 100 and 50.
     */
    @Override
    public void batchVertexGraphInsert(String typeCode, List<DatabaseSchemaVertexDO> baseVertexDOList) {
        if (CollectionUtils.isEmpty(baseVertexDOList)) {
            return;
        }
        if (baseVertexDOList.size() <= GraphConstant.BATCH_UPDATE_MAX_SIZE) {
            databaseSchemaGraphMapper.save(baseVertexDOList);
        } else {
            List<List<DatabaseSchemaVertexDO>> partition = Lists.partition(baseVertexDOList, GraphConstant.BATCH_UPDATE_MAX_SIZE);
            for (List<DatabaseSchemaVertexDO> databaseSchemaVertexDOList : partition) {
                databaseSchemaGraphMapper.save(databaseSchemaVertexDOList);
            }
        }
    }

    /**
     * Soft delete: rows are updated with the current time and the value from
     * TypeProcessUtil.buildDeleteValue rather than physically removed.
     */
    @Override
    void removeByGuidList(Long tenantId, String typeCode, List<String> guidList) {
        if (CollectionUtils.isEmpty(guidList)) {
            return;
        }
        entityDatabaseSchemaMapper.removeByGuidList(tenantId, guidList, LocalDateTime.now(), TypeProcessUtil.buildDeleteValue());
    }

    /**
     * updateBatchById matches rows by primary key, so each element must already carry its id.
     */
    @Override
    void batchUpdate(List<EntityDatabaseSchemaDO> updateList) {
        if (CollectionUtils.isEmpty(updateList)) {
            return;
        }
        entityDatabaseSchemaService.updateBatchById(updateList);
    }

    /**
     * Unlike the graph insert, every non-empty list is partitioned by batchSaveSize, even when it
     * fits in a single chunk.
     */
    @Override
    void batchInsert(List<EntityDatabaseSchemaDO> insertList) {
        if (CollectionUtils.isEmpty(insertList)) {
            return;
        }
        List<List<EntityDatabaseSchemaDO>> partition = Lists.partition(insertList, this.batchSaveSize);
        for (List<EntityDatabaseSchemaDO> entityDatabaseSchemaDOList : partition) {
            entityDatabaseSchemaMapper.insertList(entityDatabaseSchemaDOList);
        }
    }

    /**
     * With no stored row the incoming message is always accepted; otherwise both rows must be
     * EntityDatabaseSchemaDO for the casts, and the inherited four-argument check decides using
     * the update and collect times.
     */
    @Override
    protected boolean compareMessageTimeOrderValid(BaseRelationVertexDO baseRelationVertexDO,
            BaseRelationVertexDO oldBaseRelationVertexDO) {
        if (oldBaseRelationVertexDO == null) {
            return true;
        }
        EntityDatabaseSchemaDO entityDatabaseSchemaDO = (EntityDatabaseSchemaDO) baseRelationVertexDO;
        EntityDatabaseSchemaDO oldEntityDatabaseSchemaDO = (EntityDatabaseSchemaDO) oldBaseRelationVertexDO;
        return compareMessageTimeOrderValid(entityDatabaseSchemaDO.getSrcSysUpdateTime(),
                oldEntityDatabaseSchemaDO.getSrcSysUpdateTime(), entityDatabaseSchemaDO.getCollectStartTime(),
                oldEntityDatabaseSchemaDO.getCollectStartTime());
    }

    /**
     * Falls back from srcSysUpdateTime to collectStartTime, then to the current time when both are
     * null, so a row without timestamps sorts as newest.
     */
    @Override
    public LocalDateTime getMessageOrderTime(BaseRelationVertexDO baseRelationVertexDO) {
        EntityDatabaseSchemaDO entityDatabaseSchemaDO = (EntityDatabaseSchemaDO) baseRelationVertexDO;
        if (entityDatabaseSchemaDO.getSrcSysUpdateTime() != null) {
            return LocalDateTimeUtil.of(entityDatabaseSchemaDO.getSrcSysUpdateTime());
        }
        else if (entityDatabaseSchemaDO.getCollectStartTime() != null) {
            return LocalDateTimeUtil.of(entityDatabaseSchemaDO.getCollectStartTime());
        }
        return LocalDateTime.now();
    }

    /**
     * Pages through the tables that belong to this schema guid, 500 at a time, and appends each
     * one to the Redis deque named for table deletion.
     */
    @Override
    public void processRemoveVertexList(String guid, String belongGuid, MetaSavingContext metaSavingContext) {
        long startId = 0;
        long pageSize = 500;
        RDeque<EntityTableDO> deque = redissonClient.getDeque("graph_service_delete_table_queue_key");
        while (true) {
            List<EntityTableDO> records = entityTableService.selectListByBelongGuidAndIdStart(
                    metaSavingContext.getTenantId(), guid,
                    startId, pageSize);
            // An empty page ends the method; this covers a schema with no tables and a table count
            // that is an exact multiple of 500.
            if (CollectionUtils.isEmpty(records)) {
                return;
            }
            for (EntityTableDO record : records) {
                deque.offerLast(record);
            }
            // A short page means there is nothing more to read: 1200 tables give pages of 500, 500
            // and 200, and the loop stops after the third.
            if (records.size() < pageSize) {
                break;
            }
            // The next page starts from the last record's id, so pages only advance correctly if
            // the query returns rows in ascending id order.
            startId = records.get(records.size() - 1).getId();
        }
    }

    /**
     * Null arguments default to starting at id 0 with a page size of 500, the same size used by
     * processRemoveVertexList.
     */
    @Override
    protected List<EntityDatabaseSchemaDO> selectListByIdStart(Long tenantId, String typeCode, Long idStart,
            Integer pageSize) {
        if (idStart == null) {
            idStart = 0L;
        }
        if (pageSize == null) {
            pageSize = 500;
        }
        return entityDatabaseSchemaService.selectByIdStart(tenantId, idStart, pageSize);
    }

    /**
     * A schema without a belonging database guid gets no edge; otherwise the edge key is built
     * from the edge type, database guid, schema guid and default rank.
     */
    @Override
    public void belongLineageEdge(BaseVertexModel baseVertexModel, MetaSavingContext metaSavingContext) {
        DatabaseSchemaVertexModel databaseSchemaVertexModel = (DatabaseSchemaVertexModel) baseVertexModel;
        String databaseGuid = databaseSchemaVertexModel.getBelongGuid();
        // 模式必属于数据库
        if (databaseGuid == null) {
            return;
        }
        String edgeUniqueKey = TypeProcessUtil.buildEdgeKey(EdgeTypeEnum.DATABASE_HAVE_DATABASE_SCHEMA.getCode(), databaseGuid,
                databaseSchemaVertexModel.getGuid(), GraphConstant.DEFAULT_RANK_VALUE);
        // 上下文中包含关系
        if (metaSavingContext.getGuidEntityDataModelMap().containsKey(edgeUniqueKey)) {
            return;
        }
        // Only non-null timestamps are copied into the edge properties, so the properties can be
        // an empty object.
        ObjectNode objectNode = objectMapper.createObjectNode();
        if (databaseSchemaVertexModel.getSrcSysUpdateTime() != null) {
            objectNode.put("srcSysUpdateTime", databaseSchemaVertexModel.getSrcSysUpdateTime());
        }
        if (databaseSchemaVertexModel.getCollectStartTime() != null) {
            objectNode.put("collectStartTime", databaseSchemaVertexModel.getCollectStartTime());
        }
        // The edge runs from the database to the schema and is sent as an UPDATE, then converted
        // and stored in the context by edgeTypeProcessService.
        EntityDataModel entityDataModel = TypeProcessUtil.buildEdgeEntityDataModel(
                EdgeTypeEnum.DATABASE_HAVE_DATABASE_SCHEMA.getCode(),
                databaseGuid, databaseSchemaVertexModel.getGuid(), objectNode, OperateDmlEnum.UPDATE);
        edgeTypeProcessService.convertToBaseEdgeModelAndPutIntoContext(entityDataModel, metaSavingContext);
    }

    /**
     * This value is the routing key matched against each record's type code.
     */
    @Override
    public TypeCodeRouterEnum getCondition() {
        return TypeCodeRouterEnum.DatabaseSchema;
    }

    /**
     * Class tokens let the generic base class build and convert instances of the concrete types.
     */
    @Override
    Class<EntityDatabaseSchemaDO> getRelationClazz() {
        return EntityDatabaseSchemaDO.class;
    }

    @Override
    Class<DatabaseSchemaVertexDO> getGraphClazz() {
        return DatabaseSchemaVertexDO.class;
    }

    @Override
    Class<DatabaseSchemaVertexModel> getVertexModelClazz() {
        return DatabaseSchemaVertexModel.class;
    }
}
