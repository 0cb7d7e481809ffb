/*
 * Wraps the datasource–task relation table in a MyBatis-Plus ServiceImpl and relies on its
 * inherited remove, list, save and updateById. Queries filter by tenant id together with the task
 * or datasource id, while insert and update pass the relation object straight through.
 */
package com.rallavex.bigmeta.service.impl;

import com.rallavex.bigmeta.dao.dataobj.datasource.DatasourceTaskRelationDO;
import com.rallavex.bigmeta.dao.mapper.rdms.DatasourceTaskRelationMapper;
import com.rallavex.bigmeta.service.DatasourceTaskRelationService;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class DatasourceTaskRelationServiceImpl extends ServiceImpl<DatasourceTaskRelationMapper, DatasourceTaskRelationDO> implements DatasourceTaskRelationService {

    /**
     * Removes every relation of the task within the tenant; when no row matches, nothing is
     * removed.
     */
    @Override
    public void deleteRelationByTaskId(Long taskId, Long tenantId) {
        LambdaQueryWrapper<DatasourceTaskRelationDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(DatasourceTaskRelationDO::getTaskId, taskId);
        wrapper.eq(DatasourceTaskRelationDO::getTenantId, tenantId);
        this.remove(wrapper);
    }

    /**
     * True when at least one relation in the tenant links the datasource with isSchema set. It
     * loads all matching rows just to test whether the list is empty.
     */
    @Override
    public Boolean checkExistSchemaTask(Long datasourceId, Long tenantId) {
        LambdaQueryWrapper<DatasourceTaskRelationDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(DatasourceTaskRelationDO::getIsSchema, true);
        wrapper.eq(DatasourceTaskRelationDO::getTenantId, tenantId);
        wrapper.eq(DatasourceTaskRelationDO::getDatasourceId, datasourceId);
        List<DatasourceTaskRelationDO> list = this.list(wrapper);
        return !list.isEmpty();
    }

    @Override
    public void insertRelation(DatasourceTaskRelationDO datasourceTaskRelationDO) {
        save(datasourceTaskRelationDO);
    }

    /**
     * updateById matches on the relation's primary key alone, so the object must carry its id, and
     * the tenant is not checked.
     */
    @Override
    public void updateRelation(DatasourceTaskRelationDO datasourceTaskRelationDO) {
        updateById(datasourceTaskRelationDO);
    }

    /**
     * Collects the task ids of the datasource's relations in the tenant in list order, keeping
     * duplicates when several rows name one task; the list is empty when none match.
     */
    @Override
    public List<Long> getTaskIds(Long datasourceId, Long tenantId) {
        LambdaQueryWrapper<DatasourceTaskRelationDO> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        lambdaQueryWrapper.eq(DatasourceTaskRelationDO::getDatasourceId, datasourceId);
        lambdaQueryWrapper.eq(DatasourceTaskRelationDO::getTenantId, tenantId);
        List<DatasourceTaskRelationDO> datasourceTaskRelationDOS = this.list(lambdaQueryWrapper);
        return datasourceTaskRelationDOS.stream().map(datasourceTaskRelationDO -> datasourceTaskRelationDO.getTaskId()).collect(Collectors.toList());
    }
}
