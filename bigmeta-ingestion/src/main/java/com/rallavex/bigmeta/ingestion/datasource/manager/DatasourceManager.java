package com.rallavex.bigmeta.ingestion.datasource.manager;

import com.rallavex.bigmeta.ingestion.datasource.dto.DatasourceDTO;

/**
 * 数据源管理类
 */
public interface DatasourceManager {

    /**
     * 将数据源持久化到数据库
     * @param datasourceDTO 数据源DTO对象
     * @return
     */
    Boolean saveDatasource2Db(DatasourceDTO datasourceDTO, Long tenantId);

    /**
     * 根据GUID获取数据源
     * @param guid 全局唯一标识
     * @param pipelineName 管道名称
     * @return
     */
    DatasourceDTO getDatasourceByGuid(String guid, String pipelineName, Long tenantId);

    /**
     * 根据GUID获取数据源
     * @param guid 全局唯一标识
     * @return
     */
    DatasourceDTO getDatasourceFromListByGuid(String guid, Long tenantId);

    /**
     * Updates the record matching the datasource's guid and pipeline name within the tenant,
     * returning whether any row was changed.
     */
    Boolean updateByGuid(DatasourceDTO datasource, Long tenantId);
}
