package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.biz.model.datasource.DatasourceModel;
import com.rallavex.bigmeta.dao.dataobj.datasource.DatasourceDO;

public interface DatasourceService {

    Pagination<DatasourceModel> pageQuery(
            Integer pageNum, Integer pageSize, String name, Long tenantId);

    /**
     * 根据Guid获取数据源
     */
    DatasourceModel getDatasourceByGuid(String guid, Long tenantId);

    /**
     * id获取数据源
     */
    DatasourceModel getDatasourceById(Long id, Long tenantId);

    /**
     * 保存数据源
     */
    Long saveDatasource(DatasourceModel datasourceModel);

    /**
     * 删除数据源
     */
    void deleteDatasource(Long id, Long tenantId);

    /**
     * Codes are unique only per tenant, so the tenant is part of the lookup.
     */
    DatasourceModel queryDatasourceIdByCode(String code, Long tenantId);

    /**
     * Returns the stored DatasourceDO itself, not a DatasourceModel.
     */
    DatasourceDO getDatasourceType(Long id, Long tenantId);
}
