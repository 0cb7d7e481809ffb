/*
 * Persists and queries metadata version records, converting between MetaVersionModel and the
 * MetaVersionDO row through MetaVersionConvert on the way in and out. Writes go through the
 * injected MetaVersionMapper, and the filters are built with MyBatis-Plus lambda query wrappers.
 * Reads are scoped by tenant id plus guid, and optionally by version or status. Taking a version
 * offline is a conditional update that only matches rows still ONLINE, so repeating it changes
 * nothing.
 */
package com.rallavex.bigmeta.lake.metaversion.repository;

import com.rallavex.bigmeta.base.Guid;
import com.rallavex.bigmeta.base.Guids;
import com.rallavex.bigmeta.base.Id;
import com.rallavex.bigmeta.dao.dataobj.metalake.MetaVersionDO;
import com.rallavex.bigmeta.dao.mapper.rdms.MetaVersionMapper;
import com.rallavex.bigmeta.lake.metaversion.convert.MetaVersionConvert;
import com.rallavex.bigmeta.metalake.enums.MetaVersionStatusEnum;
import com.rallavex.bigmeta.metalake.model.MetaVersionModel;
import com.rallavex.bigmeta.metalake.model.VersionId;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 统一元数据资源版本仓库层，提供DB操作
 *
 */
@Repository
public class MetaVersionRepository {
    /**
     * Every method reads this field when it is called, so a mapper set through
     * setMetaVersionMapper takes effect for later calls.
     */
    @Autowired
    private MetaVersionMapper metaVersionMapper;

    public MetaVersionModel save(MetaVersionModel model) {
        MetaVersionDO entity = MetaVersionConvert.fromModel(model);
        // A non-null id means the row already exists and is updated; a null id means a new row is
        // inserted.
        if (null != entity.getId()) {
            metaVersionMapper.updateById(entity);
        } else {
            metaVersionMapper.insert(entity);
        }
        // The result is converted from the same entity object handed to the mapper, not from a
        // fresh read, so it reflects whatever the mapper wrote into that object.
        return MetaVersionConvert.toModel(entity);
    }

    /**
     * Always inserts and never updates, even for models that already carry an id.
     */
    public List<MetaVersionModel> batchSave(List<MetaVersionModel> models) {
        List<MetaVersionDO> entities = Lists.newArrayList();
        for (MetaVersionModel model : models) {
            entities.add(MetaVersionConvert.fromModel(model));
        }
        // Rows go in as one batch call, and results are built from the same entity list, so output
        // order matches input order.
        metaVersionMapper.batchInsert(entities);
        List<MetaVersionModel> result = Lists.newArrayList();
        for (MetaVersionDO entity : entities) {
            result.add(MetaVersionConvert.toModel(entity));
        }
        return result;
    }

    public boolean offline(MetaVersionModel model) {
        LambdaQueryWrapper<MetaVersionDO> queryWrapper = new LambdaQueryWrapper<>();
        // The id filter is combined with an ONLINE status filter, so an already OFFLINE row is not
        // matched.
        queryWrapper.eq(MetaVersionDO::getId, model.getId().getId());
        queryWrapper.eq(MetaVersionDO::getStatus, MetaVersionStatusEnum.ONLINE.getType());

        // Only status is set on the update object; the other fields stay unset.
        MetaVersionDO updateDO = new MetaVersionDO();
        updateDO.setStatus(MetaVersionStatusEnum.OFFLINE.getType());
        // True only when at least one row changed, so offlining an already OFFLINE version returns
        // false.
        return metaVersionMapper.update(updateDO, queryWrapper) > 0;
    }

    public boolean batchOffline(List<MetaVersionModel> models) {
        LambdaQueryWrapper<MetaVersionDO> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(MetaVersionDO::getStatus, MetaVersionStatusEnum.ONLINE.getType());
        List<Long> ids = Lists.newArrayList();
        for (MetaVersionModel model : models) {
            ids.add(model.getId().getId());
        }
        // All ids go into one IN filter, together with the ONLINE status filter set above.
        queryWrapper.in(MetaVersionDO::getId, ids);

        MetaVersionDO updateDO = new MetaVersionDO();
        updateDO.setStatus(MetaVersionStatusEnum.OFFLINE.getType());
        // Succeeds only if the count of changed rows equals the input size. With 3 models where
        // one is already OFFLINE, 2 rows change and the result is false. A repeated id also gives
        // false, because it matches one row but counts twice in the size.
        return metaVersionMapper.update(updateDO, queryWrapper) == models.size();
    }

    /**
     * Deletes by primary key only, with no tenant filter.
     */
    public boolean delete(Id id) {
        return metaVersionMapper.deleteById(id.getId()) > 0;
    }

    /**
     * Removes every version row of this guid within its tenant, and returns true if at least one
     * row was removed.
     */
    public boolean delete(Guid guid) {
        LambdaQueryWrapper<MetaVersionDO> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(MetaVersionDO::getTenantId, guid.getTenantId().getId());
        queryWrapper.eq(MetaVersionDO::getGuid, guid.getGuid());
        return metaVersionMapper.delete(queryWrapper) > 0;
    }

    /**
     * Returns all versions of the guid in its tenant, or an empty list when there are none, never
     * null.
     */
    public List<MetaVersionModel> find(Guid guid) {
        LambdaQueryWrapper<MetaVersionDO> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(MetaVersionDO::getTenantId, guid.getTenantId().getId());
        queryWrapper.eq(MetaVersionDO::getGuid, guid.getGuid());
        List<MetaVersionDO> queryResult = metaVersionMapper.selectList(queryWrapper);
        List<MetaVersionModel> result = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(queryResult)) {
            queryResult.forEach(value -> result.add(MetaVersionConvert.toModel(value)));
        }
        return result;
    }

    /**
     * Matches tenant, guid and version, but still returns a list, which may be empty.
     */
    public List<MetaVersionModel> find(Guid guid, VersionId versionId) {
        LambdaQueryWrapper<MetaVersionDO> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(MetaVersionDO::getTenantId, guid.getTenantId().getId());
        queryWrapper.eq(MetaVersionDO::getGuid, guid.getGuid());
        queryWrapper.eq(MetaVersionDO::getVersion, versionId.getId());
        List<MetaVersionDO> queryResult = metaVersionMapper.selectList(queryWrapper);
        List<MetaVersionModel> result = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(queryResult)) {
            queryResult.forEach(value -> result.add(MetaVersionConvert.toModel(value)));
        }
        return result;
    }

    /**
     * Same tenant and guid scope, narrowed to rows in the given status.
     */
    public List<MetaVersionModel> find(Guid guid, MetaVersionStatusEnum statusEnum) {
        LambdaQueryWrapper<MetaVersionDO> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(MetaVersionDO::getTenantId, guid.getTenantId().getId());
        queryWrapper.eq(MetaVersionDO::getGuid, guid.getGuid());
        queryWrapper.eq(MetaVersionDO::getStatus, statusEnum.getType());
        List<MetaVersionDO> queryResult = metaVersionMapper.selectList(queryWrapper);
        List<MetaVersionModel> result = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(queryResult)) {
            queryResult.forEach(value -> result.add(MetaVersionConvert.toModel(value)));
        }
        return result;
    }

    public List<MetaVersionModel> find(Guids guids, MetaVersionStatusEnum statusEnum) {
        LambdaQueryWrapper<MetaVersionDO> queryWrapper = new LambdaQueryWrapper<>();
        // One tenant id from the Guids object applies to every guid in the IN filter.
        queryWrapper.eq(MetaVersionDO::getTenantId, guids.getTenantId().getId());
        queryWrapper.eq(MetaVersionDO::getStatus, statusEnum.getType());
        queryWrapper.in(MetaVersionDO::getGuid, guids.getGuids());
        List<MetaVersionDO> queryResult = metaVersionMapper.selectList(queryWrapper);
        List<MetaVersionModel> result = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(queryResult)) {
            queryResult.forEach(value -> result.add(MetaVersionConvert.toModel(value)));
        }
        return result;
    }

    /**
     * Replaces the injected mapper used by all the repository methods.
     */
    public void setMetaVersionMapper(MetaVersionMapper metaVersionMapper) {
        this.metaVersionMapper = metaVersionMapper;
    }
}
