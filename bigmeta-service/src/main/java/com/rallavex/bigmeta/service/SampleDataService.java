/*
 * Declares a MyBatis-Plus service over SampleDataDO rows. It adds a request-based lookup, a list
 * query with no parameters, and a delete by datasource guid.
 */
package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.dao.dataobj.graphservice.SampleDataDO;
import com.rallavex.bigmeta.service.req.SampleDataRequest;
import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;

public interface SampleDataService extends IService<SampleDataDO> {

    SampleDataDO selectSampleData(SampleDataRequest request);

    List<SampleDataDO> selectUnstatusList();

    /**
     * Deletes by datasource guid, scoped to one tenant.
     */
    void deleteSampleDataByGuid(String datasourceGuid, Long tenantId);
}
