/*
 * Reads, deletes and selectively updates entity tag rows for one tenant through MyBatis-Plus
 * wrappers on the inherited mapper. Request-driven methods first reject a missing tenant or blank
 * guid, then filter by equality, adding classification code and metadata version only when those
 * are non-null. Tag metrics group the tenant's non-deleted rows by classification code and count
 * each group. Datasource cleanup loads every row whose guid starts with the datasource guid and
 * then removes those rows by id.
 */
package com.rallavex.bigmeta.service.impl;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTagsDO;
import com.rallavex.bigmeta.dao.mapper.rdms.EntityTagsMapper;
import com.rallavex.bigmeta.service.ClassificationService;
import com.rallavex.bigmeta.service.EntityTagsService;
import com.rallavex.bigmeta.service.req.EntityTagsRequest;
import com.rallavex.bigmeta.tag.TagMetrics;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.util.Strings;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 数据表标签 服务实现类
 * </p>
 *
 */
@Service
public class EntityTagsServiceImpl extends ServiceImpl<EntityTagsMapper, EntityTagsDO> implements EntityTagsService {

    @Resource
    private ClassificationService classificationService;

    @Override
    public List<EntityTagsDO> selectEntityTagsList(EntityTagsRequest entityTagsRequest) {

        // Tenant and guid are mandatory so the query can never span tenants or every entity; both
        // failures share one error message.
        if (entityTagsRequest.getTenantId() == null || StringUtils.isBlank(entityTagsRequest.getGuid())) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId or guid is null");
        }

        LambdaQueryWrapper<EntityTagsDO> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(BaseDO::getTenantId, entityTagsRequest.getTenantId());
        queryWrapper.eq(EntityTagsDO::getGuid, entityTagsRequest.getGuid());
        // The boolean first argument drops the condition when the value is null, so a request with
        // only tenant and guid returns tags of every classification and version for that guid.
        queryWrapper.eq(entityTagsRequest.getClassificationCode() != null, EntityTagsDO::getClassificationCode,
            entityTagsRequest.getClassificationCode());
        queryWrapper.eq(entityTagsRequest.getMetaVersion() != null, EntityTagsDO::getMetaVersion,
            entityTagsRequest.getMetaVersion());
        // Highest id comes first in the returned list.
        queryWrapper.orderByDesc(BaseDO::getId);

        return baseMapper.selectList(queryWrapper);
    }

    @Override
    public void deleteByRequest(EntityTagsRequest entityTagsRequest) {
        if (entityTagsRequest.getTenantId() == null || StringUtils.isBlank(entityTagsRequest.getGuid())) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId or guid is null");
        }

        LambdaQueryWrapper<EntityTagsDO> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(BaseDO::getTenantId, entityTagsRequest.getTenantId());
        // Same filter as the select method without ordering, so a request with only tenant and
        // guid deletes that guid's tags across all classifications and versions.
        queryWrapper.eq(EntityTagsDO::getGuid, entityTagsRequest.getGuid());
        queryWrapper.eq(entityTagsRequest.getClassificationCode() != null, EntityTagsDO::getClassificationCode,
            entityTagsRequest.getClassificationCode());
        queryWrapper.eq(entityTagsRequest.getMetaVersion() != null, EntityTagsDO::getMetaVersion,
            entityTagsRequest.getMetaVersion());

        baseMapper.delete(queryWrapper);
    }

    @Override
    public boolean updateSelective(EntityTagsRequest entityTagsRequest,
                                   EntityTagsDO entityTagsDO) {

        String guid = entityTagsRequest.getGuid();
        Long metaVersion = entityTagsRequest.getMetaVersion();
        Long tenantId = entityTagsRequest.getTenantId();

        // Checks run guid, then version, then tenant, so only the first missing value is reported.
        if (StringUtils.isBlank(guid)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "guid is null");
        }

        if (metaVersion == null) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "metadata version is null");
        }

        if (tenantId == null) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenant id is null");
        }

        LambdaUpdateWrapper<EntityTagsDO> updateWrapper = Wrappers.lambdaUpdate();

        // Each set is applied only for non-null fields, so null fields keep their stored values
        // and no column can be cleared to null through this method.
        updateWrapper.set(entityTagsDO.getIsRevised() != null,
            EntityTagsDO::getIsRevised, entityTagsDO.getIsRevised());
        // Guid, tenant and version may themselves be rewritten, which moves the matched rows to a
        // new key.
        updateWrapper.set(entityTagsDO.getGuid() != null,
            EntityTagsDO::getGuid, entityTagsDO.getGuid());
        updateWrapper.set(entityTagsDO.getTenantId() != null,
            BaseDO::getTenantId, entityTagsDO.getTenantId());
        updateWrapper.set(entityTagsDO.getMetaVersion() != null,
            EntityTagsDO::getMetaVersion, entityTagsDO.getMetaVersion());
        updateWrapper.set(entityTagsDO.getChildGuid() != null,
            EntityTagsDO::getChildGuid, entityTagsDO.getChildGuid());
        updateWrapper.set(entityTagsDO.getClassificationCode() != null,
            EntityTagsDO::getClassificationCode, entityTagsDO.getClassificationCode());
        updateWrapper.set(entityTagsDO.getParentGuid() != null,
            EntityTagsDO::getParentGuid, entityTagsDO.getParentGuid());
        updateWrapper.set(entityTagsDO.getReviseComment() != null,
            EntityTagsDO::getReviseComment, entityTagsDO.getReviseComment());
        updateWrapper.set(entityTagsDO.getSourceGuid() != null,
            EntityTagsDO::getSourceGuid, entityTagsDO.getSourceGuid());
        updateWrapper.set(entityTagsDO.getSourceTagType() != null,
            EntityTagsDO::getSourceTagType, entityTagsDO.getSourceTagType());
        updateWrapper.set(entityTagsDO.getTagType() != null,
            EntityTagsDO::getTagType, entityTagsDO.getTagType());
        updateWrapper.set(entityTagsDO.getTierCode() != null,
            EntityTagsDO::getTierCode, entityTagsDO.getTierCode());
        updateWrapper.set(entityTagsDO.getTypeCode() != null,
            EntityTagsDO::getTypeCode, entityTagsDO.getTypeCode());
        updateWrapper.set(entityTagsDO.getTagTime() != null,
            EntityTagsDO::getTagTime, entityTagsDO.getTagTime());
        // Rows are matched by the request's guid, version and tenant, not by the values carried in
        // the data object.
        updateWrapper.eq(EntityTagsDO::getGuid, guid);
        updateWrapper.eq(EntityTagsDO::getMetaVersion, metaVersion);
        updateWrapper.eq(BaseDO::getTenantId, tenantId);

        // The inherited update reports true when at least one row was affected, so no match gives
        // false rather than an error.
        return this.update(updateWrapper);
    }

    @Override
    public List<TagMetrics> queryTagMetrics(Long tenantId) {
        QueryWrapper<EntityTagsDO> wrapper = new QueryWrapper<>();
        // Raw column names are used because the result is read as maps; the deleted flag is
        // filtered explicitly here. If a tenant has three rows with code A and one with code B,
        // two rows come back: A with 3 and B with 1.
        wrapper.select("classification_code, count(1) as cnt")
            .eq("is_deleted", false)
            .eq("tenant_id", tenantId)
            .groupBy("classification_code");

        // Each map is keyed by the selected column name or alias, which is why the lookups below
        // use classification_code and cnt.
        List<Map<String, Object>> resultMapList = this.listMaps(wrapper);

        if (CollectionUtils.isEmpty(resultMapList)) {
            return Lists.newArrayList();
        }

        return resultMapList.stream().map(resultMap -> {
            TagMetrics tagMetrics = new TagMetrics();
            // String.valueOf turns a null code group into the text "null" instead of a null tag
            // code.
            String tagCode = String.valueOf(resultMap.get("classification_code"));
            tagMetrics.setTagCode(tagCode);
            // The count is passed on as the object the driver returned, with no conversion in this
            // method.
            tagMetrics.setCount(resultMap.get("cnt"));
            return tagMetrics;
        }).collect(Collectors.toList());
    }

    @Override
    public void deleteEntityTagByDatasourceGuid(String datasourceGuid, Long tenantId) {
        if (Strings.isBlank(datasourceGuid) || tenantId == null) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "datasourceGuid or tenant id is null");
        }

        LambdaQueryWrapper<EntityTagsDO> entityTagsWrapper = new LambdaQueryWrapper<>();
        // likeRight builds a prefix match, so datasource guid ds1 matches ds1, ds1.db.table and
        // also any guid such as ds10 that merely starts with it.
        entityTagsWrapper.likeRight(EntityTagsDO::getGuid, datasourceGuid);
        entityTagsWrapper.eq(BaseDO::getTenantId, tenantId);
        // Rows are loaded first so the removal below works on their ids rather than on the prefix
        // condition.
        List<EntityTagsDO> tagsDoList = this.list(entityTagsWrapper);

        this.removeBatchByIds(tagsDoList);
    }
}
