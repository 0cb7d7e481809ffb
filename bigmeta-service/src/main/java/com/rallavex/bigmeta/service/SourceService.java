package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.biz.model.datasource.HiveConnection;
import com.rallavex.bigmeta.biz.model.source.MetatypeMapping;
import com.rallavex.bigmeta.biz.model.source.TableColumnInfo;
import com.rallavex.bigmeta.common.util.GuidUtils;

import java.util.List;

public interface SourceService {

    /**
     * Takes a Hive connection and a GuidUtils.DbGuidEntity.
     */
    void checkMetadata(HiveConnection hiveConnection, GuidUtils.DbGuidEntity dbGuidEntity);

    List<String> queryDatabaseList(String keyword, HiveConnection hiveConnection);

    List<String> queryTableList(
            String databaseName, String keyword, HiveConnection hiveConnection);

    TableColumnInfo queryPartitions(
            String databaseName, String tableName, HiveConnection hiveConnection);

    void saveMetatypeMapping(MetatypeMapping metatypeMapping);

    /**
     * Takes both an Integer pageSize and a Long pageSize1 beside pageNum; confirm which one the
     * implementation reads before passing values.
     */
    Pagination<MetatypeMapping> queryMappingList(
            String search, Integer pageSize, Long pageNum, Long pageSize1, Long tenantId);

    MetatypeMapping queryMappingDetails(Long id, Long tenantId);

    List<MetatypeMapping> queryMappingDetailList(String keyword, Integer status, Long tenantId);

    void deleteMapping(Long id, Long tenantId);
}
