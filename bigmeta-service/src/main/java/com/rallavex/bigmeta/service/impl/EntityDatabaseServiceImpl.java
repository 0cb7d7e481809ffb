/*
 * Serves tenant-scoped database metadata rows through MyBatis-Plus, looked up by tenant id and
 * guid. Single and batch lookups without a version go through a LocalCache whose builder queries
 * by the hashed guid. A request that names a version instead reads the row through the mapper and
 * overlays stored version content, using MetaVersionHandle and TypeProcessContainer. Paging, name
 * search, per-tenant counts, datasource filtering and id-ordered batch scans query the table
 * directly and bypass the cache.
 */
package com.rallavex.bigmeta.service.impl;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseGraphDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseRelationVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDatabaseDO;
import com.rallavex.bigmeta.dao.mapper.rdms.EntityDatabaseMapper;
import com.rallavex.bigmeta.metalake.model.MetaVersionModel;
import com.rallavex.bigmeta.service.EntityDatabaseService;
import com.rallavex.bigmeta.service.handle.MetaVersionHandle;
import com.rallavex.bigmeta.service.model.LocalCache;
import com.rallavex.bigmeta.service.model.LocalCacheBuilder;
import com.rallavex.bigmeta.service.req.EntityDatabaseRequest;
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

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.util.Strings;
import org.springframework.stereotype.Service;

@Service
public class EntityDatabaseServiceImpl extends ServiceImpl<EntityDatabaseMapper, EntityDatabaseDO>
        implements EntityDatabaseService {

    /**
     * Fetches stored version content; only the versioned branch of selectEntityDatabase uses it.
     */
    @Resource
    MetaVersionHandle metaVersionHandle;

    /**
     * 本地缓存数据库信息
     */
    private final LocalCache<Long, String, EntityDatabaseDO> localCache = new LocalCache<>(
            new LocalCacheBuilder<Long, String, EntityDatabaseDO>() {
                // Single-key loader that matches on tenant id plus the guid hash from
                // TypeProcessUtil, not the raw guid. A missing row yields a new DO flagged empty
                // instead of null, so the loader never returns null; callers below treat isEmpty()
                // entries as not found.
                @Override
                public EntityDatabaseDO load(Long tenantId, String guid) {
                    LambdaQueryWrapper<EntityDatabaseDO> wrapper = Wrappers.lambdaQuery();
                    wrapper.eq(EntityDatabaseDO::getTenantId, tenantId);
                    wrapper.eq(EntityDatabaseDO::getGuidHash, TypeProcessUtil.buildGuidHash(guid));
                    EntityDatabaseDO entityDatabaseDO = getOne(wrapper);
                    if (null == entityDatabaseDO) {
                        entityDatabaseDO = new EntityDatabaseDO();
                        entityDatabaseDO.setEmpty(true);
                    }
                    return entityDatabaseDO;
                }

                // Batch loader that hashes every guid and fetches all matching rows for the tenant
                // in one IN query. The map is keyed by each row's stored guid, so guids with no
                // row are absent rather than given the empty marker that load produces.
                @Override
                public Map<String, EntityDatabaseDO> loadAll(Long tenantId, Collection<String> guids) {

                    List<String> guidHashList = Lists.newArrayList();
                    for (String guid : guids) {
                        guidHashList.add(TypeProcessUtil.buildGuidHash(guid));
                    }
                    LambdaQueryWrapper<EntityDatabaseDO> wrapper = Wrappers.lambdaQuery();
                    wrapper.eq(EntityDatabaseDO::getTenantId, tenantId);
                    wrapper.in(EntityDatabaseDO::getGuidHash, guidHashList);
                    List<EntityDatabaseDO> entityDatabaseDOList = list(wrapper);
                    Map<String, EntityDatabaseDO> result = Maps.newHashMap();
                    for (EntityDatabaseDO entityDatabaseDO : entityDatabaseDOList) {
                        // If two rows carried the same guid, the later one in list order would
                        // replace the earlier in the map.
                        result.put(entityDatabaseDO.getGuid(), entityDatabaseDO);
                    }
                    return result;
                }
            }
    );

    @Override
    public EntityDatabaseDO selectEntityDatabase(EntityDatabaseRequest entityDatabaseRequest) {

        // Both a tenant id and a guid that is not null, empty or whitespace are required.
        if (entityDatabaseRequest.getTenantId() == null
                || StringUtils.isBlank(entityDatabaseRequest.getGuid())) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId or guid is null");
        }

        // Without a version the cached current row is used; both null and the empty marker from
        // load become a null result.
        if (entityDatabaseRequest.getVersion() == null) {
            EntityDatabaseDO entityDatabaseDO = localCache.getOne(entityDatabaseRequest.getTenantId(),
                    entityDatabaseRequest.getGuid());
            if (null == entityDatabaseDO || entityDatabaseDO.isEmpty()) {
                return null;
            }
            return entityDatabaseDO;
        }

        // With a version the cache is skipped and the row is read through selectIgnoreDelete by
        // tenant id and guid hash. A missing row returns null before any version lookup.
        EntityDatabaseDO entityDatabaseDO = baseMapper.selectIgnoreDelete(entityDatabaseRequest.getTenantId(),
                TypeProcessUtil.buildGuidHash(entityDatabaseRequest.getGuid()));
        if (entityDatabaseDO == null) {
            return null;
        }
        // 如果请求指定版本，则将指定版本的内容覆盖存入的内容
        MetaVersionModel metaVersionModel = this.metaVersionHandle.requestSpecifyVersionContent(
                entityDatabaseRequest.getTenantId(), entityDatabaseRequest.getGuid(),
                entityDatabaseRequest.getVersion());
        if (metaVersionModel == null || StringUtils.isBlank(metaVersionModel.getContent())) {
            // 指定版本没有查到，或者版本内容为空，依然返回当前内容，不报错
            return entityDatabaseDO;
        }

        // Fields of the row just read are overwritten with the version's content, routed by the
        // Database type code and tagged with the requested version; that same object is returned.
        TypeProcessContainer.assignVersionContentToDO(TypeCodeRouterEnum.Database, entityDatabaseDO,
                entityDatabaseRequest.getVersion(), metaVersionModel.getContent());
        return entityDatabaseDO;
    }

    @Override
    public List<EntityDatabaseDO> selectEntityDatabaseListByGuidList(EntityDatabaseRequest entityDatabaseRequest) {
        if (entityDatabaseRequest.getTenantId() == null
                || CollectionUtils.isEmpty(entityDatabaseRequest.getGuidList())) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId or guidList is empty");
        }

        // Entries flagged empty are dropped below, so the result may be shorter than guidList and
        // holds only rows that exist.
        List<EntityDatabaseDO> queryResult = localCache.getAll(entityDatabaseRequest.getTenantId(),
                entityDatabaseRequest.getGuidList());

        if (CollectionUtils.isEmpty(queryResult)) {
            return Collections.emptyList();
        }
        List<EntityDatabaseDO> result = Lists.newArrayList();
        for (EntityDatabaseDO entityDatabaseDO : queryResult) {
            if (entityDatabaseDO.isEmpty()) {
                continue;
            }
            result.add(entityDatabaseDO);
        }
        return result;
    }

    @Override
    public Page<EntityDatabaseDO> pageQueryEntityDatabase(EntityDatabaseRequest entityDatabaseRequest, Long page, Long size) {
        if (entityDatabaseRequest.getTenantId() == null) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId or guidList is empty");
        }
        LambdaQueryWrapper<EntityDatabaseDO> wrapper = Wrappers.lambdaQuery();
        // The tenant filter always applies. A non-empty guid adds a MyBatis-Plus like condition
        // that matches it as a substring ('%guid%'). page is the 1-based current page, so page 2
        // with size 20 returns rows 21 to 40 of the filtered set.
        wrapper.eq(BaseGraphDO::getTenantId, entityDatabaseRequest.getTenantId());
        if (StringUtils.isNotEmpty(entityDatabaseRequest.getGuid())) {
            wrapper.like(StringUtils.isNotEmpty(entityDatabaseRequest.getGuid()), BaseRelationVertexDO::getGuid, entityDatabaseRequest.getGuid());
        }
        return this.page(new Page<EntityDatabaseDO>(page, size), wrapper);
    }

    @Override
    public Page<EntityDatabaseDO> searchDatabaseList(String name,String guid, Long tenantId, Long page, Long size) {

        if (tenantId == null) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId or guidList is empty");
        }
        LambdaQueryWrapper<EntityDatabaseDO> wrapper = Wrappers.lambdaQuery();
        // Here guid is the parent datasource guid, compared for equality with datasourceGuid. name
        // adds a substring match only when it is non-empty.
        wrapper.eq(BaseGraphDO::getTenantId, tenantId);
        wrapper.eq(EntityDatabaseDO::getDatasourceGuid, guid);
        wrapper.like(StringUtils.isNotEmpty(name), EntityDatabaseDO::getName, name);
        return this.page(new Page<EntityDatabaseDO>(page, size), wrapper);
    }

    @Override
    public List<Map<String, Object>> countByTenantId() {
        // Returns one map per tenant, holding tenant_id and that tenant's row count, computed over
        // the whole table with no tenant filter.
        QueryWrapper<EntityDatabaseDO> queryWrapper = new QueryWrapper<>();
        queryWrapper.select("tenant_id, count(1)").groupBy("tenant_id");
        return listMaps(queryWrapper);
    }

    @Override
    public List<EntityDatabaseDO> selectByBelongGuid(String belongGuid, Long tenantId) {
        if (Strings.isBlank(belongGuid) || tenantId == null) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "belong guid or tenant id is null");
        }
        LambdaQueryWrapper<EntityDatabaseDO> wrapper = Wrappers.lambdaQuery();
        // Returns every database of one datasource within a tenant, without paging.
        wrapper.eq(EntityDatabaseDO::getDatasourceGuid, belongGuid);
        wrapper.eq(EntityDatabaseDO::getTenantId, tenantId);
        return this.list(wrapper);
    }

    @Override
    public List<EntityDatabaseDO> selectByIdStart(Long tenantId, Long idStart, Integer pageSize) {
        // Keyset paging returns rows with id strictly above idStart in ascending id order, capped
        // by a raw limit suffix. For example, idStart 0 with pageSize 500 returns the first 500
        // ids. Passing the last returned id as the next idStart continues without overlap, and a
        // short or empty list ends the scan.
        LambdaQueryWrapper<EntityDatabaseDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(BaseGraphDO::getTenantId, tenantId);
        wrapper.gt(EntityDatabaseDO::getId, idStart);
        wrapper.orderByAsc(EntityDatabaseDO::getId);
        wrapper.last("limit " + pageSize);
        return list(wrapper);
    }

    @Override
    public List<EntityDatabaseDO> selectByGuid(String guid) {
        // Matches the raw guid column exactly with no tenant filter, so rows with that guid come
        // back from every tenant.
        LambdaQueryWrapper<EntityDatabaseDO> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(EntityDatabaseDO::getGuid, guid);
        return list(queryWrapper);
    }


}
