package com.rallavex.bigmeta.ingestion.datasource.service;

/**
 * 数据源类型服务类
 */
public interface DatasourceTypeService {

    /**
     * 获取数据源类别
     * @param datasourceType 数据源类型
     * @return
     *  - database
     *  - message
     */
    String getDatasourceKind(String datasourceType);
}
