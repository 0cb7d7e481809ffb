/*
 * Handles the Default type-code route by keeping EntityDefaultDO rows in the relational store and
 * DefaultVertexDO vertices in the graph store. It reaches the relational side through the mapper
 * and service, and the graph side through the alephSessionTemplate inherited from
 * AbstractTypeProcessStrategy. Relational lookups match on tenant, type code and a hash of the
 * guid rather than the raw guid. Graph calls use the type code in underscore case as the vertex
 * label. Bulk writes and deletes are split into consecutive chunks, with one store call per chunk.
 */
package com.rallavex.bigmeta.service.strategy.typeprocess;

import cn.hutool.core.date.LocalDateTimeUtil;
import cn.hutool.core.util.StrUtil;

import com.rallavex.aleph.core.binding.AlephWrappers;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseGraphDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseRelationVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.DefaultVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDefaultDO;
import com.rallavex.bigmeta.dao.mapper.rdms.EntityDefaultMapper;
import com.rallavex.bigmeta.graphservice.model.DefaultVertexModel;
import com.rallavex.bigmeta.service.EntityDefaultService;
import com.rallavex.bigmeta.service.constant.GraphConstant;
import com.rallavex.bigmeta.service.strategy.TypeCodeRouterEnum;
import com.rallavex.bigmeta.service.utils.TypeProcessUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.stereotype.Service;

/**
 * 默认实体后台处理实现类
 */
@Service
public class DefaultTypeProcessStrategyImpl extends AbstractTypeProcessStrategy<DefaultVertexDO, DefaultVertexModel, EntityDefaultDO> {

    /**
     * The service supplies the wrapper-based getOne, list and updateBatchById calls; the mapper
     * supplies the id-list select, guid removal and bulk insert statements.
     */
    @Resource
    EntityDefaultService entityDefaultService;
    @Resource
    EntityDefaultMapper entityDefaultMapper;

    @Override
    public List<EntityDefaultDO> selectListIgnoreDeleteByIdList(List<Long> idList) {
        // An empty or null id list returns a new mutable list without querying.
        if (CollectionUtils.isEmpty(idList)) {
            return Lists.newArrayList();
        }
        return entityDefaultMapper.selectListIgnoreDeleteByIdList(idList);
    }

    @Override
    public EntityDefaultDO queryBaseRelationDO(Long tenantId, String typeCode, String guid) {
        LambdaQueryWrapper<EntityDefaultDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(BaseGraphDO::getTenantId, tenantId);
        wrapper.eq(BaseRelationVertexDO::getTypeCode, typeCode);
        // The guid is hashed with TypeProcessUtil.buildGuidHash, the same call the set variant
        // uses, so both lookups compare the same key form.
        wrapper.eq(BaseRelationVertexDO::getGuidHash, TypeProcessUtil.buildGuidHash(guid));
        // Expects at most one row per tenant, type and guid hash; MyBatis-Plus getOne(wrapper)
        // throws when several rows match.
        return this.entityDefaultService.getOne(wrapper);
    }

    @Override
    public List<EntityDefaultDO> queryBaseRelationDOList(Long tenantId, String typeCode, Set<String> guidSet) {
        // Returning early on an empty set also avoids building an IN clause with no values.
        if (CollectionUtils.isEmpty(guidSet)) {
            return Lists.newArrayList();
        }
        List<String> list = Lists.newArrayList();
        for (String guid: guidSet) {
            list.add(TypeProcessUtil.buildGuidHash(guid));
        }
        LambdaQueryWrapper<EntityDefaultDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(BaseGraphDO::getTenantId, tenantId);
        wrapper.eq(BaseRelationVertexDO::getTypeCode, typeCode);
        wrapper.in(BaseRelationVertexDO::getGuidHash, list);
        return this.entityDefaultService.list(wrapper);
    }

    @Override
    public List<EntityDefaultDO> queryByBelongGuid(Long tenantId, String typeCode, String belongGuid){
        return Lists.newArrayList();
    }

    @Override
    public void batchVertexGraphDelete(String typeCode, List<String> guidList) {
        if (CollectionUtils.isEmpty(guidList)) {
            return;
        }
        // The label is the type code in underscore case, so "dataTable" becomes "data_table".
        String label = StrUtil.toUnderlineCase(typeCode);
        // Lists.partition yields consecutive sublists; 250 guids with a limit of 100 give three
        // deletes of 100, 100 and 50.
        List<List<String>> partition = Lists.partition(guidList, GraphConstant.BATCH_DELETE_MAX_SIZE);
        for (List<String> partitionGuidList : partition) {
            alephSessionTemplate.delete(AlephWrappers.deleteV(label, partitionGuidList));
        }
    }


    @Override
    public void batchVertexGraphInsert(String typeCode, List<DefaultVertexDO> baseVertexDOList) {
        if (CollectionUtils.isEmpty(baseVertexDOList)) {
            return;
        }
        // Vertex inserts are chunked by BATCH_UPDATE_MAX_SIZE, and saveV is called with each chunk
        // and the underscore-case label.
        List<? extends List<? extends BaseVertexDO>> partition = Lists.partition(baseVertexDOList, GraphConstant.BATCH_UPDATE_MAX_SIZE);
        for (List<? extends BaseVertexDO> partitionList : partition) {
            alephSessionTemplate.save(AlephWrappers.saveV(StrUtil.toUnderlineCase(typeCode), partitionList));
        }
    }

    @Override
    void removeByGuidList(Long tenantId, String typeCode, List<String> guidList) {
        if (CollectionUtils.isEmpty(guidList)) {
            return;
        }
        // The guids go to the mapper as given, not hashed, together with the current time and
        // TypeProcessUtil.buildDeleteValue.
        this.entityDefaultMapper.removeByGuidList(tenantId, typeCode, guidList, LocalDateTime.now(), TypeProcessUtil.buildDeleteValue());
    }

    @Override
    void batchUpdate(List<EntityDefaultDO> updateList) {
        if (CollectionUtils.isEmpty(updateList)) {
            return;
        }
        // Each chunk goes to updateBatchById, which matches rows by primary key.
        List<List<EntityDefaultDO>> partition = Lists.partition(updateList, GraphConstant.BATCH_UPDATE_MAX_SIZE);
        for (List<EntityDefaultDO> partitionList : partition) {
            this.entityDefaultService.updateBatchById(partitionList);
        }
    }

    @Override
    void batchInsert(List<EntityDefaultDO> insertList) {
        if (CollectionUtils.isEmpty(insertList)) {
            return;
        }
        // Relational inserts are chunked by the inherited batchSaveSize, not by a GraphConstant
        // limit as the other batch methods are.
        List<List<EntityDefaultDO>> partition = Lists.partition(insertList, batchSaveSize);
        for (List<EntityDefaultDO> entityDefaultDOList : partition) {
            this.entityDefaultMapper.insertList(entityDefaultDOList);
        }
    }

    @Override
    public DefaultVertexDO queryBaseVertexDO(Long tenantId, String typeCode, String guid) {
        DefaultVertexDO defaultVertexDO =
                this.alephSessionTemplate.selectOne(AlephWrappers.fetchV(StrUtil.toUnderlineCase(typeCode), new String[]{guid}).render(), DefaultVertexDO.class);
        // A missing vertex yields null, and assignJsonField runs only on a vertex that was found.
        if (defaultVertexDO == null) {
            return null;
        }
        assignJsonField(defaultVertexDO);
        return defaultVertexDO;
    }

    @Override
    public List<DefaultVertexDO> queryGraphVertexList(String typeCode, Set<String> guidList) {
        List<DefaultVertexDO> defaultVertexDOList = this.alephSessionTemplate.selectList(AlephWrappers.fetchV(StrUtil.toUnderlineCase(typeCode), guidList).render(), DefaultVertexDO.class);
        // An empty result is handed back unchanged.
        if (CollectionUtils.isEmpty(defaultVertexDOList)) {
            return defaultVertexDOList;
        }
        for (DefaultVertexDO defaultVertexDO : defaultVertexDOList) {
            // Vertices without properties are returned as fetched, without assignJsonField.
            if (MapUtils.isEmpty(defaultVertexDO.props())) {
                continue;
            }
            assignJsonField(defaultVertexDO);
        }
        return defaultVertexDOList;
    }

    @Override
    public LocalDateTime getMessageOrderTime(BaseRelationVertexDO baseRelationVertexDO) {
        // The order time comes from the first usable source: srcSysUpdateTime, then
        // collectStartTime, then the current time.
        ObjectNode json = baseRelationVertexDO.getJson();
        if (json == null) {
            return LocalDateTime.now();
        }
        JsonNode srcSysUpdateTimeNode = json.get("srcSysUpdateTime");
        if (srcSysUpdateTimeNode != null) {
            // The value is read as epoch milliseconds. A JSON null or non-numeric text node is not
            // Java null, so asLong gives 0 and the result is the epoch instant rather than the
            // next fallback.
            return LocalDateTimeUtil.of(srcSysUpdateTimeNode.asLong());
        }

        // 没有更新时间时，使用采集开始时间
        JsonNode collectStartTimeNode = json.get("collectStartTime");
        if (collectStartTimeNode != null) {
            return LocalDateTimeUtil.of(collectStartTimeNode.asLong());
        }
        return LocalDateTime.now();
    }

    @Override
    protected List<EntityDefaultDO> selectListByIdStart(Long tenantId, String typeCode, Long idStart, Integer pageSize) {
        // A null idStart starts the scan from 0, and a null pageSize reads 500 rows.
        if (idStart == null) {
            idStart = 0L;
        }
        if (pageSize == null) {
            pageSize = 500;
        }
        return entityDefaultService.selectByIdStart(tenantId, typeCode, idStart, pageSize);
    }

    @Override
    public TypeCodeRouterEnum getCondition() {
        // Registers this bean as the strategy for TypeCodeRouterEnum.Default.
        return TypeCodeRouterEnum.Default;
    }

    @Override
    Class<EntityDefaultDO> getRelationClazz() {
        return EntityDefaultDO.class;
    }

    @Override
    Class<DefaultVertexDO> getGraphClazz() {
        return DefaultVertexDO.class;
    }

    @Override
    Class<DefaultVertexModel> getVertexModelClazz() {
        return DefaultVertexModel.class;
    }
}
