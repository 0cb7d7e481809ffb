/*
 * Serves reads of table metadata rows for one tenant, keyed by guid. Single and batch guid lookups
 * go through tableCacheByTableGuid, whose loaders query by tenant id and hashed guid and return a
 * placeholder flagged empty when no row matches. The public lookup methods drop those placeholders
 * before returning. A request that carries a version reads the row directly and overlays that
 * version's stored content, and selectEntityTableWithColumns attaches the table's column rows from
 * EntityColumnService as a JSON array. The remaining methods build MyBatis-Plus wrappers for
 * paging, id-cursor batches, per-tenant counts and LIKE searches on name or guid.
 */
package com.rallavex.bigmeta.service.impl;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseGraphDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseRelationVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityColumnDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTableDO;
import com.rallavex.bigmeta.dao.mapper.rdms.EntityTableMapper;
import com.rallavex.bigmeta.metalake.model.MetaVersionModel;
import com.rallavex.bigmeta.service.EntityColumnService;
import com.rallavex.bigmeta.service.EntityTableService;
import com.rallavex.bigmeta.service.handle.MetaVersionHandle;
import com.rallavex.bigmeta.service.model.LocalCache;
import com.rallavex.bigmeta.service.model.LocalCacheBuilder;
import com.rallavex.bigmeta.service.req.EntityColumnRequest;
import com.rallavex.bigmeta.service.req.EntityTableRequest;
import com.rallavex.bigmeta.service.strategy.TypeCodeRouterEnum;
import com.rallavex.bigmeta.service.strategy.typeprocess.TypeProcessContainer;
import com.rallavex.bigmeta.service.utils.TypeProcessUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class EntityTableServiceImpl extends ServiceImpl<EntityTableMapper, EntityTableDO> implements
                                                                                          EntityTableService {

    @Resource
    MetaVersionHandle metaVersionHandle;

    @Resource
    EntityColumnService entityColumnService;

    @Resource
    ObjectMapper objectMapper;

    /**
     * Two-level cache keyed first by tenant id, then by table guid. The builder below supplies the
     * single and batch loaders that query the database.
     */
    private final LocalCache<Long, String, EntityTableDO> tableCacheByTableGuid = new LocalCache<>(
        new LocalCacheBuilder<Long, String, EntityTableDO>() {
            @Override
            public EntityTableDO load(Long tenantId, String guid) {
                // Matches on the hash produced by TypeProcessUtil.buildGuidHash rather than on the
                // guid text, so the same hashing must be used wherever rows are written.
                LambdaQueryWrapper<EntityTableDO> wrapper = Wrappers.lambdaQuery();
                wrapper.eq(EntityTableDO::getTenantId, tenantId);
                wrapper.eq(EntityTableDO::getGuidHash, TypeProcessUtil.buildGuidHash(guid));
                EntityTableDO entityTableDO = EntityTableServiceImpl.this.getOne(wrapper);
                // A miss yields a new object flagged empty instead of null. Callers must test
                // isEmpty() as well as null, as every lookup method in this class does.
                if (null == entityTableDO) {
                    entityTableDO = new EntityTableDO();
                    entityTableDO.setEmpty(Boolean.TRUE);
                }
                return entityTableDO;
            }

            @Override
            public Map<String, EntityTableDO> loadAll(Long tenantId, Collection<String> guids) {
                // Hashes each requested guid so one IN query fetches the whole batch.
                List<String> list = Lists.newArrayList();
                for (String guid : guids) {
                    list.add(TypeProcessUtil.buildGuidHash(guid));
                }
                LambdaQueryWrapper<EntityTableDO> wrapper = Wrappers.lambdaQuery();
                wrapper.eq(EntityTableDO::getTenantId, tenantId);
                wrapper.in(EntityTableDO::getGuidHash, list);
                List<EntityTableDO> queryResult = EntityTableServiceImpl.this.list(wrapper);
                // Indexes the returned rows by their stored guid, not by hash, so they can be
                // matched back to the guids the caller passed. Rows with a null guid are skipped
                // because they could never match a request.
                Map<String, EntityTableDO> queryMap = Maps.newHashMap();
                if (null != queryResult) {
                    for (EntityTableDO entityTableDO : queryResult) {
                        if (null == entityTableDO.getGuid()) {
                            continue;
                        }
                        queryMap.put(entityTableDO.getGuid(), entityTableDO);
                    }
                }
                // Builds the result from the requested guids, so every requested guid gets an
                // entry. For example, requesting ["db.a", "db.b"] when only db.a exists gives db.a
                // mapped to its row and db.b mapped to an empty placeholder.
                Map<String, EntityTableDO> result = Maps.newHashMap();
                for (String tableGuid : guids) {
                    EntityTableDO entityTableDO = queryMap.get(tableGuid);
                    if (null == entityTableDO) {
                        entityTableDO = new EntityTableDO();
                        entityTableDO.setEmpty(Boolean.TRUE);
                    }
                    result.put(tableGuid, entityTableDO);
                }
                return result;
            }
        });

    @Override
    public EntityTableDO selectEntityTable(EntityTableRequest entityTableRequest) {

        // A null tenant id or a blank guid is rejected with a parameter-check error before any
        // lookup runs.
        if (entityTableRequest.getTenantId() == null || StringUtils.isBlank(
            entityTableRequest.getGuid())) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1,
                "tenantId or guid is null");
        }
        //latest version
        EntityTableDO entityTableDO;
        // With no version, the current row is served from the cache and an empty placeholder is
        // turned into null.
        if (entityTableRequest.getVersion() == null) {
            entityTableDO = tableCacheByTableGuid.getOne(entityTableRequest.getTenantId(),
                entityTableRequest.getGuid());
            if (null == entityTableDO || entityTableDO.isEmpty()) {
                return null;
            }
            return entityTableDO;
        } else {
            // The versioned path skips the cache and reads the row through the mapper's
            // selectIgnoreDelete. If that returns nothing, there is nothing to overlay and the
            // method returns null.
            entityTableDO = this.baseMapper.selectIgnoreDelete(entityTableRequest.getTenantId(),
                TypeProcessUtil.buildGuidHash(entityTableRequest.getGuid()));
            if (entityTableDO == null) {
                return null;
            }

            MetaVersionModel metaVersionModel = metaVersionHandle.requestSpecifyVersionContent(
                entityTableRequest.getTenantId(), entityTableRequest.getGuid(),
                entityTableRequest.getVersion());

            // When the version has no stored content, the current row is returned unchanged rather
            // than null.
            if (metaVersionModel == null || StringUtils.isBlank(metaVersionModel.getContent())) {
                return entityTableDO;
            }

            // Writes the content stored for the requested version onto the row just read, using
            // the processing routed for the Table type code.
            TypeProcessContainer.assignVersionContentToDO(TypeCodeRouterEnum.Table,
                entityTableDO, entityTableRequest.getVersion(), metaVersionModel.getContent());

            return entityTableDO;
        }
    }

    @Override
    public EntityTableDO selectEntityTableWithColumns(Long tenantId, String guid) {
        if (tenantId == null || StringUtils.isBlank(guid)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1,
                "tenantId or guid is null");
        }

        // Same cache lookup as selectEntityTable. A missing table returns null before any column
        // query is made.
        EntityTableDO entityTableDO = tableCacheByTableGuid.getOne(tenantId, guid);
        if (entityTableDO == null || entityTableDO.isEmpty()) {
            return null;
        }

        EntityColumnRequest entityColumnRequest = new EntityColumnRequest();
        entityColumnRequest.setTenantId(tenantId);
        // Asks for columns of just this one table, through the batch API that takes a list of
        // table guids.
        entityColumnRequest.setTableGuidList(Lists.newArrayList(guid));
        List<EntityColumnDO> entityColumnDOList = entityColumnService.selectEntityColumnListByTableGuidList(
            entityColumnRequest);

        entityTableDO.setColumns(buildTableColumns(entityColumnDOList));

        return entityTableDO;
    }

    /**
     * Converts each column object into an ObjectNode through the injected ObjectMapper. A null or
     * empty column list yields an empty array, never null, so setColumns always receives an array.
     */
    private ArrayNode buildTableColumns(List<EntityColumnDO> entityColumnDOList) {
        ArrayNode columns = objectMapper.createArrayNode();

        if (CollectionUtils.isEmpty(entityColumnDOList)) {
            return columns;
        }

        for (EntityColumnDO entityColumnDO : entityColumnDOList) {
            columns.add(objectMapper.convertValue(entityColumnDO, ObjectNode.class));
        }
        return columns;
    }

    @Override
    public List<EntityTableDO> selectEntityTableListByGuidList(EntityTableRequest entityTableRequest) {
        // Unlike the overload it delegates to, this entry point treats an empty guid list as an
        // error rather than returning an empty list.
        if (entityTableRequest.getTenantId() == null || CollectionUtils.isEmpty(entityTableRequest.getGuidList())) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1,
                "tenantId or guidList is empty");
        }
        return selectEntityTableListByGuidList(entityTableRequest.getTenantId(), entityTableRequest.getGuidList());
    }

    @Override
    public List<EntityTableDO> selectEntityTableListByGuidList(Long tenantId, Collection<String> tableGuidList) {
        // A null tenant id throws IllegalArgumentException without a message. An empty guid
        // collection short-circuits to an immutable empty list without touching the cache.
        if (Objects.isNull(tenantId)) {
            throw new IllegalArgumentException();
        }
        if (CollectionUtils.isEmpty(tableGuidList)) {
            return Collections.emptyList();
        }
        List<EntityTableDO> queryResult = tableCacheByTableGuid.getAll(tenantId, tableGuidList);
        List<EntityTableDO> result = Lists.newArrayList();
        // Filters out null entries and the empty placeholders made by the loaders, so the result
        // holds only tables that exist. It can therefore be shorter than the input.
        for (EntityTableDO entityTableDO : queryResult) {
            if (null == entityTableDO || entityTableDO.isEmpty()) {
                continue;
            }
            result.add(entityTableDO);
        }
        return result;
    }

    @Override
    public Map<String, EntityTableDO> selectEntityTableMapByGuidList(Long tenantId, Collection<String> tableGuidList) {
        if (Objects.isNull(tenantId)) {
            throw new IllegalArgumentException();
        }
        if (CollectionUtils.isEmpty(tableGuidList)) {
            return Collections.emptyMap();
        }
        // Map form of the batch lookup. Guids with no table are removed, so callers should use
        // containsKey or a null check rather than expect one key per requested guid.
        Map<String, EntityTableDO> queryResult = tableCacheByTableGuid.getAllMap(tenantId, tableGuidList);
        Map<String, EntityTableDO> result = Maps.newHashMap();
        for (String tableGuid : queryResult.keySet()) {
            EntityTableDO entityTableDO = queryResult.get(tableGuid);
            if (null == entityTableDO || entityTableDO.isEmpty()) {
                continue;
            }
            result.put(tableGuid, entityTableDO);
        }
        return result;
    }

    @Override
    public List<EntityTableDO> selectEntityTableListFilterTableTypeByGuidList(Long tenantId, List<String> tableTypeList,
                                                                              Collection<String> tableGuidList) {
        if (Objects.isNull(tenantId)) {
            throw new IllegalArgumentException();
        }
        // An empty type filter returns nothing rather than matching all types.
        if (CollectionUtils.isEmpty(tableTypeList)) {
            return Collections.emptyList();
        }
        if (CollectionUtils.isEmpty(tableGuidList)) {
            return Collections.emptyList();
        }
        // Queries the database directly, not through the cache, filtering on tenant, guid IN the
        // list, and type IN the type list.
        return list(Wrappers.<EntityTableDO>lambdaQuery()
                                      .in(BaseRelationVertexDO::getGuid, tableGuidList)
                                      .in(EntityTableDO::getType, tableTypeList)
                                      .eq(EntityTableDO::getTenantId, tenantId));
    }


    @Override
    public Page<EntityTableDO> pageQueryEntityTable(EntityTableRequest entityTableRequest,
                                                    Page<EntityTableDO> page) {

        if (entityTableRequest.getTenantId() == null) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId is null");
        }
        LambdaQueryWrapper<EntityTableDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(BaseRelationVertexDO::getTenantId, entityTableRequest.getTenantId());
        String guid = entityTableRequest.getGuid();
        // When the guid filter is null or empty, no guid condition is added and the page covers
        // all tables of the tenant.
        if (StringUtils.isNotEmpty(guid)) {
            // The guid is split at the first dot only. For example, "sales.orders" gives dbName
            // "sales" and accentGuid "sales.`orders`", while "a.b.c" gives "a.`b.c`". Both forms
            // are matched with MyBatis-Plus like, which wraps the value in % on both sides.
            if (guid.contains(".")) {
                // also match the guid whose table name is quoted with backticks
                String tableName = guid.substring(guid.indexOf(".") + 1);
                String dbName = guid.substring(0, guid.indexOf("."));
                String accentGuid = new StringBuilder().append(dbName).append(".").append("`")
                    .append(tableName).append("`").toString();
                // The two LIKE terms are nested inside and(...) so the OR stays in parentheses and
                // cannot bypass the tenant condition.
                wrapper.and(w -> w.like(BaseRelationVertexDO::getGuid, guid).or()
                    .like(BaseRelationVertexDO::getGuid, accentGuid));
            } else {
                wrapper.like(BaseRelationVertexDO::getGuid, guid);
            }

        }

        wrapper.orderByDesc(BaseGraphDO::getGmtUpdate);
        // Appended after the ORDER BY, so rows whose update time is null sort after all dated rows
        // in the descending order.
        wrapper.last(" NULLS LAST ");

        return page(page, wrapper);
    }

    /**
     * 从 id 为 idStart 开始查询后续的 pageSize 个数据
     */
    @Override
    public List<EntityTableDO> selectListByBelongGuidAndIdStart(Long tenantId, String belongGuid, Long idStart,
                                                                Long pageSize) {
        // Keyset paging: rows with id greater than idStart in ascending id order, limited to
        // pageSize. The caller passes the last id of the previous batch as the next idStart. For
        // example, idStart 0 and pageSize 500 returns the first 500 rows, and the next call uses
        // the 500th row's id.
        LambdaQueryWrapper<EntityTableDO> wrapper = Wrappers.lambdaQuery();
        wrapper.gt(BaseGraphDO::getId, idStart);
        wrapper.eq(EntityTableDO::getDatabaseSchemaGuid, belongGuid);
        wrapper.eq(BaseGraphDO::getTenantId, tenantId);
        wrapper.orderByAsc(BaseGraphDO::getId);
        wrapper.last(" limit " + pageSize);
        return list(wrapper);
    }

    /**
     * 按租户id分组id查询总数
     */
    @Override
    public List<Map<String, Object>> countByTenantId() {

        QueryWrapper<EntityTableDO> queryWrapper = new QueryWrapper<>();

        // Returns one map per tenant, holding the tenant id and its row count as the database
        // labels them.
        queryWrapper.select("tenant_id, count(1)").groupBy("tenant_id");

        return listMaps(queryWrapper);
    }

    /**
     * 从 id 为 idStart 开始查询后续的 pageSize 个数据
     */
    @Override
    public List<EntityTableDO> selectByIdStart(Long tenantId, Long idStart, Integer pageSize) {
        // Same id-cursor scheme as selectListByBelongGuidAndIdStart, but covering every table of
        // the tenant.
        LambdaQueryWrapper<EntityTableDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(BaseGraphDO::getTenantId, tenantId);
        wrapper.gt(BaseGraphDO::getId, idStart);
        wrapper.orderByAsc(BaseGraphDO::getId);
        wrapper.last("limit " + pageSize);
        return list(wrapper);
    }

    @Override
    public List<EntityTableDO> selectListByNamePrefix(String name, Long tenantId) {
        if (null == tenantId) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId is null");
        }
        LambdaQueryWrapper<EntityTableDO> wrapper = Wrappers.lambdaQuery();
        // Rows whose type is TEMP_TABLE are excluded from this search and the three below.
        wrapper.ne(EntityTableDO::getType, "TEMP_TABLE");
        wrapper.eq(EntityTableDO::getTenantId, tenantId);
        // Applied only when the name is not blank; otherwise the query returns up to 100
        // non-temporary tables of the tenant. Each underscore is escaped so LIKE treats it
        // literally, so "user_log" becomes the pattern user\_log% and no longer matches
        // "userXlog".
        wrapper.apply(StringUtils.isNotBlank(name), "name LIKE {0}",
            StringUtils.defaultString(name).replaceAll("_", "\\\\_") + "%");
        // Hard cap of 100 rows, appended to the SQL as the final clause.
        wrapper.last("LIMIT 100");
        return list(wrapper);
    }

    @Override
    public List<EntityTableDO> selectListByNameFuzz(String name, Long tenantId) {
        if (null == tenantId) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId is null");
        }
        LambdaQueryWrapper<EntityTableDO> wrapper = Wrappers.lambdaQuery();
        wrapper.ne(EntityTableDO::getType, "TEMP_TABLE");
        wrapper.eq(EntityTableDO::getTenantId, tenantId);
        // Same as the prefix search but with a leading % as well, so the name may appear anywhere.
        // For example, "order" matches "sales_order_detail".
        wrapper.apply(StringUtils.isNotBlank(name), "name LIKE {0}",
            "%" + StringUtils.defaultString(name).replaceAll("_", "\\\\_") + "%");
        wrapper.last("LIMIT 100");
        return list(wrapper);
    }

    @Override
    public List<EntityTableDO> selectListByGuidFuzz(String keyword, Long tenantId) {
        if (null == tenantId) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId is null");
        }
        LambdaQueryWrapper<EntityTableDO> wrapper = Wrappers.lambdaQuery();
        wrapper.ne(EntityTableDO::getType, "TEMP_TABLE");
        wrapper.eq(EntityTableDO::getTenantId, tenantId);
        // Substring match on the guid column with the same underscore escaping, skipped when the
        // keyword is blank and capped at 100 rows.
        wrapper.apply(StringUtils.isNotBlank(keyword), "guid LIKE {0}",
            "%" + StringUtils.defaultString(keyword).replaceAll("_", "\\\\_") + "%");
        wrapper.last("LIMIT 100");
        return list(wrapper);
    }

    @Override
    public List<EntityTableDO> selectListByGuidPrefix(String keyword, Long tenantId) {
        if (null == tenantId) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId is null");
        }
        LambdaQueryWrapper<EntityTableDO> wrapper = Wrappers.lambdaQuery();
        wrapper.ne(EntityTableDO::getType, "TEMP_TABLE");
        wrapper.eq(EntityTableDO::getTenantId, tenantId);
        // Prefix match on the guid. For example, "sales." matches every guid that starts with that
        // database name and dot.
        wrapper.apply(StringUtils.isNotBlank(keyword), "guid LIKE {0}",
            StringUtils.defaultString(keyword).replaceAll("_", "\\\\_") + "%");
        wrapper.last("LIMIT 100");
        return list(wrapper);
    }
}
