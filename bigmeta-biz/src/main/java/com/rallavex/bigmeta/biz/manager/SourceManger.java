package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.biz.model.source.TableColumnInfo;

import java.util.List;

/**
 * Sources are addressed by datasourceCode, not by datasource id.
 */
public interface SourceManger {

    Pagination<String> queryDatabaseList(String datasourceCode, String keyword, Long tenantId, Long pageNo, Long pageSize);

    Pagination<String> queryTableList(String datasourceCode, String database, Long tenantId, Long pageNo, Long pageSize);

    TableColumnInfo queryTableColumnInfo(String tableGuid, Long tenantId);

    /**
     * Checks databases, tables and columns for one datasource in a single call, one guid list per
     * level.
     */
    void checkMetadata(String datasourceCode, List<String> databaseGuidList, List<String> tableGuidList, List<String> columnGuidList, Long tenantId);

    void checkMetaType(String datasourceCode, Integer metaType, List<String> guidList, Long tenantId);
}
