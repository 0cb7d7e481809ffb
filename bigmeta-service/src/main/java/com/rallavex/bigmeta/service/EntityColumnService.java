/*
 * Reads column entities through a request object: a single lookup, lists or maps by table guid or
 * column guid, and a paged query, all on top of MyBatis-Plus IService CRUD. Two id-start scans
 * page through rows in batches; one filters by a minimum update time and takes no tenant argument,
 * and the other stays within one tenant.
 */
package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityColumnDO;
import com.rallavex.bigmeta.service.req.EntityColumnRequest;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

public interface EntityColumnService extends IService<EntityColumnDO> {

    EntityColumnDO selectEntityColumn(EntityColumnRequest request);

    List<EntityColumnDO> selectEntityColumnListByTableGuidList(EntityColumnRequest request);

    /**
     * Each map value is a list, so several columns can sit under one key.
     */
    Map<String, List<EntityColumnDO>> selectEntityColumnMapByTableGuidList(
            EntityColumnRequest request);

    List<EntityColumnDO> selectEntityColumnListByGuidList(EntityColumnRequest request);

    Map<String, EntityColumnDO> selectEntityColumnMapByGuidList(EntityColumnRequest request);

    Page<EntityColumnDO> pageQueryEntityColumn(EntityColumnRequest request,
            Page<EntityColumnDO> page);

    /**
     * Overload keyed by last id and minimum update time; the other selectByIdStart has no
     * update-time filter.
     */
    List<EntityColumnDO> selectByIdStart(
            Long lastId, LocalDateTime minUpdateTime, Long pageSize);

    /**
     * Each result row is an untyped map from String keys to values rather than a typed object.
     */
    List<Map<String, Object>> countByTenantId();

    /**
     * Id-start scan of one tenant's columns.
     */
    List<EntityColumnDO> selectByIdStart(Long tenantId, Long lastId, Integer batchSize);
}
