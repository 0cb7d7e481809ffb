/*
 * Reads and writes classification records through the MyBatis-Plus mapper and converts between the
 * stored record and the service model with the shared converter. Each query built as a lambda
 * wrapper first keeps only rows not flagged deleted in the caller's tenant, then adds its own key
 * condition. Updates read the row, copy the model's non-null properties onto it, and write it back
 * by its id. The paging, single-row and fuzzy lookups return null when nothing matches, not an
 * empty value.
 */
package com.rallavex.bigmeta.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;

import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.biz.model.classification.ClassificationModel;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.BizErrorCode;
import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.rallavex.bigmeta.dao.dataobj.classification.ClassificationDO;
import com.rallavex.bigmeta.dao.mapper.rdms.ClassificationMapper;
import com.rallavex.bigmeta.service.ClassificationService;
import com.rallavex.bigmeta.service.converter.ClassificationConverter;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ClassificationServiceImpl implements ClassificationService {

    private static final Logger log = LoggerFactory.getLogger(ClassificationServiceImpl.class);
    @Resource
    private ClassificationMapper classificationMapper;

    /**
     * All conditions added below are joined with AND, so each optional filter only narrows the
     * tenant's live rows.
     */
    @Override
    public Pagination<ClassificationModel> pageQueryByModel(ClassificationModel model, Long pageSize,
        Long pageNum, List<String> codeList) {
        LambdaQueryWrapper<ClassificationDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ClassificationDO::getIsDeleted, false);
        // 添加租户过滤
        wrapper.eq(ClassificationDO::getTenantId, model.getTenantId());
        // The three filters below are optional. Directory applies only when non-null, and name is
        // a substring match applied only when non-empty. The code list applies only when
        // non-empty, so an empty list means no code filter, not no rows.
        if (null != model.getDirectoryId()) {
            wrapper.eq(ClassificationDO::getDirectoryId, model.getDirectoryId());
        }
        if (StringUtils.isNotEmpty(model.getName())) {
            wrapper.like(ClassificationDO::getName, model.getName());
        }
        if (CollectionUtils.isNotEmpty(codeList)) {
            wrapper.in(ClassificationDO::getCode, codeList);
        }
        wrapper.orderByDesc(BaseDO::getGmtUpdate);
        // Appended verbatim to the end of the generated SQL so it follows the ORDER BY, which puts
        // rows whose update time is null after the dated ones.
        wrapper.last(" NULLS LAST ");

        // Page numbers are 1-based. For example, pageNum 2 with pageSize 20 asks for rows 21 to
        // 40, and with 45 matching rows the result reports total 45 and 3 pages.
        Page<ClassificationDO> page = new Page<>();
        page.setCurrent(pageNum);
        page.setSize(pageSize);
        Page<ClassificationDO> classificationPage = classificationMapper.selectPage(page, wrapper);
        // A page with no records returns null, not an empty Pagination. This includes a page past
        // the end: pageNum 4 with 45 rows and size 20 returns null even though matches exist.
        if (CollectionUtils.isNotEmpty(classificationPage.getRecords())) {
            Pagination<ClassificationModel> modelPage = new Pagination<>();
            List<ClassificationModel> collect = classificationPage.getRecords().stream().map(
                ClassificationConverter.INSTANCE::do2Model).collect(Collectors.toList());
            modelPage.setResult(collect);
            modelPage.setTotalPage(classificationPage.getPages());
            modelPage.setPageSize(classificationPage.getSize());
            modelPage.setCurrentPage(classificationPage.getCurrent());
            modelPage.setTotalNum(classificationPage.getTotal());

            return modelPage;
        }

        return null;
    }

    /**
     * Does no duplicate check of its own; checkExistsByName and checkExistsByCode answer those
     * questions within a tenant.
     */
    @Override
    public void insert(ClassificationModel model) {
        classificationMapper.insert(ClassificationConverter.INSTANCE.model2DO(model));
    }

    /**
     * Removes only rows in this tenant that carry this code and are still marked live.
     */
    @Override
    public void deleteByCode(String code, Long tenantId) {
        LambdaQueryWrapper<ClassificationDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ClassificationDO::getIsDeleted, false);
        wrapper.eq(ClassificationDO::getTenantId, tenantId);
        wrapper.eq(ClassificationDO::getCode, code);
        classificationMapper.delete(wrapper);
    }

    @Override
    public boolean checkExistsByName(String name, Long tenantId) {
        LambdaQueryWrapper<ClassificationDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ClassificationDO::getIsDeleted, false);
        wrapper.eq(ClassificationDO::getTenantId, tenantId);
        wrapper.eq(ClassificationDO::getName, name);
        // True when at least one live row in the tenant has exactly this name; the match is exact
        // here, unlike the substring match used when searching.
        return classificationMapper.exists(wrapper);
    }

    @Override
    public boolean checkExistsByCode(String code, Long tenantId) {
        LambdaQueryWrapper<ClassificationDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ClassificationDO::getIsDeleted, false);
        wrapper.eq(ClassificationDO::getTenantId, tenantId);
        wrapper.eq(ClassificationDO::getCode, code);
        return classificationMapper.exists(wrapper);
    }

    /**
     * True when any live classification in the tenant belongs to any of the given directories.
     */
    @Override
    public boolean checkExistsByDirectoryIds(List<Long> directoryIds, Long tenantId) {
        LambdaQueryWrapper<ClassificationDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ClassificationDO::getIsDeleted, false);
        wrapper.eq(ClassificationDO::getTenantId, tenantId);
        wrapper.in(ClassificationDO::getDirectoryId, directoryIds);
        return classificationMapper.exists(wrapper);
    }

    /**
     * Looks up by primary key alone. Unlike selectByCode, no tenant or deleted-flag condition is
     * added.
     */
    @Override
    public ClassificationModel selectById(Long id) {
        ClassificationDO classificationDO = classificationMapper.selectById(id);
        if (null != classificationDO) {
            return ClassificationConverter.INSTANCE.do2Model(classificationDO);
        }
        return null;
    }

    /**
     * Assumes a code is unique among a tenant's live rows; selectOne fails when more than one row
     * matches.
     */
    @Override
    public ClassificationModel selectByCode(String code, Long tenantId) {
        LambdaQueryWrapper<ClassificationDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ClassificationDO::getIsDeleted, false);
        wrapper.eq(ClassificationDO::getTenantId, tenantId);
        wrapper.eq(ClassificationDO::getCode, code);
        ClassificationDO classificationDO = classificationMapper.selectOne(wrapper);
        if (null != classificationDO) {
            return ClassificationConverter.INSTANCE.do2Model(classificationDO);
        }
        return null;
    }

    /**
     * Matches the name as a substring with no ordering. It returns null, not an empty list, when
     * nothing matches.
     */
    @Override
    public List<ClassificationModel> fuzzySearchByName(String name, Long tenantId) {
        LambdaQueryWrapper<ClassificationDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ClassificationDO::getIsDeleted, false);
        wrapper.eq(ClassificationDO::getTenantId, tenantId);
        wrapper.like(ClassificationDO::getName, name);
        List<ClassificationDO> classificationDOList = classificationMapper.selectList(wrapper);
        List<ClassificationModel> classificationModels = new ArrayList<>();
        if (CollectionUtils.isEmpty(classificationDOList)) {
            return null;
        }
        for (ClassificationDO classificationDO : classificationDOList) {
            classificationModels.add(ClassificationConverter.INSTANCE.do2Model(classificationDO));
        }
        return classificationModels;
    }

    /**
     * The row to change is found by code and tenant among live rows, and a missing row raises
     * CLASSIFICATION_NOT_FOUND with the code.
     */
    @Override
    public void updateByCode(ClassificationModel model) {
        LambdaQueryWrapper<ClassificationDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ClassificationDO::getIsDeleted, false);
        wrapper.eq(ClassificationDO::getTenantId, model.getTenantId());
        wrapper.eq(ClassificationDO::getCode, model.getCode());
        ClassificationDO classification = classificationMapper.selectOne(wrapper);
        if (null == classification) {
            throw new BigMetaException(BizErrorCode.CLASSIFICATION_NOT_FOUND, model.getCode());
        }
        // Only non-null model properties overwrite the stored ones, so a field left null in the
        // model keeps its saved value. Properties that fail to copy are skipped instead of
        // aborting the update.
        BeanUtil.copyProperties(model, classification, CopyOptions.create().setIgnoreNullValue(true)
            .setIgnoreError(true));
        classificationMapper.updateById(classification);
    }

    /**
     * Same read-copy-write cycle as updateByCode, but the row is found by primary key with no
     * tenant or deleted condition. The not-found error still reports the model's code.
     */
    @Override
    public void updateById(ClassificationModel model) {
        ClassificationDO classification = classificationMapper.selectById(model.getId());
        if (null == classification) {
            throw new BigMetaException(BizErrorCode.CLASSIFICATION_NOT_FOUND, model.getCode());
        }
        BeanUtil.copyProperties(model, classification, CopyOptions.create().setIgnoreNullValue(true)
                .setIgnoreError(true));
        classificationMapper.updateById(classification);
    }

}
