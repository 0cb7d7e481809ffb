/*
 * Reads tenant-scoped default entity rows, each also keyed by a type code, through MyBatis-Plus
 * without any cache. A lookup without a version queries by tenant, type code and guid hash. A
 * versioned lookup reads through the mapper and overlays content fetched by MetaVersionHandle. The
 * other methods page, count and scan by id, and they search "Task" rows by the name inside the
 * JSON column or by guid, using PostgreSQL ILIKE patterns.
 */
package com.rallavex.bigmeta.service.impl;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDefaultDO;
import com.rallavex.bigmeta.dao.mapper.rdms.EntityDefaultMapper;
import com.rallavex.bigmeta.metalake.model.MetaVersionModel;
import com.rallavex.bigmeta.service.EntityDefaultService;
import com.rallavex.bigmeta.service.handle.MetaVersionHandle;
import com.rallavex.bigmeta.service.req.EntityDefaultRequest;
import com.rallavex.bigmeta.service.strategy.TypeCodeRouterEnum;
import com.rallavex.bigmeta.service.strategy.typeprocess.TypeProcessContainer;
import com.rallavex.bigmeta.service.utils.TypeProcessUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class EntityDefaultServiceImpl extends ServiceImpl<EntityDefaultMapper, EntityDefaultDO> implements EntityDefaultService {

    @Resource
    MetaVersionHandle metaVersionHandle;

    @Override
    public EntityDefaultDO selectEntityDefault(EntityDefaultRequest entityDefaultRequest) {
        // isAnyBlank rejects a type code or guid that is null, empty or whitespace only.
        if (entityDefaultRequest.getTenantId() == null || StringUtils.isAnyBlank(entityDefaultRequest.getTypeCode(), entityDefaultRequest.getGuid())) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1,
                    "tenantId ,typeCode or guid is null");
        }

        // Without a version, a plain query by tenant, type code and hashed guid returns the
        // current row or null.
        if (entityDefaultRequest.getVersion() == null) {
            LambdaQueryWrapper<EntityDefaultDO> wrapper = Wrappers.lambdaQuery();
            wrapper.eq(EntityDefaultDO::getTenantId, entityDefaultRequest.getTenantId());
            wrapper.eq(EntityDefaultDO::getTypeCode, entityDefaultRequest.getTypeCode());
            wrapper.eq(EntityDefaultDO::getGuidHash, TypeProcessUtil.buildGuidHash(entityDefaultRequest.getGuid()));
            return getOne(wrapper);
        }

        // Versioned reads go through selectIgnoreDelete with tenant, type code and guid hash. No
        // row means null, and the version lookup is skipped.
        EntityDefaultDO entityDefaultDO = baseMapper.selectIgnoreDelete(entityDefaultRequest.getTenantId(),
                entityDefaultRequest.getTypeCode(), TypeProcessUtil.buildGuidHash(entityDefaultRequest.getGuid()));
        if (entityDefaultDO == null) {
            return null;
        }
        // 如果请求指定版本，则将指定版本的内容覆盖存入的内容
        MetaVersionModel metaVersionModel = this.metaVersionHandle.requestSpecifyVersionContent(
                entityDefaultRequest.getTenantId(), entityDefaultRequest.getGuid(),
                entityDefaultRequest.getVersion());
        if (metaVersionModel == null || StringUtils.isBlank(metaVersionModel.getContent())) {
            // 指定版本没有查到，或者版本内容为空，依然返回当前内容，不报错
            return entityDefaultDO;
        }

        // Content of the requested version replaces fields on the row, routed as the Default type
        // code. The version lookup above is keyed by tenant and guid only, not by type code.
        TypeProcessContainer.assignVersionContentToDO(TypeCodeRouterEnum.Default, entityDefaultDO,
                entityDefaultRequest.getVersion(), metaVersionModel.getContent());
        return entityDefaultDO;
    }

    @Override
    public List<EntityDefaultDO> selectEntityDefaultList(Long tenantId,String typeCode, Collection<String> guidList) {
        // All three inputs are mandatory; an empty guidList is rejected rather than answered with
        // an empty list.
        if (tenantId == null || StringUtils.isBlank(typeCode) || CollectionUtils.isEmpty(guidList)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1,
                    "tenantId ,typeCode or guidList is empty");
        }

        // Guids are hashed so the IN condition hits the same guidHash column as the single lookup.
        // Rows come back in database order, and guids with no row are absent.
        List<String> list = Lists.newArrayList();
        for (String guid : guidList) {
            list.add(TypeProcessUtil.buildGuidHash(guid));
        }

        LambdaQueryWrapper<EntityDefaultDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(EntityDefaultDO::getTenantId, tenantId);
        wrapper.eq(EntityDefaultDO::getTypeCode, typeCode);
        wrapper.in(EntityDefaultDO::getGuidHash, list);
        return list(wrapper);
    }

    @Override
    public Page<EntityDefaultDO> pageQueryEntityDefault(EntityDefaultRequest entityDefaultRequest, Page<EntityDefaultDO> page) {
        if (entityDefaultRequest.getTenantId() == null) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1,
                    "tenantId is null");
        }
        LambdaQueryWrapper<EntityDefaultDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(EntityDefaultDO::getTenantId, entityDefaultRequest.getTenantId());
        // The type code filter is applied unconditionally, while guid adds a substring match only
        // when it is not blank. The newest updates come first, and the caller's Page carries the
        // current page and size.
        wrapper.eq(EntityDefaultDO::getTypeCode, entityDefaultRequest.getTypeCode());
        wrapper.like(StringUtils.isNotBlank(entityDefaultRequest.getGuid()), EntityDefaultDO::getGuid, entityDefaultRequest.getGuid());
        wrapper.orderByDesc(EntityDefaultDO::getGmtUpdate);
        return page(page, wrapper);
    }

    @Override
    public List<Map<String,Object>> countByTenantId() {
        QueryWrapper<EntityDefaultDO> queryWrapper = new QueryWrapper<>();
        // Returns one map per tenant and type code pair with its row count, across all tenants.
        queryWrapper.select("tenant_id, type_code, count(1)").groupBy("tenant_id").groupBy("type_code");
        return listMaps(queryWrapper);
    }

    @Override
    public List<EntityDefaultDO> selectByIdStart(Long tenantId, String typeCode, Long idStart, Integer pageSize) {
        LambdaQueryWrapper<EntityDefaultDO> wrapper = Wrappers.lambdaQuery();
        // Keyset scan within one tenant and type code: ids strictly above idStart, ascending, at
        // most pageSize. Feed the last id back as idStart to get the next batch.
        wrapper.gt(EntityDefaultDO::getId, idStart);
        wrapper.eq(EntityDefaultDO::getTypeCode, typeCode);
        wrapper.eq(EntityDefaultDO::getTenantId, tenantId);
        wrapper.orderByAsc(EntityDefaultDO::getId);
        wrapper.last("limit " + pageSize);
        return list(wrapper);
    }

    @Override
    public List<EntityDefaultDO> selectByTaskNameFuzz(String keyword,Long tenantId) {
        if (null == tenantId) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId is null");
        }
        QueryWrapper<EntityDefaultDO> wrapper = new QueryWrapper();
        wrapper.eq("type_code","Task");
        wrapper.eq("tenant_id",tenantId);
        // ->> extracts the JSON name field as text, and ILIKE matches it case-insensitively. The
        // keyword is bound as parameter {0} and wrapped in % on both sides, so "ods" matches
        // "Daily_ODS_load". A blank keyword drops the condition and returns every Task of the
        // tenant, with no row limit.
        wrapper.apply(StringUtils.isNotBlank(keyword), "json ->> 'name' ILIKE {0}", "%" + keyword + "%");
        return list(wrapper);
    }

    @Override
    public List<EntityDefaultDO> selectByTaskNamePrefix(String keyword, Long tenantId) {
        if (null == tenantId) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId is null");
        }
        QueryWrapper<EntityDefaultDO> wrapper = new QueryWrapper();
        wrapper.eq("type_code","Task");
        wrapper.eq("tenant_id",tenantId);
        // The prefix form appends % only, so "ods" matches "ODS_sync" but not "daily_ods". Results
        // are cut at 100 rows with no ORDER BY, so which rows are kept is unspecified.
        wrapper.apply(StringUtils.isNotBlank(keyword), "json ->> 'name' ILIKE {0}", keyword + "%");
        wrapper.last("LIMIT 100");
        return list(wrapper);
    }

    @Override
    public List<EntityDefaultDO> selectByTaskGuidPrefix(String keyword, Long tenantId) {
        if (null == tenantId) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId is null");
        }
        LambdaQueryWrapper<EntityDefaultDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(EntityDefaultDO::getTypeCode,"Task");
        wrapper.eq(EntityDefaultDO::getTenantId, tenantId);
        // Case-insensitive prefix match on guid, capped at 100 rows. A blank keyword returns up to
        // 100 Task rows for the tenant.
        wrapper.apply(StringUtils.isNotBlank(keyword), "guid ILIKE {0}", keyword + "%");
        wrapper.last("LIMIT 100");
        return list(wrapper);
    }

    @Override
    public List<EntityDefaultDO> selectByTaskGuidFuzz(String keyword, Long tenantId) {
        if (null == tenantId) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId is null");
        }
        LambdaQueryWrapper<EntityDefaultDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(EntityDefaultDO::getTypeCode,"Task");
        wrapper.eq(EntityDefaultDO::getTenantId, tenantId);
        // Substring form of the guid search: the keyword may appear anywhere in the guid, still
        // capped at 100 rows.
        wrapper.apply(StringUtils.isNotBlank(keyword), "guid ILIKE {0}", "%" + keyword + "%");
        wrapper.last("LIMIT 100");
        return list(wrapper);
    }

}
