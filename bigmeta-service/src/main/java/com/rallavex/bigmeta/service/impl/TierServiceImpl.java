/*
 * Stores tiers and tier groups as rows of one DataTierDO table, told apart by a type column. Every
 * lookup is limited to one tenant and to rows not soft-deleted. Groups are keyed by
 * groupCode/groupName and tiers by code/name. Tier rows also carry their group's code and name, so
 * renaming a group rewrites groupName on every row sharing that code. Most reads convert rows
 * through TierConverter; selectByCodes copies bean properties instead. Several lookups return null
 * rather than an empty result when nothing matches.
 */
package com.rallavex.bigmeta.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;

import com.rallavex.bigmeta.biz.enums.TierTypeEnum;
import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.biz.model.tier.TierModel;
import com.rallavex.bigmeta.dao.dataobj.tier.DataTierDO;
import com.rallavex.bigmeta.dao.mapper.rdms.DataTierMapper;
import com.rallavex.bigmeta.service.TierService;
import com.rallavex.bigmeta.service.converter.TierConverter;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class TierServiceImpl implements TierService {

    private static final Logger log = LoggerFactory.getLogger(TierServiceImpl.class);

    @Resource
    private DataTierMapper tierMapper;

    @Override
    public Pagination<TierModel> pageQuery(TierModel model, Long pageSize, Long pageNum) {
        LambdaQueryWrapper<DataTierDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(DataTierDO::getIsDeleted, false);
        wrapper.eq(DataTierDO::getTenantId, model.getTenantId());
        // Group code and name are optional exact-match filters; the type filter that follows is
        // always applied.
        if (StringUtils.isNotEmpty(model.getGroupCode())) {
            wrapper.eq(DataTierDO::getGroupCode, model.getGroupCode());
        }
        if (StringUtils.isNotEmpty(model.getName())) {
            wrapper.eq(DataTierDO::getName, model.getName());
        }
        wrapper.eq(DataTierDO::getType, model.getType().name());
        wrapper.orderByDesc(DataTierDO::getGmtUpdate);
        // last() appends this text verbatim after the generated ORDER BY, so rows with no update
        // time sort after all dated rows instead of first.
        wrapper.last(" NULLS LAST ");
        Page<DataTierDO> page = new Page();
        // MyBatis-Plus pages are 1-based. Example: pageSize 10 and pageNum 2 select rows 11–20;
        // with 25 matching rows getPages() reports 3.
        page.setCurrent(pageNum);
        page.setSize(pageSize);
        Page<DataTierDO> tierPage = tierMapper.selectPage(page, wrapper);
        // An empty page yields null even when matches exist elsewhere. Example: asking for page 4
        // of 3 returns null although getTotal() would be 25.
        if (CollectionUtils.isNotEmpty(tierPage.getRecords())) {
            Pagination<TierModel> pagination = new Pagination<>();
            List<TierModel> tierModels = tierPage.getRecords().stream().map(TierConverter.INSTANCE::do2Model).collect(Collectors.toList());
            pagination.setTotalPage(tierPage.getPages());
            pagination.setCurrentPage(tierPage.getCurrent());
            pagination.setPageSize(tierPage.getSize());
            pagination.setTotalNum(tierPage.getTotal());
            pagination.setResult(tierModels);
            return pagination;
        }
        return null;
    }

    @Override
    public boolean checkExistsByCode(TierTypeEnum type, String code, Long tenantId) {
        LambdaQueryWrapper<DataTierDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(DataTierDO::getIsDeleted, false);
        wrapper.eq(DataTierDO::getTenantId, tenantId);
        // The type only picks the column (TIER checks code, GROUP checks groupCode); the type
        // column itself is not filtered. A GROUP check therefore also matches tier rows carrying
        // that group code. A type that is neither leaves only the tenant and deletion filters, so
        // any live row of the tenant counts.
        if (type.equals(TierTypeEnum.TIER)) {
            wrapper.eq(DataTierDO::getCode, code);
        }
        if (type.equals(TierTypeEnum.GROUP)) {
            wrapper.eq(DataTierDO::getGroupCode, code);
        }
        return tierMapper.exists(wrapper);
    }

    @Override
    public void insert(TierModel model) {
        DataTierDO dataTier = new DataTierDO();
        // Only non-null model properties are copied, and properties that fail to copy are skipped
        // silently, leaving those DO fields unset.
        BeanUtil.copyProperties(model, dataTier, CopyOptions.create().setIgnoreNullValue(true).setIgnoreError(true));
        tierMapper.insert(dataTier);
    }

    @Override
    public void update(TierModel model) {
        DataTierDO dataTier = new DataTierDO();
        // updateById locates the row by the id copied from the model, so the model must carry an
        // id.
        BeanUtil.copyProperties(model, dataTier, CopyOptions.create().setIgnoreNullValue(true).setIgnoreError(true));
        tierMapper.updateById(dataTier);
    }

    @Override
    public boolean checkExistsByName(TierTypeEnum type, String name, Long tenantId) {
        LambdaQueryWrapper<DataTierDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(DataTierDO::getIsDeleted, false);
        wrapper.eq(DataTierDO::getTenantId, tenantId);
        // Same column choice as checkExistsByCode, but on names: TIER checks name, GROUP checks
        // groupName, with no type filter.
        if (type.equals(TierTypeEnum.TIER)) {
            wrapper.eq(DataTierDO::getName, name);
        }
        if (type.equals(TierTypeEnum.GROUP)) {
            wrapper.eq(DataTierDO::getGroupName, name);
        }
        return tierMapper.exists(wrapper);
    }

    @Override
    public TierModel selectByCode(TierTypeEnum type, String code, Long tenantId) {
        LambdaQueryWrapper<DataTierDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(DataTierDO::getIsDeleted, false);
        wrapper.eq(DataTierDO::getTenantId, tenantId);
        // Unlike the exists checks, this also filters on the type column, so a GROUP lookup
        // returns the group row and never one of its tiers.
        if (type.equals(TierTypeEnum.TIER)) {
            wrapper.eq(DataTierDO::getType, TierTypeEnum.TIER.name());
            wrapper.eq(DataTierDO::getCode, code);
        }
        if (type.equals(TierTypeEnum.GROUP)) {
            wrapper.eq(DataTierDO::getType, TierTypeEnum.GROUP.name());
            wrapper.eq(DataTierDO::getGroupCode, code);
        }
        DataTierDO dataTier = tierMapper.selectOne(wrapper);
        if (null != dataTier) {
            return TierConverter.INSTANCE.do2Model(dataTier);
        }
        return null;
    }

    @Override
    public List<TierModel> selectByCodes(List<String> codes, Long tenantId) {
        LambdaQueryWrapper<DataTierDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(DataTierDO::getIsDeleted, false);
        wrapper.eq(DataTierDO::getTenantId, tenantId);
        // Matches any row whose tier code is in the list, with no type filter, and maps rows by
        // bean copy rather than TierConverter.
        wrapper.in(DataTierDO::getCode, codes);
        List<DataTierDO> dataTiers = tierMapper.selectList(wrapper);
        return dataTiers.stream().map(item -> BeanUtil.copyProperties(item, TierModel.class)).collect(Collectors.toList());
    }

    @Override
    public List<TierModel> selectTierByGroupCode(String groupCode, Long tenantId) {
        LambdaQueryWrapper<DataTierDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(DataTierDO::getIsDeleted, false);
        wrapper.eq(DataTierDO::getTenantId, tenantId);
        wrapper.eq(DataTierDO::getGroupCode, groupCode);
        wrapper.eq(DataTierDO::getType, TierTypeEnum.TIER);
        List<DataTierDO> dataTiers = tierMapper.selectList(wrapper);
        // Returns null instead of an empty list when the group has no tiers.
        if (CollectionUtils.isNotEmpty(dataTiers)) {
            return dataTiers.stream().map(TierConverter.INSTANCE::do2Model).collect(Collectors.toList());
        }
        return null;
    }

    @Override
    public TierModel selectGroupTierByGroupCode(String groupCode, Long tenantId) {
        LambdaQueryWrapper<DataTierDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(DataTierDO::getIsDeleted, false);
        wrapper.eq(DataTierDO::getTenantId, tenantId);
        wrapper.eq(DataTierDO::getGroupCode, groupCode);
        wrapper.eq(DataTierDO::getType, TierTypeEnum.GROUP);
        // Expects at most one group row per group code within a tenant.
        DataTierDO dataTierDO = tierMapper.selectOne(wrapper);
        if (dataTierDO != null) {
            return TierConverter.INSTANCE.do2Model(dataTierDO);
        }
        return null;
    }

    @Override
    public void deleteByCode(TierTypeEnum type, String code, Long tenantId) {
        LambdaQueryWrapper<DataTierDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(DataTierDO::getIsDeleted, false);
        wrapper.eq(DataTierDO::getTenantId, tenantId);
        // For TIER, exactly the tier with that code is matched. For GROUP only groupCode is
        // filtered, so the group row and every tier row carrying that group code are deleted
        // together.
        if (type.equals(TierTypeEnum.TIER)) {
            wrapper.eq(DataTierDO::getType, type.name());
            wrapper.eq(DataTierDO::getCode, code);
        }
        if (type.equals(TierTypeEnum.GROUP)) {
            wrapper.eq(DataTierDO::getGroupCode, code);
        }
        tierMapper.delete(wrapper);
    }

    @Override
    public void batchUpdateGroupNameByGroupCode(String groupCode, String groupName, Long tenantId) {
        LambdaQueryWrapper<DataTierDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(DataTierDO::getIsDeleted, false);
        wrapper.eq(DataTierDO::getTenantId, tenantId);
        wrapper.eq(DataTierDO::getGroupCode, groupCode);
        // Selects the group row and all its tier rows, since all share groupCode. Each row is then
        // updated separately, so a group with 5 tiers issues 6 updateById calls.
        List<DataTierDO> dataTiers = tierMapper.selectList(wrapper);
        if (CollectionUtils.isNotEmpty(dataTiers)) {
            for (DataTierDO tier : dataTiers) {
                tier.setGroupName(groupName);
                tierMapper.updateById(tier);
            }
        }
    }
}
