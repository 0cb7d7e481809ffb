/*
 * Records which entity ids a DML change touched and later replays them as consistency checks
 * between the metadata store and the graph tables, tracking each record's progress in its status
 * column. saveEffectIds writes an INIT row holding the ids as a comma-joined string and a start
 * time one minute ahead. checkRelationGraph picks up INIT rows that are due, marks each CHECKING,
 * hands entity types to TypeProcessContainer.doCheckAndSave and ends each row in SUCCESS or
 * FAILURE. compareConsistency instead runs a full per-type comparison for a tenant.
 */
package com.rallavex.bigmeta.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.common.util.JsonObjectUtil;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.graphservice.RelationGraphCheckDO;
import com.rallavex.bigmeta.dao.dataobj.metalake.MetaTypeDO;
import com.rallavex.bigmeta.dao.mapper.rdms.RelationGraphCheckMapper;
import com.rallavex.bigmeta.graphservice.enums.CheckStatusEnum;
import com.rallavex.bigmeta.graphservice.enums.OperateDmlEnum;
import com.rallavex.bigmeta.metalake.enums.ErTypeEnum;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;
import com.rallavex.bigmeta.service.RelationGraphCheckService;
import com.rallavex.bigmeta.service.handle.MetaTypeHandle;
import com.rallavex.bigmeta.service.strategy.TypeCodeRouterEnum;
import com.rallavex.bigmeta.service.strategy.typeprocess.TypeProcessContainer;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 关系图数据一致性检查 服务实现类
 * </p>
 */
@Service
public class RelationGraphCheckServiceImpl extends ServiceImpl<RelationGraphCheckMapper, RelationGraphCheckDO> implements RelationGraphCheckService {

    private static final Logger LOGGER = LoggerFactory.getLogger(RelationGraphCheckServiceImpl.class);

    @Resource
    MetaTypeHandle metaTypeHandle;

    /**
     * 保存待check的 数据id
     *
     * @param metaTypeModel
     */
    @Override
    public void saveEffectIds(Long tenantId, MetaTypeModel metaTypeModel, OperateDmlEnum operateDmlEnum, List<Long> idList) {
        // An empty id list saves nothing. A list holding only nulls is stopped below, when
        // buildIdStr returns null.
        if (CollectionUtils.isEmpty(idList)) {
            return;
        }
        RelationGraphCheckDO relationGraphCheckDO = new RelationGraphCheckDO();
        relationGraphCheckDO.setTypeCode(metaTypeModel.getTypeCode());
        // The caller's model is changed here: both timestamps are cleared before a JSON round trip
        // into a MetaTypeDO, so the stored type snapshot carries no create or update time.
        metaTypeModel.setGmtCreate(null);
        metaTypeModel.setGmtUpdate(null);
        relationGraphCheckDO.setMetaType(JsonObjectUtil.toObject(JsonObjectUtil.toString(metaTypeModel), MetaTypeDO.class));
        // checkRelationGraph only selects rows whose checkStartTime is not after now, so a saved
        // record becomes due about one minute after this call.
        relationGraphCheckDO.setCheckStartTime(LocalDateTime.now().plusMinutes(1));
        relationGraphCheckDO.setOperateDml(operateDmlEnum.name());
        String affectedIds = buildIdStr(idList);
        if (affectedIds == null) {
            return;
        }
        relationGraphCheckDO.setAffectedIds(affectedIds);
        relationGraphCheckDO.setStatus(CheckStatusEnum.INIT.getCode());
        relationGraphCheckDO.setTenantId(tenantId);
        this.save(relationGraphCheckDO);
    }

    /**
     * Joins non-null ids by prefixing each with a comma and dropping the first character at the
     * end: [3, null, 7] builds ",3,7" and returns "3,7". Returns null when no id was appended, so
     * no record is written.
     */
    private String buildIdStr(List<Long> idList) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Long id : idList) {
            if (id == null) {
                continue;
            }
            stringBuilder.append(",").append(id);
        }
        if (stringBuilder.length() == 0) {
            return null;
        }
        return stringBuilder.substring(1);
    }

    /**
     * 读取保存的数据，去做 检查。
     */
    @Override
    public void checkRelationGraph() {
        // 先查询，待检查的数据
        LambdaQueryWrapper<RelationGraphCheckDO> wrapper = Wrappers.lambdaQuery();
        // Only due INIT rows are read, so rows in CHECKING, SUCCESS or FAILURE are not picked up
        // again by this query.
        wrapper.eq(RelationGraphCheckDO::getStatus, CheckStatusEnum.INIT.getCode())
                .le(RelationGraphCheckDO::getCheckStartTime, LocalDateTime.now());
        List<RelationGraphCheckDO> list = this.list(wrapper);
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        for (RelationGraphCheckDO relationGraphCheckDO : list) {
            try {
                // The status is written to the database before any work, so a run that stops
                // partway through a record leaves that record CHECKING.
                changeRecordStatus(relationGraphCheckDO, CheckStatusEnum.CHECKING);
                MetaTypeDO metaType = relationGraphCheckDO.getMetaType();
                String affectedIds = relationGraphCheckDO.getAffectedIds();
                if (StringUtils.isBlank(affectedIds)) {
                    continue;
                }
                // StringUtils.split treats adjacent commas as one and drops empty tokens. A
                // non-numeric token makes parseLong throw, which ends the record in FAILURE.
                String[] idArray = StringUtils.split(affectedIds, ",");
                List<Long> idList = Lists.newArrayList();
                for (String idStr : idArray) {
                    idList.add(Long.parseLong(idStr));
                }

                // Only ENTITY types are checked, and any other er type reaches SUCCESS without a
                // check.
                if (metaType.getErType().equals(ErTypeEnum.ENTITY.getCode())) {
                    TypeCodeRouterEnum typeCodeRouterEnum = TypeCodeRouterEnum.getEnumByName(relationGraphCheckDO.getTypeCode());
                    TypeProcessContainer.doCheckAndSave(typeCodeRouterEnum, relationGraphCheckDO.getTenantId(), idList, relationGraphCheckDO.getOperateDml(), metaType);
                }
                changeRecordStatus(relationGraphCheckDO, CheckStatusEnum.SUCCESS);
            } catch (Exception e) {
                LogUtils.error(LOGGER, e, "check relational graph data consistency failure，relationGraphCheckDO: {}", JsonObjectUtil.toString(relationGraphCheckDO));
                changeRecordStatus(relationGraphCheckDO, CheckStatusEnum.FAILURE);
            }

        }
    }

    private void changeRecordStatus(RelationGraphCheckDO relationGraphCheckDO, CheckStatusEnum checkStatusEnum) {
        relationGraphCheckDO.setStatus(checkStatusEnum.getCode());
        this.updateById(relationGraphCheckDO);
    }

    /**
     * 比较 知识库 类型code 和 节点表，边表里数据 id一致情况
     *
     * @param tenantId
     * @param typeCodeList
     */
    @Override
    public void compareConsistency(Long tenantId, List<String> typeCodeList) {
        List<MetaTypeModel> metaTypeModels = metaTypeHandle.queryAllTypeCodeByTenantId(tenantId);
        if (CollectionUtils.isEmpty(metaTypeModels)) {
            return;
        }
        if (CollectionUtils.isEmpty(typeCodeList)) {
            for (MetaTypeModel metaTypeModel : metaTypeModels) {
                doCompareConsistency(metaTypeModel);
            }
        } else {
            // Collectors.toMap throws IllegalStateException if the tenant has two models with the
            // same type code. Requested codes missing from the map are logged with the full type
            // list and skipped.
            Map<String, MetaTypeModel> collect = metaTypeModels.stream()
                    .collect(Collectors.toMap(MetaTypeModel::getTypeCode, one -> one));
            for (String typeCode : typeCodeList) {
                MetaTypeModel metaTypeModel = collect.get(typeCode);
                if (metaTypeModel == null) {
                    LogUtils.warn(LOGGER, "typeCode:{} is invalid, check it with meta type system, all type code list: {}", typeCode, JSON.toJSONString(metaTypeModels));
                    continue;
                }
                doCompareConsistency(metaTypeModel);
            }
        }
    }

    /**
     * Copies the model into a MetaTypeDO by property names and runs the type-wide check only for
     * ENTITY types, passing over the others.
     */
    private void doCompareConsistency(MetaTypeModel metaTypeModel) {
        MetaTypeDO metaTypeDO = BeanUtil.copyProperties(metaTypeModel, MetaTypeDO.class);
        if (metaTypeModel.getErType().equals(ErTypeEnum.ENTITY.getCode())) {
            TypeProcessContainer.checkTypeCodeDataConsistency(metaTypeDO);
        }
    }


}
