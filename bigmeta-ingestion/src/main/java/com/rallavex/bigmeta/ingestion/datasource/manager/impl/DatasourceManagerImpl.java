/*
 * Persists and looks up datasource rows through a MyBatis-Plus mapper, converting between the
 * service-side DTO and the stored DO with a converter. Every query is scoped by tenant id. Rows
 * are matched on guid plus pipeline name, except in the list lookup, which matches guid and tenant
 * only. Saving first counts rows with the same key and updates them instead of inserting, so
 * saving the same key twice does not add a second row.
 */
package com.rallavex.bigmeta.ingestion.datasource.manager.impl;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.IngestionErrorCode;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.Checker;
import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.rallavex.bigmeta.dao.dataobj.datasource.DatasourceDO;
import com.rallavex.bigmeta.dao.mapper.rdms.DatasourceMapper;
import com.rallavex.bigmeta.ingestion.datasource.convert.DatasourceConverter;
import com.rallavex.bigmeta.ingestion.datasource.dto.DatasourceDTO;
import com.rallavex.bigmeta.ingestion.datasource.manager.DatasourceManager;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class DatasourceManagerImpl implements DatasourceManager {
    @Resource
    private DatasourceMapper datasourceMapper;

    @Resource
    private DatasourceConverter datasourceConverter;

    /**
     * This is an upsert keyed on guid, pipeline name and tenant. The same wrapper serves as the
     * count filter and as the update's where clause, so the update targets the rows the count
     * matched. Both branches return true, so a failure shows up only as an exception from the
     * mapper.
     */
    @Override
    public Boolean saveDatasource2Db(DatasourceDTO datasourceDTO, Long tenantId) {
        DatasourceDO datasourceDO = datasourceConverter.toDatasourceDO(datasourceDTO, tenantId);
        LambdaQueryWrapper<DatasourceDO> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        // The key values are read from the converted DO, so guid and pipeline name are whatever
        // the converter copied from the DTO.
        lambdaQueryWrapper.eq(DatasourceDO::getGuid, datasourceDO.getGuid());
        lambdaQueryWrapper.eq(DatasourceDO::getPipelineName, datasourceDO.getPipelineName());
        lambdaQueryWrapper.eq(BaseDO::getTenantId, tenantId);
        //已存在的数据源执行更新
        Long cnt = datasourceMapper.selectCount(lambdaQueryWrapper);
        if (cnt > 0) {
            datasourceMapper.update(datasourceDO, lambdaQueryWrapper);
            return true;
        }
        datasourceMapper.insert(datasourceDO);
        return true;
    }

    /**
     * Unlike guid and tenant, pipelineName is not checked here;
     * DatasourceServiceImpl.getDatasourceByGuid checks it before calling. A missing row becomes
     * CAN_NOT_FOUND_DATASOURCE with the guid as argument instead of a null return.
     */
    @Override
    public DatasourceDTO getDatasourceByGuid(String guid, String pipelineName, Long tenantId) {
        Checker.checkNotNull(tenantId, SystemErrorCode.PARAMS_CHECK_ERROR_1, " tenantId can not be null");
        Checker.checkNotNull(guid, SystemErrorCode.PARAMS_CHECK_ERROR_1, " guid can not be null");
        LambdaQueryWrapper<DatasourceDO> queryWrapper = new LambdaQueryWrapper<DatasourceDO>()
                .eq(DatasourceDO::getGuid, guid)
                .eq(DatasourceDO::getPipelineName, pipelineName)
                .eq(BaseDO::getTenantId, tenantId);
        DatasourceDO datasourceDO = datasourceMapper.selectOne(queryWrapper);
        if (datasourceDO == null) {
            throw new BigMetaException(IngestionErrorCode.CAN_NOT_FOUND_DATASOURCE, guid);
        }
        return datasourceConverter.toDatasourceDTO(datasourceDO);
    }

    /**
     * This is a looser lookup by guid and tenant only, for callers without a pipeline name. One
     * guid can map to several rows that differ by pipeline name, and tenantId is not null-checked
     * here. If nothing matches, it throws CAN_NOT_FOUND_DATASOURCE.
     */
    @Override
    public DatasourceDTO getDatasourceFromListByGuid(String guid, Long tenantId) {
        Checker.checkNotNull(guid, SystemErrorCode.PARAMS_CHECK_ERROR_1, " guid can not be null");
        LambdaQueryWrapper<DatasourceDO> queryWrapper = new LambdaQueryWrapper<DatasourceDO>()
                .eq(DatasourceDO::getGuid, guid)
                .eq(BaseDO::getTenantId, tenantId);
        List<DatasourceDO> datasourceDOList = datasourceMapper.selectList(queryWrapper);
        if (CollectionUtils.isEmpty(datasourceDOList)) {
            throw new BigMetaException(IngestionErrorCode.CAN_NOT_FOUND_DATASOURCE, guid);
        }
        //取查询结果中的最后一条记录
        return datasourceConverter.toDatasourceDTO(datasourceDOList.get(datasourceDOList.size() - 1));
    }

    /**
     * The filter values come from the incoming DTO rather than from the converted DO. The result
     * is true only when at least one row was affected, so an unknown key yields false rather than
     * an exception.
     */
    @Override
    public Boolean updateByGuid(DatasourceDTO datasource, Long tenantId) {
        DatasourceDO datasourceDO = datasourceConverter.toDatasourceDO(datasource, tenantId);
        LambdaUpdateWrapper<DatasourceDO> updateWrapper = new LambdaUpdateWrapper<DatasourceDO>()
                .eq(DatasourceDO::getGuid, datasource.getGuid())
                .eq(DatasourceDO::getPipelineName, datasource.getPipelineName())
                .eq(BaseDO::getTenantId, tenantId);
        return datasourceMapper.update(datasourceDO, updateWrapper) > 0;
    }
}
