/*
 * Builds lineage entities for columns from rows returned by EntityColumnService, always querying
 * under TenantId.DEFAULT_TENANT_ID. Single, batch and map lookups all end in the private
 * buildEntity(EntityColumnDO), which turns one row into an Entity with the COLUMN type code and a
 * JSON properties object. buildTableEntity works one level up: it loads the owning tables through
 * TableRelationMapper and attaches the matching column entities to each table's properties. A
 * short-lived LoadingCache serves single guids through get().
 */
package com.rallavex.bigmeta.biz.manager.lineage.visitor.column;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.base.TenantId;
import com.rallavex.bigmeta.biz.manager.lineage.model.ColumnEntity;
import com.rallavex.bigmeta.biz.manager.lineage.model.Entity;
import com.rallavex.bigmeta.biz.manager.lineage.model.EntityRelationMapper;
import com.rallavex.bigmeta.biz.manager.lineage.visitor.table.TableRelationMapper;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityColumnDO;
import com.rallavex.bigmeta.graphservice.enums.TagTypeEnum;
import com.rallavex.bigmeta.service.EntityColumnService;
import com.rallavex.bigmeta.service.req.EntityColumnRequest;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ColumnRelationMapper implements EntityRelationMapper {

    private static final Logger log = LoggerFactory.getLogger(ColumnRelationMapper.class);

    @Resource
    private EntityColumnService entityColumnService;

    @Resource
    private ObjectMapper objectMapper;

    @Resource
    private TableRelationMapper tableRelationMapper;

    /**
     * Entries expire five seconds after they are written, so a repeated guid inside that window
     * reuses the loaded entity instead of querying EntityColumnService again. The loader issues
     * the same default-tenant single-guid query as buildEntity(String).
     */
    private final LoadingCache<String, com.rallavex.bigmeta.biz.manager.lineage.model.Entity> loadingCache = CacheBuilder.newBuilder().expireAfterWrite(5, TimeUnit.SECONDS).build(new CacheLoader<String, com.rallavex.bigmeta.biz.manager.lineage.model.Entity>() {
        @Override
        @NotNull
        public com.rallavex.bigmeta.biz.manager.lineage.model.Entity load(@NotNull String key) {
            EntityColumnRequest entityColumnRequest = new EntityColumnRequest();
            entityColumnRequest.setGuid(key);
            entityColumnRequest.setTenantId(TenantId.DEFAULT_TENANT_ID);

            EntityColumnDO entityColumnDO = entityColumnService.selectEntityColumn(entityColumnRequest);
            return buildEntity(entityColumnDO);
        }
    });

    /**
     * Rejects a blank guid with IllegalArgumentException and returns null when no row matches;
     * otherwise the row is converted by the private overload.
     */
    @Override
    public com.rallavex.bigmeta.biz.manager.lineage.model.Entity buildEntity(String columnEntityGuid) {
        if (StringUtils.isBlank(columnEntityGuid)) {
            throw new IllegalArgumentException("column entity guid must not be blank.");
        }

        EntityColumnRequest entityColumnRequest = new EntityColumnRequest();
        entityColumnRequest.setTenantId(TenantId.DEFAULT_TENANT_ID);
        entityColumnRequest.setGuid(columnEntityGuid);
        EntityColumnDO entityColumnDO = entityColumnService.selectEntityColumn(entityColumnRequest);
        if (null == entityColumnDO) {
            return null;
        }

        return buildEntity(entityColumnDO);
    }

    /**
     * Sends every guid in one batch query instead of one query per guid. Result order follows the
     * service's list, not the input collection, and guids with no row are simply absent.
     */
    @Override
    public List<com.rallavex.bigmeta.biz.manager.lineage.model.Entity> buildEntities(Collection<String> columnEntityGuidCollection) {
        if (CollectionUtils.isEmpty(columnEntityGuidCollection)) {
            return Collections.emptyList();
        }

        List<com.rallavex.bigmeta.biz.manager.lineage.model.Entity> result = Lists.newArrayList();

        EntityColumnRequest entityColumnRequest = new EntityColumnRequest();
        entityColumnRequest.setTenantId(TenantId.DEFAULT_TENANT_ID);
        entityColumnRequest.setGuidList(Lists.newArrayList(columnEntityGuidCollection));

        List<EntityColumnDO> entityColumnDOList = entityColumnService.selectEntityColumnListByGuidList(entityColumnRequest);
        if (CollectionUtils.isEmpty(entityColumnDOList)) {
            return Collections.emptyList();
        }

        for (EntityColumnDO entityColumnDO : entityColumnDOList) {
            com.rallavex.bigmeta.biz.manager.lineage.model.Entity entity = this.buildEntity(entityColumnDO);
            if (null == entity) {
                continue;
            }
            result.add(entity);
        }
        return result;
    }

    /**
     * Same batch query as buildEntities, but keyed by each entity's guid; if two rows share a
     * guid, the later row's entity replaces the earlier one.
     */
    @Override
    public Map<String, com.rallavex.bigmeta.biz.manager.lineage.model.Entity> buildEntityMap(Collection<String> columnEntityGuidCollection) {
        if (CollectionUtils.isEmpty(columnEntityGuidCollection)) {
            return Collections.emptyMap();
        }

        EntityColumnRequest entityColumnRequest = new EntityColumnRequest();
        entityColumnRequest.setTenantId(TenantId.DEFAULT_TENANT_ID);
        entityColumnRequest.setGuidList(Lists.newArrayList(columnEntityGuidCollection));

        List<EntityColumnDO> entityColumnDOList = entityColumnService.selectEntityColumnListByGuidList(entityColumnRequest);
        if (CollectionUtils.isEmpty(entityColumnDOList)) {
            return Collections.emptyMap();
        }

        Map<String, com.rallavex.bigmeta.biz.manager.lineage.model.Entity> result = Maps.newHashMap();
        for (EntityColumnDO entityColumnDO : entityColumnDOList) {
            com.rallavex.bigmeta.biz.manager.lineage.model.Entity entity = this.buildEntity(entityColumnDO);
            if (null == entity) {
                continue;
            }
            result.put(entity.guid(), entity);
        }
        return result;
    }

    /**
     * Groups columns under their tables and returns the table entities. It builds each table guid,
     * loads all tables in one map call, then loads the columns and appends each to its table.
     * Tables that matched no column are still returned, and columns whose table was not found are
     * dropped.
     */
    public Set<com.rallavex.bigmeta.biz.manager.lineage.model.Entity> buildTableEntity(Collection<String> columnEntityGuidCollection) {
        Set<String> tableGuidSet = Sets.newHashSet();
        for (String columnGuid : columnEntityGuidCollection) {
            // The table guid is everything before the last dot, so "db.tbl.col" gives "db.tbl". A
            // guid without a dot gives lastIndexOf of -1, and substring(0, -1) throws
            // StringIndexOutOfBoundsException.
            tableGuidSet.add(columnGuid.substring(0, columnGuid.lastIndexOf(".")));
        }

        Map<String, com.rallavex.bigmeta.biz.manager.lineage.model.Entity> tableEntityMap = tableRelationMapper.buildEntityMap(tableGuidSet);

        List<com.rallavex.bigmeta.biz.manager.lineage.model.Entity> columnEntityList = this.buildEntities(columnEntityGuidCollection);
        for (com.rallavex.bigmeta.biz.manager.lineage.model.Entity columnEntity : columnEntityList) {
            String columnGuid = columnEntity.guid();
            com.rallavex.bigmeta.biz.manager.lineage.model.Entity tableEntity = tableEntityMap.get(columnGuid.substring(0, columnGuid.lastIndexOf(".")));
            if (null == tableEntity) {
                continue;
            }

            // The table entity's own properties object is changed in place. A missing "columns"
            // array is created first, and each column is then added wrapped as a ColumnEntity.
            JSONObject properties = tableEntity.properties();
            JSONArray jsonArray = properties.getJSONArray("columns");
            if (null == jsonArray) {
                jsonArray = new JSONArray();
                properties.put("columns", jsonArray);
            }

            jsonArray.add(new ColumnEntity(columnEntity));
        }

        // The HashSet removes duplicates using the Entity class's own equality.
        return Sets.newHashSet(tableEntityMap.values());
    }

    /**
     * Returns the cached entity only when it is not empty. If loading fails with
     * ExecutionException, the error is logged and null is returned.
     */
    private com.rallavex.bigmeta.biz.manager.lineage.model.Entity get(String key) {
        try {
            Entity entity = this.loadingCache.get(key);
            if (!entity.isEmpty()) {
                return entity;
            }
        } catch (ExecutionException e) {
            log.error("get column entity from cache error:", e);
        }
        return null;
    }

    /**
     * Returns null only for a null row, which is the case the batch loops skip.
     */
    private Entity buildEntity(EntityColumnDO entityColumnDO) {
        if (null == entityColumnDO) {
            return null;
        }

        com.rallavex.bigmeta.biz.manager.lineage.model.Entity entity = new com.rallavex.bigmeta.biz.manager.lineage.model.Entity();

        entity.setGuid(entityColumnDO.getGuid());
        entity.setTypeCode(TagTypeEnum.COLUMN.getCode());
        // The row's JSON payload is converted with Jackson into a fastjson JSONObject that becomes
        // the entity's properties.
        JSONObject jsonObject = objectMapper.convertValue(entityColumnDO.getJson(), JSONObject.class);

        // copy properties
        BeanUtil.copyProperties(entityColumnDO, jsonObject, CopyOptions.create()
                .setIgnoreNullValue(true)
                .setIgnoreProperties(allIgnoreFieldArr)
                .setIgnoreError(true)
        );
        entity.setProperties(jsonObject);
        return entity;
    }

}
