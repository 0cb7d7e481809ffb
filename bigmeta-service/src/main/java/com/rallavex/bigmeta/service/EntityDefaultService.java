/*
 * Reads generic entity rows on top of MyBatis-Plus IService CRUD, with several lookups filtering
 * by type code as well as by tenant. It offers a single lookup and a paged query through a request
 * object, lookups by a collection of guids, and a batch scan from a last id. It also returns
 * per-tenant counts and searches by task name or task guid.
 */
package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDefaultDO;
import com.rallavex.bigmeta.service.req.EntityDefaultRequest;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface EntityDefaultService extends IService<EntityDefaultDO> {

    EntityDefaultDO selectEntityDefault(EntityDefaultRequest request);

    /**
     * Takes any Collection of guids, so a Set can be passed as it is.
     */
    List<EntityDefaultDO> selectEntityDefaultList(Long tenantId, String typeCode,
            Collection<String> guidList);

    /**
     * Unlike the other entity services, this id-start scan is also scoped by tenant and type code.
     */
    List<EntityDefaultDO> selectByIdStart(Long tenantId, String typeCode,
            Long lastId, Integer batchSize);

    Page<EntityDefaultDO> pageQueryEntityDefault(EntityDefaultRequest request,
            Page<EntityDefaultDO> page);

    List<Map<String, Object>> countByTenantId();

    /**
     * Fuzz and Prefix variants come in pairs for task name and task guid, and each pair shares the
     * same tenant-scoped signature.
     */
    List<EntityDefaultDO> selectByTaskNameFuzz(String name, Long tenantId);

    List<EntityDefaultDO> selectByTaskNamePrefix(String name, Long tenantId);

    List<EntityDefaultDO> selectByTaskGuidPrefix(String taskGuid, Long tenantId);

    List<EntityDefaultDO> selectByTaskGuidFuzz(String taskGuid, Long tenantId);
}
