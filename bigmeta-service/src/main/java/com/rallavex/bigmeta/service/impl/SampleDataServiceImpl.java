/*
 * Looks up, lists and deletes sample-data rows through the MyBatis-Plus ServiceImpl base, which
 * supplies getOne, list, page and removeBatchByIds over SampleDataMapper. Each query is built as a
 * lambda wrapper from the request fields. The delete removes a tenant's rows whose column GUID
 * falls under one datasource GUID, working in batches of a thousand.
 */
package com.rallavex.bigmeta.service.impl;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.SampleDataDO;
import com.rallavex.bigmeta.dao.mapper.rdms.SampleDataMapper;
import com.rallavex.bigmeta.service.SampleDataService;
import com.rallavex.bigmeta.service.req.SampleDataRequest;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.util.Strings;
import org.springframework.stereotype.Service;

@Service
public class SampleDataServiceImpl extends ServiceImpl<SampleDataMapper, SampleDataDO> implements SampleDataService {

    @Override
    public SampleDataDO selectSampleData(SampleDataRequest sampleDataRequest) {
        // Tenant and column GUID are both required. A null tenant, or a GUID that is null, empty
        // or only whitespace, fails before any query runs.
        if (sampleDataRequest.getTenantId() == null || StringUtils.isBlank(sampleDataRequest.getColumnGuid())) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId or columnGuid is null");
        }

        LambdaQueryWrapper<SampleDataDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SampleDataDO::getTenantId, sampleDataRequest.getTenantId());
        wrapper.eq(SampleDataDO::getColumnGuid, sampleDataRequest.getColumnGuid());
        // The version filter is added only when a version is given, so a null version matches rows
        // of any version. getOne returns null when no row matches.
        wrapper.eq(sampleDataRequest.getColumnVersion() != null, SampleDataDO::getColumnVersion, sampleDataRequest.getColumnVersion());

        return getOne(wrapper);
    }

    @Override
    public List<SampleDataDO> selectUnstatusList() {
        LambdaQueryWrapper<SampleDataDO> wrapper = Wrappers.lambdaQuery();
        // Returns every row whose status equals 1, in one unpaged query.
        wrapper.eq(SampleDataDO::getStatus, 1);
        return list(wrapper);
    }

    @Override
    public void deleteSampleDataByGuid(String datasourceGuid, Long tenantId) {
        if (Strings.isBlank(datasourceGuid) || tenantId == null) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId or datasourceGuid is null");
        }
        LambdaQueryWrapper<SampleDataDO> wrapper = new LambdaQueryWrapper<>();

        // StringUtils.join with no separator appends a dot to the datasource GUID. For example,
        // the prefix match for "ds1" hits "ds1.db.t.c" but not "ds10.db.t.c".
        wrapper.likeRight(SampleDataDO::getColumnGuid, StringUtils.join(datasourceGuid,"."));
        wrapper.eq(BaseDO::getTenantId, tenantId);

        // 使用分页查询删除避免一次性加载大量数据
        boolean hasNext = true;
        // 已删除的数据不会再被查到，因此始终读取第一页
        long currentPage = 0;
        long batchSize = 1000; // 根据实际情况调整批次大小

        while (hasNext) {
            // Each pass re-runs the same filtered query for one page of up to batchSize rows and
            // deletes what it finds, so the loop ends only when a query returns no rows.
            Page<SampleDataDO> page = new Page<>(currentPage, batchSize);
            Page<SampleDataDO> sampleDataDOPage = page(page, wrapper);
            List<SampleDataDO> sampleDataDOList = sampleDataDOPage.getRecords();
            if (sampleDataDOList.isEmpty()) {
                hasNext = false; // 没有更多数据，结束循环
            } else {
                removeBatchByIds(sampleDataDOList);
            }
        }
    }
}
