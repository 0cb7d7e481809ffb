/*
 * Reads database entities on top of MyBatis-Plus IService CRUD. It offers lookups and guid-list
 * queries through a request object, paging with an explicit page number and size, search by name
 * and guid, lookup by owning datasource guid, and an id-start batch scan within a tenant.
 */
package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDatabaseDO;
import com.rallavex.bigmeta.service.req.EntityDatabaseRequest;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;
import java.util.Map;

public interface EntityDatabaseService extends IService<EntityDatabaseDO> {

    EntityDatabaseDO selectEntityDatabase(EntityDatabaseRequest request);

    List<EntityDatabaseDO> selectEntityDatabaseListByGuidList(EntityDatabaseRequest request);

    List<EntityDatabaseDO> selectByIdStart(Long tenantId, Long lastId, Integer batchSize);

    /**
     * Page number comes before page size here, the reverse of the order in TierService.pageQuery
     * and ClassificationService.pageQueryByModel.
     */
    Page<EntityDatabaseDO> pageQueryEntityDatabase(
            EntityDatabaseRequest request, Long pageNo, Long pageSize);

    Page<EntityDatabaseDO> searchDatabaseList(
            String name, String guid, Long tenantId, Long page, Long size);

    List<Map<String, Object>> countByTenantId();

    List<EntityDatabaseDO> selectByBelongGuid(
            String datasourceGuid, Long tenantId);

    /**
     * Takes no tenant id, unlike selectByBelongGuid, and returns a list for a single guid.
     */
    List<EntityDatabaseDO> selectByGuid(String guid);
}
