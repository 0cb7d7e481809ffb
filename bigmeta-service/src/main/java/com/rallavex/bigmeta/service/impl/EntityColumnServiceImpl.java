/*
 * Serves read queries over column metadata rows, scoped by tenant id except in the cross-tenant id
 * scan and the per-tenant count. Lookups without a version go through two LocalCache instances
 * whose builders query by guid hash: one keyed by table guid returns ordered column lists, and one
 * keyed by column guid returns single columns. Inside the column-guid cache, an absent column is a
 * placeholder object flagged empty, and each public method reading that cache turns placeholders
 * into null or leaves them out. Versioned single lookups skip the caches, load the row through the
 * mapper and overlay content fetched from the meta version handle.
 */
package com.rallavex.bigmeta.service.impl;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.JsonObjectUtil;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseGraphDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseRelationVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityColumnDO;
import com.rallavex.bigmeta.dao.mapper.rdms.EntityColumnMapper;
import com.rallavex.bigmeta.metalake.model.MetaVersionModel;
import com.rallavex.bigmeta.service.EntityColumnService;
import com.rallavex.bigmeta.service.handle.MetaVersionHandle;
import com.rallavex.bigmeta.service.model.LocalCache;
import com.rallavex.bigmeta.service.model.LocalCacheBuilder;
import com.rallavex.bigmeta.service.req.EntityColumnRequest;
import com.rallavex.bigmeta.service.strategy.TypeCodeRouterEnum;
import com.rallavex.bigmeta.service.strategy.typeprocess.TypeProcessContainer;
import com.rallavex.bigmeta.service.utils.TypeProcessUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 字段
 *
 */
@Service
public class EntityColumnServiceImpl extends ServiceImpl<EntityColumnMapper, EntityColumnDO>
    implements EntityColumnService {

  private static final Logger LOGGER = LoggerFactory.getLogger(EntityColumnServiceImpl.class);

  /**
   * Supplies a column's content for a given version; used only by selectEntityColumn when the
   * request names a version.
   */
  @Resource
  MetaVersionHandle metaVersionHandle;

  /**
   * Columns per table, keyed by tenant id and table guid and filled by the builder below; each
   * value is a position-ordered list, empty rather than null when the table has no columns.
   */
  private final LocalCache<Long, String, List<EntityColumnDO>> columnCacheByTableGuid = new LocalCache<>(
      new LocalCacheBuilder<Long, String, List<EntityColumnDO>>() {
        // Filters on the hash built by TypeProcessUtil.buildGuidHash, not on the guid text. The
        // string given to last is appended verbatim after the generated ORDER BY position ASC, so
        // rows with a null position sort after all numbered ones. A null query result becomes an
        // empty list so callers can iterate without a check.
        @Override
        public List<EntityColumnDO> load(Long tenantId, String tableGuid) {
          LambdaQueryWrapper<EntityColumnDO> wrapper = Wrappers.lambdaQuery();
          wrapper.eq(BaseGraphDO::getTenantId, tenantId);
          wrapper.eq(EntityColumnDO::getTableGuidHash, TypeProcessUtil.buildGuidHash(tableGuid));
          wrapper.orderByAsc(EntityColumnDO::getPosition);
          wrapper.last(" NULLS LAST ");
          List<EntityColumnDO> result = EntityColumnServiceImpl.this.list(wrapper);
          if(null == result) {
            return Collections.emptyList();
          }
          return result;
        }

        // Batch form of load: one IN query over all requested hashes, with rows then grouped by
        // their stored table guid string. Because the result loop only reads requested guids, a
        // matched row whose table guid is not among them is dropped. Each requested guid gets a
        // list, empty when nothing matched, and grouping keeps the query's position order.
        // Example: requesting A and B when only A has columns yields {A: [A's columns], B: []}.
        @Override
        public Map<String, List<EntityColumnDO>> loadAll(Long tenantId, Collection<String> tableGuids) {
          LambdaQueryWrapper<EntityColumnDO> wrapper = Wrappers.lambdaQuery();
          List<String> tableGuidHashList = Lists.newArrayList();
          for(String  tableGuid: tableGuids) {
            tableGuidHashList.add(TypeProcessUtil.buildGuidHash(tableGuid));
          }
          wrapper.eq(BaseGraphDO::getTenantId, tenantId);
          wrapper.in(EntityColumnDO::getTableGuidHash, tableGuidHashList);
          wrapper.orderByAsc(EntityColumnDO::getPosition);
          wrapper.last(" NULLS LAST ");
          List<EntityColumnDO> queryResult = EntityColumnServiceImpl.this.list(wrapper);
          Map<String, List<EntityColumnDO>> queryMap = Maps.newHashMap();
          if (null != queryResult) {
            for (EntityColumnDO entityColumnDO : queryResult) {
              String tableGuid = entityColumnDO.getTableGuid();
              List<EntityColumnDO> entityColumnDOList = queryMap.computeIfAbsent(tableGuid, k -> Lists.newArrayList());
              entityColumnDOList.add(entityColumnDO);
            }
          }
          Map<String, List<EntityColumnDO>> result = Maps.newHashMap();
          for (String tableGuid : tableGuids) {
            List<EntityColumnDO> entityColumnDOList = queryMap.get(tableGuid);
            result.put(tableGuid, null == entityColumnDOList?Collections.emptyList():entityColumnDOList);
          }
          return result;
        }
      });

  /**
   * Single columns keyed by tenant id and column guid. A lookup that finds no row stores a new
   * EntityColumnDO with empty set to TRUE instead of null, so absence is still a value and readers
   * must check isEmpty.
   */
  private final LocalCache<Long, String, EntityColumnDO> columnCacheByColumnGuid = new LocalCache<>(
      new LocalCacheBuilder<Long, String, EntityColumnDO>() {
        // Matches on the guid hash; MyBatis-Plus getOne expects at most one matching row.
        @Override
        public EntityColumnDO load(Long tenantId, String columnGuid) {
          LambdaQueryWrapper<EntityColumnDO> wrapper = Wrappers.lambdaQuery();
          wrapper.eq(BaseGraphDO::getTenantId, tenantId);
          wrapper.eq(BaseRelationVertexDO::getGuidHash, TypeProcessUtil.buildGuidHash(columnGuid));
          EntityColumnDO entityColumnDO = EntityColumnServiceImpl.this.getOne(wrapper);
          if (null == entityColumnDO) {
            entityColumnDO = new EntityColumnDO();
            entityColumnDO.setEmpty(Boolean.TRUE);
          }
          return entityColumnDO;
        }

        // Rows with a blank guid are skipped because they cannot be mapped back to a requested
        // key. The result has one entry per distinct requested guid: the matching row, or an empty
        // placeholder. Example: requesting c1 and c2 with only c1 stored gives {c1: row, c2:
        // placeholder}.
        @Override
        public Map<String, EntityColumnDO> loadAll(Long tenantId, Collection<String> columnGuids) {
          List<String> guidHashList = Lists.newArrayList();
          for(String guid: columnGuids) {
            guidHashList.add(TypeProcessUtil.buildGuidHash(guid));
          }
          LambdaQueryWrapper<EntityColumnDO> wrapper = Wrappers.lambdaQuery();
          wrapper.eq(BaseGraphDO::getTenantId, tenantId);
          wrapper.in(BaseRelationVertexDO::getGuidHash, guidHashList);
          List<EntityColumnDO> queryResult = EntityColumnServiceImpl.this.list(wrapper);
          Map<String, EntityColumnDO> queryMap = Maps.newHashMap();
          if(null != queryResult) {
            for(EntityColumnDO entityColumnDO: queryResult) {
              if(StringUtils.isBlank(entityColumnDO.getGuid())) {
                continue;
              }
              queryMap.put(entityColumnDO.getGuid(), entityColumnDO);
            }
          }
          Map<String, EntityColumnDO> result = Maps.newHashMap();
          for(String columnGuid: columnGuids) {
            EntityColumnDO entityColumnDO = queryMap.get(columnGuid);
            if(null == entityColumnDO) {
              entityColumnDO = new EntityColumnDO();
              entityColumnDO.setEmpty(Boolean.TRUE);
            }
            result.put(columnGuid, entityColumnDO);
          }
          return result;
        }
      });


  /**
   * Throws PARAMS_CHECK_ERROR_1 when the tenant id or guid is missing. Without a version, it reads
   * the column-guid cache and turns the empty placeholder into null. With a version, it loads the
   * row via selectIgnoreDelete by guid hash, then asks the meta version handle for that version's
   * content. If the row or the content is missing it returns null, logging the request in the
   * second case. Otherwise TypeProcessContainer writes the content onto the loaded row under the
   * Column type before it is returned.
   */
  @Override
  public EntityColumnDO selectEntityColumn(EntityColumnRequest entityColumnRequest) {
    if (entityColumnRequest.getTenantId() == null || StringUtils.isBlank(entityColumnRequest.getGuid())) {
      throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId or guid is null");
    }

    if (entityColumnRequest.getVersion() == null) {
      EntityColumnDO entityColumnDO = columnCacheByColumnGuid.getOne(entityColumnRequest.getTenantId(), entityColumnRequest.getGuid());
      if(null == entityColumnDO || entityColumnDO.isEmpty()) {
        return null;
      }
      return entityColumnDO;
    }
    EntityColumnDO entityColumnDO = baseMapper.selectIgnoreDelete(entityColumnRequest.getTenantId(), TypeProcessUtil.buildGuidHash(entityColumnRequest.getGuid()));
    if (entityColumnDO == null) {
      return null;
    }
    MetaVersionModel metaVersionModel = metaVersionHandle.requestSpecifyVersionContent(entityColumnRequest.getTenantId(),
        entityColumnRequest.getGuid(), entityColumnRequest.getVersion());
    if (metaVersionModel == null || StringUtils.isBlank(metaVersionModel.getContent())) {
      LogUtils.info(LOGGER, "meta version system lack specify version data ,"
          + "entityColumnRequest:{}", JsonObjectUtil.toString(entityColumnRequest));
      return null;
    }
    TypeProcessContainer.assignVersionContentToDO(TypeCodeRouterEnum.Column, entityColumnDO,
        entityColumnRequest.getVersion(), metaVersionModel.getContent());

    return entityColumnDO;
  }

  /**
   * Reads every requested table from the table-guid cache and concatenates the per-table lists in
   * the order getAll returns them, giving one flat list. Within each table the columns keep the
   * position order set by the loader. A null cache result yields an empty list.
   */
  @Override
  public List<EntityColumnDO> selectEntityColumnListByTableGuidList(EntityColumnRequest entityColumnRequest) {
    if (entityColumnRequest.getTenantId() == null || CollectionUtils.isEmpty(entityColumnRequest.getTableGuidList())) {
      throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId is null or tableGuidList is empty");
    }

    List<List<EntityColumnDO>> localData = columnCacheByTableGuid.getAll(entityColumnRequest.getTenantId(), entityColumnRequest.getTableGuidList());

    if(null == localData) {
      return Collections.emptyList();
    }

    List<EntityColumnDO> result = Lists.newArrayList();
    for(List<EntityColumnDO>  entityColumnDOList: localData) {
       result.addAll(entityColumnDOList);
    }
    return result;
  }

  /**
   * Returns the cache map as is; entries built by loadAll map a table with no columns to an empty
   * list rather than leaving the key out.
   */
  @Override
  public Map<String, List<EntityColumnDO>> selectEntityColumnMapByTableGuidList(EntityColumnRequest entityColumnRequest) {
    if (entityColumnRequest.getTenantId() == null || CollectionUtils.isEmpty(entityColumnRequest.getTableGuidList())) {
      throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId is null or tableGuidList is empty");
    }

    return columnCacheByTableGuid.getAllMap(entityColumnRequest.getTenantId(), entityColumnRequest.getTableGuidList());
  }

  /**
   * Placeholders for guids with no stored row are dropped, so the result can be shorter than the
   * request.
   */
  @Override
  public List<EntityColumnDO> selectEntityColumnListByGuidList(EntityColumnRequest entityColumnRequest) {
    if (entityColumnRequest.getTenantId() == null || CollectionUtils.isEmpty(entityColumnRequest.getGuidList())) {
      throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId is null or guid is empty");
    }

    List<EntityColumnDO> queryResult = columnCacheByColumnGuid.getAll(entityColumnRequest.getTenantId(), entityColumnRequest.getGuidList());
    List<EntityColumnDO> result = Lists.newArrayList();
    for(EntityColumnDO entityColumnDO: queryResult) {
      if(entityColumnDO.isEmpty()) {
        continue;
      }
      result.add(entityColumnDO);
    }
    return result;
  }

  /**
   * Copies the cache map into a new one without null values or empty placeholders, so a key is
   * present only when a stored column was found.
   */
  @Override
  public Map<String, EntityColumnDO> selectEntityColumnMapByGuidList(EntityColumnRequest entityColumnRequest) {
    if (entityColumnRequest.getTenantId() == null || CollectionUtils.isEmpty(entityColumnRequest.getGuidList())) {
      throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId is null or guidList is empty");
    }
    Map<String, EntityColumnDO> queryResult = columnCacheByColumnGuid.getAllMap(entityColumnRequest.getTenantId(), entityColumnRequest.getGuidList());
    Map<String, EntityColumnDO> result = Maps.newHashMap();

    for(String columnGuid: queryResult.keySet()) {
      EntityColumnDO entityColumnDO = queryResult.get(columnGuid);
      if(null == entityColumnDO || entityColumnDO.isEmpty()) {
        continue;
      }
      result.put(columnGuid, entityColumnDO);
    }

    return result;
  }

  /**
   * Tenant id is required. The guid filter is a LIKE match added only when the request guid is not
   * blank; otherwise every column of the tenant is paged. Most recently updated rows come first
   * and null update times come last.
   */
  @Override
  public Page<EntityColumnDO> pageQueryEntityColumn(EntityColumnRequest entityColumnRequest, Page<EntityColumnDO> page) {
    if (null == entityColumnRequest.getTenantId()) {
      throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId is null");
    }

    LambdaQueryWrapper<EntityColumnDO> wrapper = Wrappers.lambdaQuery();
    wrapper.eq(BaseGraphDO::getTenantId, entityColumnRequest.getTenantId());
    wrapper.like(StringUtils.isNotBlank(entityColumnRequest.getGuid()), BaseRelationVertexDO::getGuid, entityColumnRequest.getGuid());
    wrapper.orderByDesc(BaseGraphDO::getGmtUpdate);
    wrapper.last(" NULLS LAST ");
    return baseMapper.selectPage(page, wrapper);
  }


  /**
   * Keyset scan across all tenants: returns up to pageSize rows with id above idStart in ascending
   * id order, optionally only rows updated after startGmtUpdate. pageSize defaults to 10 when null
   * and is joined into the SQL as text. Pass the last returned id as the next idStart; for
   * example, with contiguous ids, idStart 0 returns ids 1 to 10, then idStart 10 returns 11
   * onward.
   */
  @Override
  public List<EntityColumnDO> selectByIdStart(Long idStart, LocalDateTime startGmtUpdate, Long pageSize) {
    pageSize = pageSize == null ? 10 : pageSize;
    LambdaQueryWrapper<EntityColumnDO> wrapper = Wrappers.lambdaQuery();
    wrapper.gt(BaseGraphDO::getId, idStart);
    if (null != startGmtUpdate) {
      wrapper.gt(BaseGraphDO::getGmtUpdate, startGmtUpdate);
    }
    wrapper.orderByAsc(BaseGraphDO::getId);
    wrapper.last(" limit " + pageSize);
    return baseMapper.selectList(wrapper);
  }

  /**
   * Groups all column rows by tenant_id and returns one map per tenant holding the tenant id and
   * its row count.
   */
  @Override
  public List<Map<String, Object>> countByTenantId() {
    QueryWrapper<EntityColumnDO> queryWrapper = new QueryWrapper<>();
    queryWrapper.select("tenant_id, count(1)")
        .groupBy("tenant_id");
    return this.listMaps(queryWrapper);
  }

  /**
   * The same keyset scan limited to one tenant and without the update-time filter; pageSize has no
   * default here and goes straight into the limit clause.
   */
  @Override
  public List<EntityColumnDO> selectByIdStart(Long tenantId, Long idStart, Integer pageSize) {
    LambdaQueryWrapper<EntityColumnDO> wrapper = Wrappers.lambdaQuery();
    wrapper.eq(BaseGraphDO::getTenantId, tenantId);
    wrapper.gt(BaseGraphDO::getId, idStart);
    wrapper.orderByAsc(BaseGraphDO::getId);
    wrapper.last("limit " + pageSize);
    return this.list(wrapper);
  }
}
