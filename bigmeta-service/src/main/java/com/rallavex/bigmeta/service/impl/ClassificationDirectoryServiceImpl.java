/*
 * Reads and writes classification directory rows for a tenant through a MyBatis-Plus mapper,
 * converting each row to or from a DirectoryModel with ClassificationDirectoryConverter. Each
 * method builds its own lambda query wrapper and passes it to the mapper, so the methods share no
 * state beyond the injected mapper and can be called in any order. Single lookups return null when
 * no row matches, and insert writes the generated id back into the caller's model. Directories
 * form a tree through parentId, level and a path in which a child's path extends its parent's path
 * after a '/', and the parent and path queries walk that tree.
 */
package com.rallavex.bigmeta.service.impl;

import com.rallavex.bigmeta.biz.model.classification.directory.DirectoryModel;
import com.rallavex.bigmeta.dao.dataobj.classification.ClassificationDirectoryDO;
import com.rallavex.bigmeta.dao.mapper.rdms.ClassificationDirectoryMapper;
import com.rallavex.bigmeta.service.ClassificationDirectoryService;
import com.rallavex.bigmeta.service.converter.ClassificationDirectoryConverter;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Every query here filters on tenant and on isDeleted false, so rows of other tenants or rows
 * flagged deleted are never seen.
 */
@Service
public class ClassificationDirectoryServiceImpl implements ClassificationDirectoryService {
    private static final Logger log = LoggerFactory.getLogger(ClassificationDirectoryServiceImpl.class);

    /**
     * Used only by likeQueryByName, where it is put on both sides of the lowered name to turn it
     * into a contains pattern.
     */
    private static final String PERCENT_SIGN = "%";

    @Resource
    private ClassificationDirectoryMapper directoryMapper;

    @Override
    public List<DirectoryModel> selectByLevel(Integer level, Long tenantId) {

        LambdaQueryWrapper<ClassificationDirectoryDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ClassificationDirectoryDO::getIsDeleted, false);
        wrapper.eq(ClassificationDirectoryDO::getTenantId, tenantId);
        wrapper.eq(ClassificationDirectoryDO::getLevel,level);
        // Ordering by id keeps the level listing stable between calls.
        wrapper.orderByAsc(ClassificationDirectoryDO::getId);
        List<ClassificationDirectoryDO> directoryList = directoryMapper.selectList(wrapper);
        // A null list from the mapper becomes a new empty list, so callers can iterate the result
        // without a null check.
        if (null != directoryList) {
            return directoryList.stream().map(ClassificationDirectoryConverter.INSTANCE::do2Model).collect(Collectors.toList());
        }
        return Lists.newArrayList();
    }

    @Override
    public List<DirectoryModel> selectAll(Long tenantId) {
        // No ordering here, so the list comes back in whatever order the database returns.
        LambdaQueryWrapper<ClassificationDirectoryDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ClassificationDirectoryDO::getIsDeleted, false);
        wrapper.eq(ClassificationDirectoryDO::getTenantId, tenantId);
        List<ClassificationDirectoryDO> directoryList = directoryMapper.selectList(wrapper);
        // An empty table for the tenant gives an empty list here, and a null list from the mapper
        // is also turned into an empty one.
        if (null != directoryList) {
            return directoryList.stream().map(ClassificationDirectoryConverter.INSTANCE::do2Model).collect(Collectors.toList());
        }
        return Lists.newArrayList();
    }

    @Override
    public DirectoryModel selectByNameAndParentId(String name, Long tenantId, Long parentId) {
        LambdaQueryWrapper<ClassificationDirectoryDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ClassificationDirectoryDO::getIsDeleted, false);
        wrapper.eq(ClassificationDirectoryDO::getTenantId, tenantId);
        // The name is compared with plain equality, unlike the lowercased contains match in
        // likeQueryByName.
        wrapper.eq(ClassificationDirectoryDO::getName,name);
        // A null parentId drops the parent filter, so the name is matched under any parent;
        // selectOne fails when more than one row matches.
        if (parentId != null) {
            wrapper.eq(ClassificationDirectoryDO::getParentId,parentId);
        }
        ClassificationDirectoryDO directoryDO = directoryMapper.selectOne(wrapper);
        if (null != directoryDO) {
            return ClassificationDirectoryConverter.INSTANCE.do2Model(directoryDO);
        }
        return null;
    }

    @Override
    public DirectoryModel selectById(Long id, Long tenantId) {
        LambdaQueryWrapper<ClassificationDirectoryDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ClassificationDirectoryDO::getIsDeleted, false);
        wrapper.eq(ClassificationDirectoryDO::getTenantId, tenantId);
        // Because tenant and the deleted flag are part of the condition, an id that exists but
        // belongs to another tenant or is flagged deleted also gives null.
        wrapper.eq(ClassificationDirectoryDO::getId, id);
        ClassificationDirectoryDO directory = directoryMapper.selectOne(wrapper);
        if (null != directory) {
            return ClassificationDirectoryConverter.INSTANCE.do2Model(directory);
        }
        return null;
    }

    @Override
    public List<DirectoryModel> likeQueryByName(String name, Long tenantId) {
        LambdaQueryWrapper<ClassificationDirectoryDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ClassificationDirectoryDO::getIsDeleted, false);
        wrapper.eq(ClassificationDirectoryDO::getTenantId, tenantId);
        // Both column and pattern are lowercased for a case-insensitive contains match, e.g.
        // "Sales" becomes "%sales%". The value is bound as a parameter, so % or _ inside the name
        // still act as wildcards.
        name = PERCENT_SIGN + StringUtils.lowerCase(name) + PERCENT_SIGN;
        // The fragment names the column directly, so it depends on the table column being called
        // name, and the {0} placeholder is bound to the built pattern.
        wrapper.apply("LOWER(name) like {0}", name);
        wrapper.orderByAsc(ClassificationDirectoryDO::getId);
        List<ClassificationDirectoryDO> directory = directoryMapper.selectList(wrapper);
        if (null != directory) {
            return directory.stream()
                    .map(ClassificationDirectoryConverter.INSTANCE::do2Model)
                    .collect(Collectors.toList());
        }
        // Unlike the other list queries, a null list from the mapper is passed on as null, so
        // callers should check for it.
        return null;
    }

    @Override
    public void insert(DirectoryModel model) {
        // The row is built from the model before the insert, so any id already set on the model
        // goes into the entity as well.
        ClassificationDirectoryDO directoryDO = ClassificationDirectoryConverter.INSTANCE.model2DO(model);
        directoryMapper.insert(directoryDO);
        // The generated id is taken from the inserted entity, which the mapper fills in.
        model.setId(directoryDO.getId());
    }

    @Override
    public void updateById(DirectoryModel model) {
        // The row is chosen only by the id carried in the model; no tenant or deleted-flag
        // condition is added to this update.
        directoryMapper.updateById(ClassificationDirectoryConverter.INSTANCE.model2DO(model));
    }

    @Override
    public List<DirectoryModel> selectByParentId(Long parentId, Long tenantId) {
        LambdaQueryWrapper<ClassificationDirectoryDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ClassificationDirectoryDO::getIsDeleted, false);
        wrapper.eq(ClassificationDirectoryDO::getTenantId, tenantId);
        wrapper.eq(ClassificationDirectoryDO::getParentId,parentId);
        List<ClassificationDirectoryDO> directoryList = directoryMapper.selectList(wrapper);

        // Both a null and an empty result fall through to a new empty list.
        if (CollectionUtils.isNotEmpty(directoryList)) {
            return directoryList.stream().map(ClassificationDirectoryConverter.INSTANCE::do2Model).collect(Collectors.toList());
        }
        return Lists.newArrayList();
    }

    @Override
    public List<DirectoryModel> selectByLevelAndLikeLeftByPath(String path, Integer level, Long tenantId) {
        LambdaQueryWrapper<ClassificationDirectoryDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ClassificationDirectoryDO::getIsDeleted, false);
        wrapper.eq(ClassificationDirectoryDO::getTenantId, tenantId);
        wrapper.eq(ClassificationDirectoryDO::getLevel, level);
        // The path itself, or the paths under it (likeRight on the path and a '/').
        wrapper.and(w -> w.eq(ClassificationDirectoryDO::getPath, path).or().likeRight(ClassificationDirectoryDO::getPath, path + "/"));
        // With path a/b and level 3, level-3 rows whose path is a/b or starts with a/b/, such as
        // a/b/c, are returned, while a/bc is left out because of the added slash.
        List<ClassificationDirectoryDO> directoryList = directoryMapper.selectList(wrapper);

        if (CollectionUtils.isNotEmpty(directoryList)) {
            return directoryList.stream().map(ClassificationDirectoryConverter.INSTANCE::do2Model).collect(Collectors.toList());
        }
        return Lists.newArrayList();
    }

    @Override
    public void deleteById(Long id, Long tenantId) {
        LambdaQueryWrapper<ClassificationDirectoryDO> wrapper = Wrappers.lambdaQuery();
        // Only rows still flagged not deleted are matched, and the tenant filter leaves an id
        // belonging to another tenant untouched.
        wrapper.eq(ClassificationDirectoryDO::getIsDeleted, false);
        wrapper.eq(ClassificationDirectoryDO::getTenantId, tenantId);
        wrapper.eq(ClassificationDirectoryDO::getId, id);
        // When no live row of the tenant has this id, nothing is removed and no error is raised;
        // the affected row count is ignored.
        directoryMapper.delete(wrapper);
    }

    @Override
    public void deleteBatchIds(List<Long> ids, Long tenantId) {
        LambdaQueryWrapper<ClassificationDirectoryDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ClassificationDirectoryDO::getIsDeleted, false);
        wrapper.eq(ClassificationDirectoryDO::getTenantId, tenantId);
        // Ids already flagged deleted or owned by another tenant are skipped, and the caller is
        // not told how many rows were removed.
        wrapper.in(ClassificationDirectoryDO::getId, ids);
        directoryMapper.delete(wrapper);
    }

    @Override
    public boolean checkExistsByNameAndLevel(String name, Integer level, Long tenantId, Long parentId) {
        LambdaQueryWrapper<ClassificationDirectoryDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ClassificationDirectoryDO::getIsDeleted, false);
        wrapper.eq(ClassificationDirectoryDO::getTenantId, tenantId);
        wrapper.eq(ClassificationDirectoryDO::getName,name);
        wrapper.eq(ClassificationDirectoryDO::getLevel, level);
        // With a null parentId the name is checked at that level across all parents.
        if (parentId != null) {
            wrapper.eq(ClassificationDirectoryDO::getParentId,parentId);
        }
        // True as soon as at least one row matches; the level filter means the same name at a
        // different level does not count as a clash.
        return directoryMapper.exists(wrapper);
    }
}
