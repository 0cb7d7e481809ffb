/*
 * Declares datasource management: a paged lookup by name, fetches by numeric id or guid, a create
 * that returns the new id, update, delete, a type lookup and a connection test.
 */
package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.biz.enums.DatasourceTypeEnum;
import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.biz.model.datasource.DatasourceConnection;
import com.rallavex.bigmeta.biz.model.datasource.DatasourceModel;

import javax.validation.constraints.NotNull;

public interface DatasourceManger {

    Pagination<DatasourceModel> queryPage(Integer currentPage, Integer pageSize, String name, Long tenantId);

    DatasourceModel getDatasourceById(Long datasourceId, Long tenantId);

    DatasourceModel getDatasourceByGuid(String guid, Long tenantId);

    Long createDatasourceConnection(DatasourceModel datasourceModel);

    void updateDatasource(DatasourceModel datasourceModel);

    void testConnection(@NotNull DatasourceConnection connection, @NotNull String datasourceName);

    void deleteDatasourceById(Long id, Long tenantId);

    DatasourceTypeEnum getDatasourceType(Long datasourceId, Long tenantId);
}
