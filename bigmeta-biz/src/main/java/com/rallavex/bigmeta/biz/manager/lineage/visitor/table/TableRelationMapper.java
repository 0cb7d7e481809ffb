/*
 * Turns table GUIDs into lineage entities of table type, always querying under the default tenant.
 * Each public method first loads the table records, then fetches their columns in one batched call
 * keyed by table GUID. Every table then goes through the private builder, which merges the table's
 * stored JSON with its own fields and adds derived properties. The datasource type costs one
 * further database lookup per table, made inside the builder.
 */
package com.rallavex.bigmeta.biz.manager.lineage.visitor.table;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;

import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.base.TenantId;
import com.rallavex.bigmeta.biz.manager.lineage.model.Entity;
import com.rallavex.bigmeta.biz.manager.lineage.model.EntityRelationMapper;
import com.rallavex.bigmeta.common.util.GuidUtil;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityColumnDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDatabaseDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTableDO;
import com.rallavex.bigmeta.graphservice.enums.TagTypeEnum;
import com.rallavex.bigmeta.service.EntityColumnService;
import com.rallavex.bigmeta.service.EntityDatabaseService;
import com.rallavex.bigmeta.service.EntityTableService;
import com.rallavex.bigmeta.service.req.EntityColumnRequest;
import com.rallavex.bigmeta.service.req.EntityDatabaseRequest;
import com.rallavex.bigmeta.service.req.EntityTableRequest;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * <pre>
 *   {@link Entity} of table type builder
 * </pre>
 */
@Component
public class TableRelationMapper implements EntityRelationMapper {

    private static final Logger log = LoggerFactory.getLogger(TableRelationMapper.class);

    @Resource
    private EntityTableService entityTableService;

    @Resource
    private ObjectMapper objectMapper;

    @Resource
    private EntityDatabaseService entityDatabaseService;

    @Resource
    private EntityColumnService entityColumnService;

    /**
     * A blank GUID is rejected with an exception, but a table that is not found, or that has a
     * blank GUID, yields null rather than an empty entity.
     */
    @Override
    public Entity buildEntity(String tableEntityGuid) {
        if (StringUtils.isBlank(tableEntityGuid)) {
            throw new IllegalArgumentException("table entity guid must not be blank.");
        }
        EntityTableRequest entityTableRequest = new EntityTableRequest();
        entityTableRequest.setTenantId(TenantId.DEFAULT_TENANT_ID);
        entityTableRequest.setGuid(tableEntityGuid);
        EntityTableDO entityTableDO = entityTableService.selectEntityTable(entityTableRequest);
        if (null == entityTableDO || StringUtils.isBlank(entityTableDO.getGuid())) {
            // 过滤不存在或 guid 为空的表
            return null;
        }
        List<String> tableGuidList = Lists.newArrayList(entityTableDO.getGuid());
        EntityColumnRequest entityColumnRequest = new EntityColumnRequest();
        entityColumnRequest.setTenantId(TenantId.DEFAULT_TENANT_ID);
        entityColumnRequest.setTableGuidList(tableGuidList);
        Map<String, List<EntityColumnDO>> entityColumnDOMap = entityColumnService.selectEntityColumnMapByTableGuidList(entityColumnRequest);
        // The column map has no entry for a table without columns, so the builder receives null
        // and records a column count of 0.
        return buildEntity(entityTableDO, entityColumnDOMap.get(entityTableDO.getGuid()));
    }

    /**
     * Result order follows the order the table service returns its rows, not the order of the
     * input GUIDs.
     */
    @Override
    public List<Entity> buildEntities(Collection<String> tableEntityGuidCollection) {
        if (CollectionUtils.isEmpty(tableEntityGuidCollection)) {
            return Collections.emptyList();
        }
        List<EntityTableDO> entityTableDOList = entityTableService.selectEntityTableListByGuidList(TenantId.DEFAULT_TENANT_ID, tableEntityGuidCollection);
        if (CollectionUtils.isEmpty(entityTableDOList)) {
            return Collections.emptyList();
        }
        List<String> tableGuidList = Lists.newArrayList();
        for (EntityTableDO entityTableDO : entityTableDOList) {
            // Blank GUIDs are kept out of the column query, but those tables are still built into
            // the result by the loop below.
            if (StringUtils.isBlank(entityTableDO.getGuid())) {
                continue;
            }
            tableGuidList.add(entityTableDO.getGuid());
        }
        EntityColumnRequest entityColumnRequest = new EntityColumnRequest();
        entityColumnRequest.setTenantId(TenantId.DEFAULT_TENANT_ID);
        entityColumnRequest.setTableGuidList(tableGuidList);
        Map<String, List<EntityColumnDO>> entityColumnDOMap = entityColumnService.selectEntityColumnMapByTableGuidList(entityColumnRequest);
        List<Entity> result = Lists.newArrayList();
        for (EntityTableDO entityTableDO : entityTableDOList) {
            result.add(buildEntity(entityTableDO, entityColumnDOMap.get(entityTableDO.getGuid())));
        }
        return result;
    }

    /**
     * Keys come from the table service's map, so requested GUIDs that match no table are simply
     * absent from the result rather than mapped to null.
     */
    @Override
    public Map<String, Entity> buildEntityMap(Collection<String> tableEntityGuidCollection) {
        if (CollectionUtils.isEmpty(tableEntityGuidCollection)) {
            return Collections.emptyMap();
        }
        Map<String, EntityTableDO> entityTableDOMap = entityTableService.selectEntityTableMapByGuidList(TenantId.DEFAULT_TENANT_ID, tableEntityGuidCollection);
        if (MapUtils.isEmpty(entityTableDOMap)) {
            return Collections.emptyMap();
        }
        List<String> tableGuidList = Lists.newArrayList(entityTableDOMap.keySet());
        EntityColumnRequest entityColumnRequest = new EntityColumnRequest();
        entityColumnRequest.setTenantId(TenantId.DEFAULT_TENANT_ID);
        entityColumnRequest.setTableGuidList(tableGuidList);
        Map<String, List<EntityColumnDO>> entityColumnDOMap = entityColumnService.selectEntityColumnMapByTableGuidList(entityColumnRequest);
        Map<String, Entity> result = Maps.newHashMap();
        for (String tableGuid : tableGuidList) {
            Entity entity = buildEntity(entityTableDOMap.get(tableGuid), entityColumnDOMap.get(tableGuid));
            result.put(tableGuid, entity);
        }
        return result;
    }

    /**
     * A null table gives Entity.empty(), which only happens here when a map lookup returns null.
     */
    private Entity buildEntity(EntityTableDO entityTable, List<EntityColumnDO> entityColumnDOList) {
        if (null == entityTable) {
            return Entity.empty();
        }
        Entity entity = new Entity();
        entity.setGuid(entityTable.getGuid());
        entity.setTypeCode(TagTypeEnum.TABLE.getCode());
        // The table's JSON is converted into a mutable JSONObject that collects every property of
        // the entity.
        JSONObject jsonObject = objectMapper.convertValue(entityTable.getJson(), JSONObject.class);
        // Non-null bean fields overwrite same-named JSON keys, names in allIgnoreFieldArr are
        // skipped, and copy errors are swallowed so one bad property does not abort the build.
        BeanUtil.copyProperties(entityTable, jsonObject,
                CopyOptions.create()
                        .setIgnoreNullValue(true)
                        .setIgnoreProperties(allIgnoreFieldArr)
                        .setIgnoreError(true));
        jsonObject.put("columnCount", null == entityColumnDOList ? 0 : entityColumnDOList.size());
        // The database GUID is read from the merged object, so it may come from either the JSON or
        // the copied field.
        jsonObject.put("databaseName", getDatabaseName(jsonObject.getString("databaseGuid")));
        jsonObject.put("group", getGroupFromTableGuid(entityTable.getGuid()));
        jsonObject.put("assetPath", getAssetPath(entityTable.getGuid()));
        // When the table has no database GUID of its own, the table GUID is passed instead, since
        // the lookup can derive a database GUID from a table or column GUID.
        jsonObject.put("datasourceType", getDatabaseDatasourceType(StringUtils.isNotBlank(entityTable.getDatabaseGuid()) ? entityTable.getDatabaseGuid() : entityTable.getGuid()));

        entity.setProperties(jsonObject);
        return entity;
    }

    private String getDatabaseName(String databaseGuid) {
        return GuidUtil.parseDatabaseNameByDatabaseGuid(databaseGuid);
    }

    /**
     * 获取 group
     */
    private String getGroupFromTableGuid(String tableGuid) {
        return GuidUtil.parseGroupFromTableGuid(tableGuid);
    }

    private String getAssetPath(String guid) {
        return GuidUtil.parseAssetPathByTableOrColumnGuid(guid);
    }


    /**
     * Returns null when no database GUID can be derived or no database record exists, the latter
     * logged as an error. Otherwise the stored type is upper-cased, so "hive" becomes "HIVE".
     */
    private String getDatabaseDatasourceType(String guid) {
        String databaseGuid = GuidUtil.parseDatabaseGuidByTableOrColumnGuid(guid);
        if (StringUtils.isBlank(databaseGuid)) {
            return null;
        }
        EntityDatabaseRequest request = new EntityDatabaseRequest();
        request.setTenantId(TenantId.DEFAULT_TENANT_ID);
        request.setGuid(databaseGuid);
        EntityDatabaseDO dataAsset = entityDatabaseService.selectEntityDatabase(request);
        if (Objects.isNull(dataAsset)) {
            log.error("Not found entity, databaseGuid:{}", databaseGuid);
            return null;
        }
        return dataAsset.getDatasourceType().toUpperCase();
    }
}
