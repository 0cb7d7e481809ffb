/*
 * Keeps Database metadata in two stores: relational rows scoped by tenant and matched by a guid
 * hash, and graph vertices keyed by the raw guid. Graph reads fill the JSON-backed fields of
 * loaded vertices before returning them, and writes are batched, with graph saves capped by
 * GraphConstant.BATCH_UPDATE_MAX_SIZE and relational inserts split by batchSaveSize. Message order
 * is judged by the source update time first and the collect start time second. Removing a database
 * reaches its schemas through the shared MetaSavingContext and then calls the schema strategy,
 * which queues each schema's tables on a Redis deque.
 */
package com.rallavex.bigmeta.service.strategy.typeprocess;

import cn.hutool.core.date.LocalDateTimeUtil;

import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseGraphDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseRelationVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.DatabaseVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDatabaseDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDatabaseSchemaDO;
import com.rallavex.bigmeta.dao.mapper.graph.DatabaseGraphMapper;
import com.rallavex.bigmeta.dao.mapper.rdms.EntityDatabaseMapper;
import com.rallavex.bigmeta.graphservice.model.DatabaseVertexModel;
import com.rallavex.bigmeta.graphservice.model.EntityDataModel;
import com.rallavex.bigmeta.service.EntityDatabaseSchemaService;
import com.rallavex.bigmeta.service.EntityDatabaseService;
import com.rallavex.bigmeta.service.constant.GraphConstant;
import com.rallavex.bigmeta.service.req.EntityDatabaseSchemaRequest;
import com.rallavex.bigmeta.service.strategy.MetaSavingContext;
import com.rallavex.bigmeta.service.strategy.TypeCodeRouterEnum;
import com.rallavex.bigmeta.service.utils.TypeProcessUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Save strategy for the Database type code. Removing a database cascades to its schemas and,
 * through them, to their tables.
 */
@Service
public class DatabaseTypeProcessStrategyImpl extends
    AbstractTypeProcessStrategy<DatabaseVertexDO, DatabaseVertexModel, EntityDatabaseDO> {

    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseTypeProcessStrategyImpl.class);

    @Resource
    EntityDatabaseService entityDatabaseService;

    @Resource
    EntityDatabaseMapper entityDatabaseMapper;

    @Resource
    DatabaseGraphMapper databaseGraphMapper;

    @Resource
    EntityDatabaseSchemaService entityDatabaseSchemaService;

    @Resource
    TypeProcessStrategy databaseSchemaTypeProcessStrategyImpl;

    @Override
    public List<EntityDatabaseDO> selectListIgnoreDeleteByIdList(List<Long> idList) {
        // Both null and empty lists stop here, so the mapper never gets an empty IN list.
        if (CollectionUtils.isEmpty(idList)) {
            return Lists.newArrayList();
        }
        return entityDatabaseMapper.selectListIgnoreDeleteByIdList(idList);
    }

    @Override
    public EntityDatabaseDO queryBaseRelationDO(Long tenantId, String typeCode, String guid) {
        LambdaQueryWrapper<EntityDatabaseDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(BaseGraphDO::getTenantId, tenantId);
        // The lookup uses the tenant and the guid hash, and expects at most one row.
        wrapper.eq(BaseRelationVertexDO::getGuidHash, TypeProcessUtil.buildGuidHash(guid));
        return entityDatabaseService.getOne(wrapper);
    }

    /**
     * The tenant and type code are not used; the vertex is found by guid alone, and a missing
     * vertex returns null before any JSON fields are assigned.
     */
    @Override
    public DatabaseVertexDO queryBaseVertexDO(Long tenantId, String typeCode, String guid) {
        DatabaseVertexDO databaseVertexDO = databaseGraphMapper.selectById(guid);
        if (databaseVertexDO == null) {
            return null;
        }
        assignJsonField(databaseVertexDO);
        return databaseVertexDO;
    }

    @Override
    public List<EntityDatabaseDO> queryBaseRelationDOList(Long tenantId, String typeCode, Set<String> guidSet) {
        // An empty guid set returns an empty list without querying.
        if (CollectionUtils.isEmpty(guidSet)) {
            return Lists.newArrayList();
        }
        List<String> list = Lists.newArrayList();
        // Each guid is hashed, because the relational rows are matched on the stored hash; two
        // guids give two entries in the IN clause.
        for (String guid : guidSet) {
            list.add(TypeProcessUtil.buildGuidHash(guid));
        }
        LambdaQueryWrapper<EntityDatabaseDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(BaseGraphDO::getTenantId, tenantId);
        wrapper.in(BaseRelationVertexDO::getGuidHash, list);
        return entityDatabaseService.list(wrapper);
    }

    @Override
    public List<DatabaseVertexDO> queryGraphVertexList(String typeCode, Set<String> guidList) {
        // The guid set goes to the mapper unchanged, and a null or empty result is returned as is.
        List<DatabaseVertexDO> databaseVertexDOList = databaseGraphMapper.selectByIds(guidList);
        if (CollectionUtils.isEmpty(databaseVertexDOList)) {
            return databaseVertexDOList;
        }
        for (DatabaseVertexDO databaseVertexDO : databaseVertexDOList) {
            // Vertices with empty props come back without their JSON fields filled.
            if (MapUtils.isEmpty(databaseVertexDO.props())) {
                continue;
            }
            assignJsonField(databaseVertexDO);
        }
        return databaseVertexDOList;
    }

    @Override
    public void batchVertexGraphDelete(String typeCode, List<String> guidList) {
        // Null or empty input is a no-op, so deleteByIds is only called with at least one guid.
        if (CollectionUtils.isEmpty(guidList)) {
            return;
        }
        databaseGraphMapper.deleteByIds(guidList);
    }

    @Override
    public void batchVertexGraphInsert(String typeCode, List<DatabaseVertexDO> baseVertexDOList) {
        if (CollectionUtils.isEmpty(baseVertexDOList)) {
            return;
        }
        // Graph saves go in chunks of at most 500. For example, 501 vertices become saves of 500
        // and 1.
        if (baseVertexDOList.size() <= GraphConstant.BATCH_UPDATE_MAX_SIZE) {
            databaseGraphMapper.save(baseVertexDOList);
        } else {
            List<List<DatabaseVertexDO>> partition = Lists.partition(baseVertexDOList, GraphConstant.BATCH_UPDATE_MAX_SIZE);
            for (List<DatabaseVertexDO> databaseVertexDOList : partition) {
                databaseGraphMapper.save(databaseVertexDOList);
            }
        }
    }

    @Override
    void removeByGuidList(Long tenantId, String typeCode, List<String> guidList) {
        if (CollectionUtils.isEmpty(guidList)) {
            return;
        }
        // The guids are passed raw, together with the tenant, the current time and the value from
        // buildDeleteValue; how the rows are changed is decided by the mapper.
        entityDatabaseMapper.removeByGuidList(tenantId, guidList, LocalDateTime.now(), TypeProcessUtil.buildDeleteValue());
    }

    @Override
    void batchUpdate(List<EntityDatabaseDO> updateList) {
        if (CollectionUtils.isEmpty(updateList)) {
            return;
        }
        // updateBatchById matches each row by its primary id, so every row in the list must
        // already carry one.
        entityDatabaseService.updateBatchById(updateList);
    }

    @Override
    void batchInsert(List<EntityDatabaseDO> insertList) {
        if (CollectionUtils.isEmpty(insertList)) {
            return;
        }
        // Relational inserts are split by the shared batchSaveSize.
        List<List<EntityDatabaseDO>> partition = Lists.partition(insertList, this.batchSaveSize);
        // Each chunk is one insertList call; with a batchSaveSize of 200, for example, 450 rows
        // become inserts of 200, 200 and 50.
        for (List<EntityDatabaseDO> entityDatabaseDOList : partition) {
            entityDatabaseMapper.insertList(entityDatabaseDOList);
        }
    }

    @Override
    protected boolean compareMessageTimeOrderValid(BaseRelationVertexDO baseRelationVertexDO,
            BaseRelationVertexDO oldBaseRelationVertexDO) {
        // With no stored row, the incoming message is always accepted as in order.
        if (oldBaseRelationVertexDO == null) {
            return true;
        }
        EntityDatabaseDO entityDatabaseDO = (EntityDatabaseDO) baseRelationVertexDO;
        EntityDatabaseDO oldEntityDatabaseDO = (EntityDatabaseDO) oldBaseRelationVertexDO;
        // The incoming and stored source update times and collect start times go to the inherited
        // comparison, which decides whether the incoming row is newer.
        return compareMessageTimeOrderValid(entityDatabaseDO.getSrcSysUpdateTime(), oldEntityDatabaseDO.getSrcSysUpdateTime(),
                entityDatabaseDO.getCollectStartTime(), oldEntityDatabaseDO.getCollectStartTime());
    }

    @Override
    public LocalDateTime getMessageOrderTime(BaseRelationVertexDO baseRelationVertexDO) {
        EntityDatabaseDO entityDatabaseDO = (EntityDatabaseDO) baseRelationVertexDO;
        // The source update time wins over the collect start time. With neither set, the current
        // time is used.
        if (entityDatabaseDO.getSrcSysUpdateTime() != null) {
            // Only the first non-null time counts; a row with both times set is ordered by its
            // source update time alone.
            return LocalDateTimeUtil.of(entityDatabaseDO.getSrcSysUpdateTime());
        } else if (entityDatabaseDO.getCollectStartTime() != null) {
            return LocalDateTimeUtil.of(entityDatabaseDO.getCollectStartTime());
        }
        return LocalDateTime.now();
    }

    /**
     * For each schema of this database, a removal model is put into the context first. Then the
     * schema strategy queues that schema's tables. No schemas means nothing is done.
     */
    @Override
    public void processRemoveVertexList(String guid, String belongGuid, MetaSavingContext metaSavingContext) {
        // The schema lookup is scoped to this database's guid and the tenant held in the context.
        EntityDatabaseSchemaRequest entityDatabaseSchemaRequest = new EntityDatabaseSchemaRequest();
        entityDatabaseSchemaRequest.setDatabaseGuid(guid);
        entityDatabaseSchemaRequest.setTenantId(metaSavingContext.getTenantId());
        List<EntityDatabaseSchemaDO> entityDatabaseSchemaDOList = entityDatabaseSchemaService.selectEntityDatabaseSchemaByDatabaseGuid(entityDatabaseSchemaRequest);
        if (CollectionUtils.isNotEmpty(entityDatabaseSchemaDOList)) {
            for (EntityDatabaseSchemaDO entityDatabaseSchemaDO : entityDatabaseSchemaDOList) {
                // The enum name serves as the type code, so it must match the code the schema
                // strategy is routed by.
                EntityDataModel deleteDatabaseSchemaDataModel = TypeProcessUtil.buildRemoveEntityDataModel(TypeCodeRouterEnum.DatabaseSchema.name(), entityDatabaseSchemaDO.getGuid());
                // Passing null as the second argument goes by the shown call only. Its meaning is
                // decided inside the saving service.
                ingestionSavingService.convertToBaseVertexModelAndPutIntoContext(deleteDatabaseSchemaDataModel, null, metaSavingContext);
                // Runs after the removal model is in the context, once per schema; the schema
                // strategy reads only the schema guid and the context tenant, so belongGuid is
                // passed along but not used there.
                databaseSchemaTypeProcessStrategyImpl.processRemoveVertexList(entityDatabaseSchemaDO.getGuid(), belongGuid, metaSavingContext);
            }
        }
    }

    @Override
    protected List<EntityDatabaseDO> selectListByIdStart(Long tenantId, String typeCode, Long idStart, Integer pageSize) {
        // Null paging arguments default to starting at id 0 with pages of 500.
        if (idStart == null) {
            idStart = 0L;
        }
        if (pageSize == null) {
            pageSize = 500;
        }
        // The tenant is passed through as given; only the two paging values are defaulted.
        return entityDatabaseService.selectByIdStart(tenantId, idStart, pageSize);
    }

    @Override
    public TypeCodeRouterEnum getCondition() {
        // This value routes Database type codes to this strategy.
        return TypeCodeRouterEnum.Database;
    }

    @Override
    Class<EntityDatabaseDO> getRelationClazz() {
        // The class tokens returned here and below tie the three generic types of this strategy to
        // concrete classes.
        return EntityDatabaseDO.class;
    }

    @Override
    Class<DatabaseVertexDO> getGraphClazz() {
        return DatabaseVertexDO.class;
    }

    @Override
    Class<DatabaseVertexModel> getVertexModelClazz() {
        return DatabaseVertexModel.class;
    }
}
