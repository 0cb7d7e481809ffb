/*
 * Keeps column metadata in two stores and reconciles them for the ingestion pipeline: a relational
 * table, matched on tenant plus a hash of the guid and soft-deleted, and a graph store keyed by
 * the raw guid. The methods override hooks of AbstractTypeProcessStrategy, which supplies shared
 * helpers such as assignJsonField, batchSaveSize and the lineage and edge services. Batch reads,
 * writes and deletes are split into chunks sized by GraphConstant limits. Message order is judged
 * first by source-system update time and then by collect start time. A column's owning table
 * becomes a table-has-column edge, which is placed in the shared MetaSavingContext.
 */
package com.rallavex.bigmeta.service.strategy.typeprocess;

import cn.hutool.core.date.LocalDateTimeUtil;

import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseRelationVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.ColumnVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityColumnDO;
import com.rallavex.bigmeta.dao.mapper.graph.ColumnGraphMapper;
import com.rallavex.bigmeta.dao.mapper.rdms.EntityColumnMapper;
import com.rallavex.bigmeta.graphservice.enums.IngestionOperateTypeEnum;
import com.rallavex.bigmeta.graphservice.enums.OperateDmlEnum;
import com.rallavex.bigmeta.graphservice.model.BaseVertexModel;
import com.rallavex.bigmeta.graphservice.model.ColumnVertexModel;
import com.rallavex.bigmeta.graphservice.model.EntityDataModel;
import com.rallavex.bigmeta.metalake.enums.EdgeTypeEnum;
import com.rallavex.bigmeta.service.EntityColumnService;
import com.rallavex.bigmeta.service.constant.GraphConstant;
import com.rallavex.bigmeta.service.dto.VertexLineageProcessDTO;
import com.rallavex.bigmeta.service.strategy.MetaSavingContext;
import com.rallavex.bigmeta.service.strategy.TypeCodeRouterEnum;
import com.rallavex.bigmeta.service.utils.TypeProcessUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @Description: 字段处理策略
 */
@Service
public class ColumnTypeProcessStrategyImpl extends AbstractTypeProcessStrategy<ColumnVertexDO, ColumnVertexModel, EntityColumnDO> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ColumnTypeProcessStrategyImpl.class);

    @Resource
    EntityColumnService entityColumnService;

    @Resource
    EntityColumnMapper entityColumnMapper;

    @Resource
    ColumnGraphMapper columnGraphMapper;

    /**
     * A null or empty id list skips the mapper and returns a new mutable list, so callers can
     * append to the result.
     */
    @Override
    public List<EntityColumnDO> selectListIgnoreDeleteByIdList(List<Long> idList) {
        if (CollectionUtils.isEmpty(idList)) {
            return Lists.newArrayList();
        }
        return entityColumnMapper.selectListIgnoreDeleteByIdList(idList);
    }

    /**
     * Rows are matched on tenant plus guid hash, not on the raw guid, so each incoming guid is
     * first hashed with TypeProcessUtil.buildGuidHash.
     */
    @Override
    public List<EntityColumnDO> queryBaseRelationDOList(Long tenantId, String typeCode, Set<String> guidSet) {
        if (guidSet == null || guidSet.isEmpty()) {
            return Lists.newArrayList();
        }
        // 生成guidHash
        List<String> list = Lists.newArrayList();
        for (String guid : guidSet) {
            list.add(TypeProcessUtil.buildGuidHash(guid));
        }
        List<EntityColumnDO> resultList = Lists.newArrayList();
        // Chunking keeps every IN clause within BATCH_QUERY_MAX_SIZE. If the limit were 500, 1200
        // guids would run three queries of 500, 500 and 200, with results appended in chunk order.
        List<List<String>> partition = Lists.partition(list, GraphConstant.BATCH_QUERY_MAX_SIZE);
        for (List<String> guidList : partition) {
            LambdaQueryWrapper<EntityColumnDO> wrapper = Wrappers.lambdaQuery();
            wrapper.eq(EntityColumnDO::getTenantId, tenantId);
            wrapper.in(EntityColumnDO::getGuidHash, guidList);
            resultList.addAll(entityColumnService.list(wrapper));
        }
        return resultList;
    }

    /**
     * MyBatis-Plus getOne(wrapper) throws when more than one row matches, so this relies on tenant
     * plus guid hash being unique among the rows it sees. It returns null when no row matches.
     */
    @Override
    public EntityColumnDO queryBaseRelationDO(Long tenantId, String typeCode, String guid) {
        LambdaQueryWrapper<EntityColumnDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(EntityColumnDO::getTenantId, tenantId);
        wrapper.eq(EntityColumnDO::getGuidHash, TypeProcessUtil.buildGuidHash(guid));
        return entityColumnService.getOne(wrapper);
    }

    /**
     * The graph lookup uses the raw guid with no tenant filter, unlike the relational queries.
     * JSON fields are filled only when a vertex is found.
     */
    @Override
    public ColumnVertexDO queryBaseVertexDO(Long tenantId, String typeCode, String guid) {
        ColumnVertexDO columnVertexDO = columnGraphMapper.selectById(guid);
        if (columnVertexDO == null) {
            return null;
        }
        assignJsonField(columnVertexDO);
        return columnVertexDO;
    }

    @Override
    public List<ColumnVertexDO> queryGraphVertexList(String typeCode, Set<String> guidList) {
        if (guidList == null || guidList.isEmpty()) {
            return Lists.newArrayList();
        }
        List<ColumnVertexDO> resultList = Lists.newArrayList();

        // A set at or under the limit is sent in one call. A larger set is first copied into a
        // list, because Lists.partition needs a List rather than a Set.
        if (guidList.size() <= GraphConstant.BATCH_QUERY_MAX_SIZE) {
            // 不分批
            List<ColumnVertexDO> columnVertexList = columnGraphMapper.selectByIds(guidList);
            if (CollectionUtils.isNotEmpty(columnVertexList)) {
                resultList.addAll(columnVertexList);
            }
        } else {
            // 分批
            List<String> allGuidList = Lists.newArrayList(guidList);
            List<List<String>> partition = Lists.partition(allGuidList, GraphConstant.BATCH_QUERY_MAX_SIZE);
            for (List<String> partitionGuidList : partition) {
                List<ColumnVertexDO> columnVertexList = columnGraphMapper.selectByIds(partitionGuidList);
                if (CollectionUtils.isNotEmpty(columnVertexList)) {
                    resultList.addAll(columnVertexList);
                }
            }
        }
        if (CollectionUtils.isEmpty(resultList)) {
            return resultList;
        }
        // Vertices with an empty props map are returned as they are, without assignJsonField.
        // queryBaseVertexDO, by contrast, fills fields for any vertex it finds.
        for (ColumnVertexDO columnVertexDO : resultList) {
            if (MapUtils.isEmpty(columnVertexDO.props())) {
                continue;
            }
            assignJsonField(columnVertexDO);
        }
        return resultList;
    }

    @Override
    public void batchVertexGraphDelete(String typeCode, List<String> guidList) {
        if (CollectionUtils.isEmpty(guidList)) {
            return;
        }
        // Graph deletes use their own chunk size, BATCH_DELETE_MAX_SIZE, separate from the query
        // and update limits.
        List<List<String>> partition = Lists.partition(guidList, GraphConstant.BATCH_DELETE_MAX_SIZE);
        for (List<String> partitionGuidList : partition) {
            columnGraphMapper.deleteByIds(partitionGuidList);
        }
    }

    @Override
    public void batchVertexGraphInsert(String typeCode, List<ColumnVertexDO> baseVertexDOList) {
        if (CollectionUtils.isEmpty(baseVertexDOList)) {
            return;
        }
        // Graph inserts are chunked by BATCH_UPDATE_MAX_SIZE and written with the mapper's save
        // call, one call per chunk.
        List<List<ColumnVertexDO>> partition = Lists.partition(baseVertexDOList, GraphConstant.BATCH_UPDATE_MAX_SIZE);

        for (List<ColumnVertexDO> columnVertexList : partition) {
            columnGraphMapper.save(columnVertexList);
        }
    }

    /**
     * Rows are marked deleted with the current time and the value from
     * TypeProcessUtil.buildDeleteValue instead of being physically removed.
     */
    @Override
    void removeByGuidList(Long tenantId, String typeCode, List<String> guidList) {
        if (CollectionUtils.isEmpty(guidList)) {
            return;
        }
        // 软删除
        entityColumnMapper.removeByGuidList(tenantId, guidList, LocalDateTime.now(), TypeProcessUtil.buildDeleteValue());
    }

    /**
     * Relational updates go by primary key, chunk by chunk, so each entity in updateList needs its
     * id set.
     */
    @Override
    void batchUpdate(List<EntityColumnDO> updateList) {
        if (CollectionUtils.isEmpty(updateList)) {
            return;
        }
        List<List<EntityColumnDO>> partition = Lists.partition(updateList, GraphConstant.BATCH_UPDATE_MAX_SIZE);
        for (List<EntityColumnDO> partitionColumnList : partition) {
            entityColumnService.updateBatchById(partitionColumnList);
        }
    }

    @Override
    void batchInsert(List<EntityColumnDO> insertList) {
        if (CollectionUtils.isEmpty(insertList)) {
            return;
        }
        // Relational inserts are chunked by the inherited batchSaveSize, while updates use
        // GraphConstant.BATCH_UPDATE_MAX_SIZE.
        List<List<EntityColumnDO>> partition = Lists.partition(insertList, batchSaveSize);
        for (List<EntityColumnDO> entityColumnDOList : partition) {
            entityColumnMapper.insertList(entityColumnDOList);
        }
    }

    /**
     * Lists every column of a table by hashing the owning table's guid and matching it against
     * tableGuidHash within the tenant.
     */
    @Override
    public List<? extends BaseRelationVertexDO> queryByBelongGuid(Long tenantId, String typeCode, String belongGuid) {
        LambdaQueryWrapper<EntityColumnDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(EntityColumnDO::getTenantId, tenantId);
        wrapper.eq(EntityColumnDO::getTableGuidHash, TypeProcessUtil.buildGuidHash(belongGuid));
        return entityColumnService.list(wrapper);
    }

    /**
     * With no stored record, the incoming message is always accepted. Otherwise both timestamp
     * pairs go to the inherited overload, which decides whether the new message is not older.
     */
    @Override
    protected boolean compareMessageTimeOrderValid(BaseRelationVertexDO baseRelationVertexDO, BaseRelationVertexDO oldBaseRelationVertexDO) {
        if (oldBaseRelationVertexDO == null) {
            return true;
        }
        EntityColumnDO entityColumnDO = (EntityColumnDO) baseRelationVertexDO;
        EntityColumnDO oldEntityColumnDO = (EntityColumnDO) oldBaseRelationVertexDO;
        return compareMessageTimeOrderValid(entityColumnDO.getSrcSysUpdateTime(), oldEntityColumnDO.getSrcSysUpdateTime(),
                entityColumnDO.getCollectStartTime(), oldEntityColumnDO.getCollectStartTime());
    }

    /**
     * Fallback order: source-system update time, then collect start time, then the current time.
     * For example, a column carrying only collectStartTime is ordered by that value.
     */
    @Override
    public LocalDateTime getMessageOrderTime(BaseRelationVertexDO baseRelationVertexDO) {
        EntityColumnDO entityColumnDO = (EntityColumnDO) baseRelationVertexDO;
        if (entityColumnDO.getSrcSysUpdateTime() != null) {
            return LocalDateTimeUtil.of(entityColumnDO.getSrcSysUpdateTime());
        }
        if (entityColumnDO.getCollectStartTime() != null) {
            return LocalDateTimeUtil.of(entityColumnDO.getCollectStartTime());
        }
        return LocalDateTime.now();
    }

    /**
     * The owning entity's model must be in the context map under belongGuid. When the owner is
     * itself being deleted, this column is left to that deletion.
     */
    @Override
    public void processRemoveVertexList(String guid, String belongGuid, MetaSavingContext metaSavingContext) {
        // 所属实体本身是删除操作时直接跳过
        EntityDataModel dataModel = metaSavingContext.getGuidEntityDataModelMap().get(belongGuid);
        if (IngestionOperateTypeEnum.DELETE.name().equalsIgnoreCase(dataModel.getOperateType())) {
            return;
        }
        // Lineage removal starts from this single column. The resulting DTO is turned into removal
        // data in the same context, so it is saved along with the rest of the batch.
        VertexLineageProcessDTO vertexLineageProcessDTO = lineageHandle.processRemoveStartColumnVertex(metaSavingContext.getTenantId(), Collections.singletonList(guid));
        ingestionSavingService.convertRemoveDataPutIntoContext(vertexLineageProcessDTO, metaSavingContext);
    }

    @Override
    protected void processFieldFilling(BaseRelationVertexDO baseRelationVertexDO, BaseRelationVertexDO oldBaseRelationVertexDO, MetaSavingContext metaSavingContext) {
        EntityColumnDO newEntityColumnDO = (EntityColumnDO) baseRelationVertexDO;
        EntityColumnDO oldEntityColumnDO = (EntityColumnDO) oldBaseRelationVertexDO;
        // Length, scale and precision are replaced only when the new data type is non-blank and
        // differs from the old one, ignoring case. Nulls are copied too. For example, VARCHAR to
        // DECIMAL copies all three, but varchar to VARCHAR keeps the old values. The base class
        // then applies its general filling.
        if (StringUtils.isNotBlank(newEntityColumnDO.getDataType())
                && !newEntityColumnDO.getDataType().equalsIgnoreCase(oldEntityColumnDO.getDataType())) {
            oldEntityColumnDO.setDataLength(newEntityColumnDO.getDataLength());
            oldEntityColumnDO.setScale(newEntityColumnDO.getScale());
            oldEntityColumnDO.setPrecision(newEntityColumnDO.getPrecision());
        }
        super.processFieldFilling(baseRelationVertexDO, oldBaseRelationVertexDO, metaSavingContext);
    }

    @Override
    protected List<EntityColumnDO> selectListByIdStart(Long tenantId, String typeCode, Long idStart, Integer pageSize) {
        // Paging defaults: a null start id begins at 0, and a null page size becomes 500.
        if (idStart == null) {
            idStart = 0L;
        }
        if (pageSize == null) {
            pageSize = 500;
        }
        return entityColumnService.selectByIdStart(tenantId, idStart, pageSize);
    }

    /**
     * 列增加血缘，列和表的所属关系
     */
    @Override
    public void belongLineageEdge(BaseVertexModel baseVertexModel, MetaSavingContext metaSavingContext) {
        ColumnVertexModel columnVertexModel = (ColumnVertexModel) baseVertexModel;
        // A column with no owning table produces no edge.
        String tableGuid = columnVertexModel.getBelongGuid();
        if (tableGuid == null) {
            return;
        }
        // The edge key combines the edge type code, table guid, column guid and the default rank,
        // so the same table-column pair always yields the same key.
        String edgeUniqueKey = TypeProcessUtil.buildEdgeKey(EdgeTypeEnum.TABLE_HAVE_COLUMN.getCode(), tableGuid, columnVertexModel.getGuid(), GraphConstant.DEFAULT_RANK_VALUE);

        // 如果该边已经在上下文出现过，直接跳过此操作
        if (metaSavingContext.getGuidEntityDataModelMap().containsKey(edgeUniqueKey)) {
            return;
        }

        // The edge payload carries the column's source update and collect start times, leaving out
        // any that are null, so the edge has the same ordering data as the column.
        ObjectNode objectNode = objectMapper.createObjectNode();
        if (columnVertexModel.getSrcSysUpdateTime() != null) {
            objectNode.put("srcSysUpdateTime", columnVertexModel.getSrcSysUpdateTime());
        }
        if (columnVertexModel.getCollectStartTime() != null) {
            objectNode.put("collectStartTime", columnVertexModel.getCollectStartTime());
        }
        // The edge is submitted as an UPDATE operation, built from the table guid as source and
        // the column guid as target.
        EntityDataModel entityDataModel = TypeProcessUtil.buildEdgeEntityDataModel(EdgeTypeEnum.TABLE_HAVE_COLUMN.getCode(),
                tableGuid, columnVertexModel.getGuid(), objectNode, OperateDmlEnum.UPDATE);
        edgeTypeProcessService.convertToBaseEdgeModelAndPutIntoContext(entityDataModel, metaSavingContext);
    }

    @Override
    public TypeCodeRouterEnum getCondition() {
        // Routing key under which this strategy is chosen for column entities.
        return TypeCodeRouterEnum.Column;
    }

    /**
     * Class tokens let the generic base class handle the concrete relational, graph and model
     * types.
     */
    @Override
    Class<EntityColumnDO> getRelationClazz() {
        return EntityColumnDO.class;
    }

    @Override
    Class<ColumnVertexDO> getGraphClazz() {
        return ColumnVertexDO.class;
    }

    @Override
    Class<ColumnVertexModel> getVertexModelClazz() {
        return ColumnVertexModel.class;
    }
}
