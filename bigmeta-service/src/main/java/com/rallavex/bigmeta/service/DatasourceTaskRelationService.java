/*
 * Maintains rows that link datasources to tasks, on top of MyBatis-Plus IService CRUD. It offers
 * single-row insert and update and delete by task id. Tenant-scoped reads from the datasource side
 * return the task ids or whether a schema task exists.
 */
package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.dao.dataobj.datasource.DatasourceTaskRelationDO;
import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;

public interface DatasourceTaskRelationService extends IService<DatasourceTaskRelationDO> {

    void deleteRelationByTaskId(Long taskId, Long tenantId);

    Boolean checkExistSchemaTask(Long datasourceId, Long tenantId);

    void insertRelation(DatasourceTaskRelationDO datasourceTaskRelationDO);

    void updateRelation(DatasourceTaskRelationDO datasourceTaskRelationDO);

    List<Long> getTaskIds(Long datasourceId, Long tenantId);
}
