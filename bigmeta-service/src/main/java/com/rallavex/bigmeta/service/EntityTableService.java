/*
 * Reads table entities by tenant and table guid, on top of MyBatis-Plus IService CRUD. It returns
 * a single table with or without its columns, lists and maps for a collection of guids, lists
 * filtered by table type, and paged queries. Name and guid searches come in prefix and fuzzy
 * forms. Two scans walk rows from a last id: one covers a whole tenant in batches, and the other
 * only the tables under one database schema guid.
 */
package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTableDO;
import com.rallavex.bigmeta.service.req.EntityTableRequest;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface EntityTableService extends IService<EntityTableDO> {

    EntityTableDO selectEntityTable(EntityTableRequest request);

    EntityTableDO selectEntityTableWithColumns(Long tenantId, String tableGuid);

    /**
     * This overload takes a request object; the next one takes the tenant and the guids directly.
     */
    List<EntityTableDO> selectEntityTableListByGuidList(EntityTableRequest request);

    List<EntityTableDO> selectEntityTableListByGuidList(Long tenantId,
            Collection<String> tableGuids);

    Map<String, EntityTableDO> selectEntityTableMapByGuidList(Long tenantId,
            Collection<String> tableGuids);

    List<EntityTableDO> selectEntityTableListFilterTableTypeByGuidList(Long tenantId,
            List<String> tableTypes, Collection<String> guidList);

    Page<EntityTableDO> pageQueryEntityTable(EntityTableRequest request,
            Page<EntityTableDO> page);

    /**
     * pageSize is a Long here, while selectByIdStart takes an Integer batchSize.
     */
    List<EntityTableDO> selectListByBelongGuidAndIdStart(
            Long tenantId, String databaseSchemaGuid, Long lastId, Long pageSize);

    List<EntityTableDO> selectByIdStart(Long tenantId, Long lastId, Integer batchSize);

    List<Map<String, Object>> countByTenantId();

    List<EntityTableDO> selectListByNamePrefix(String name, Long tenantId);

    List<EntityTableDO> selectListByNameFuzz(String name, Long tenantId);

    List<EntityTableDO> selectListByGuidFuzz(String guid, Long tenantId);

    List<EntityTableDO> selectListByGuidPrefix(String guid, Long tenantId);
}
