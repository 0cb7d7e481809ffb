package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.biz.model.source.TableColumnInfo;

import java.util.List;

/**
 * Sources are addressed by guid, not by datasource id.
 */
public interface SourceManger {

    Pagination<String> queryDatabaseList(String name, String datasourceGuid, Long tenantId, Long size, Long num);

    Pagination<String> queryTableList(String name, String databaseGuid, Long tenantId, Long size, Long num);

    TableColumnInfo queryTableColumnInfo(String tableGuid, Long tenantId);

    /**
     * Checks that the given columns, time partitions and service partitions exist on the table, in
     * a single call.
     */
    void checkMetadata(String table, List<String> columns, List<String> timePartitions, List<String> servicePartitions, Long tenantId);

    void checkMetaType(String typeCode, Integer erType, List<String> attributes, Long tenantId);
}
