/*
 * Declares two groups of source operations. In Hive browsing, each call receives a HiveConnection
 * to check metadata, list databases and tables, or read partitions. CRUD for MetatypeMapping
 * records is keyed by id and tenant.
 */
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

    /**
     * Takes a database guid, while queryPartitions takes a database name.
     */
    List<String> queryTableList(
            String name, String databaseGuid, HiveConnection hiveConnection);

    TableColumnInfo queryPartitions(
            String databaseName, String tableName, HiveConnection hiveConnection);

    void saveMetatypeMapping(MetatypeMapping metatypeMapping);

    /**
     * Page numbers are Long here; code and type narrow the list within one tenant.
     */
    Pagination<MetatypeMapping> queryMappingList(
            String code, Integer type, Long tenantId, Long pageNum, Long pageSize);

    MetatypeMapping queryMappingDetails(Long id, Long tenantId);

    /**
     * Returns a full list for a type code and erType, not a page.
     */
    List<MetatypeMapping> queryMappingDetailList(String typeCode, Integer erType, Long tenantId);

    void deleteMapping(Long id, Long tenantId);
}
