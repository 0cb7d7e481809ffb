package com.rallavex.bigmeta.ingestion.datasource.service;

import com.rallavex.bigmeta.ingestion.datasource.dto.DatasourceDTO;

/**
 * 1、创建数据源
 * 2、创建集成流水线
 * 3、触发流水线启动执行
 */
public interface DatasourceService {

    /**
     * 创建数据源，并触发集成流水线
     * @param datasourceDTO 数据源DTO对象
     * @return
     */
    Boolean createDatasource(DatasourceDTO datasourceDTO, Long tenantId);

    /**
     * 根据GUID获取数据源
     * @param guid 全局唯一标识
     * @return
     */
    DatasourceDTO getDatasourceByGuid(String guid, String pipelineName, Long tenantId);

    /**
     * Only description, connection args, integration config and schedule are taken from the
     * argument; guid and pipeline name locate the stored record.
     */
    Boolean updateDatasource(DatasourceDTO datasource, Long tenantId);
}
