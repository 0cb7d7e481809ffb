/*
 * Maintains each tenant's tree of classification directories, where every directory stores its
 * level (root is 1), its parent id and a path made of "/" plus the names from the root down.
 * Listing and fuzzy search read the tree. Create, rename and delete change it and keep three
 * things in step: child paths are built from the parent's path, children sit one level below their
 * parent, and a parent's hasChildren flag tracks whether it has children. Rename and delete walk
 * the subtree recursively through selectByParentId, one level per call.
 */
package com.rallavex.bigmeta.biz.manager.impl;

import com.rallavex.bigmeta.biz.manager.ClassificationDirectoryManager;
import com.rallavex.bigmeta.biz.model.BaseModel;
import com.rallavex.bigmeta.biz.model.classification.ClassificationModel;
import com.rallavex.bigmeta.biz.model.classification.directory.DirectoryModel;
import com.rallavex.bigmeta.bizservice.enums.DirectoryTypeEnum;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.BizErrorCode;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.Checker;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.service.ClassificationDirectoryService;
import com.rallavex.bigmeta.service.ClassificationService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 知识分类目录管理接口实现类
 */
@Service
public class ClassificationDirectoryManagerImpl implements ClassificationDirectoryManager {
    private static final Logger log = LoggerFactory.getLogger(ClassificationDirectoryManagerImpl.class);

    @Resource
    private ClassificationDirectoryService directoryService;
    @Resource
    private ClassificationService classificationService;
    /**
     * This is the logger passed to LogUtils in the error paths below.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ClassificationDirectoryManagerImpl.class);
    /**
     * This is the configured level of leaf directories. It is both the depth limit for creating
     * children and the only level delete checks for classifications.
     */
    @Value("${bigmeta.leaves-level}")
    private int leavesLevel;

    /**
     * A null directory id lists the level-1 directories. Otherwise only direct children are
     * listed.
     */
    @Override
    public List<DirectoryModel> queryDirectoryList(Long directoryId, Long tenantId) {
        List<DirectoryModel> directoryList;
        if (null == directoryId) {
            // Level 1 is the root level, matching the level createDirectory assigns to ROOT.
            directoryList = directoryService.selectByLevel(1, tenantId);
        } else {
            directoryList = directoryService.selectByParentId(directoryId, tenantId);
        }

        return directoryList;
    }

    /**
     * Returns directories whose name contains the text (case-sensitive), plus directories holding
     * a matching classification, each followed by its ancestors. The list is not deduplicated, so
     * a shared ancestor appears once per match.
     */
    @Override
    public List<DirectoryModel> likeQueryDirectoryList(String name, Long tenantId) {
        List<DirectoryModel> directoryModels = directoryService.selectAll(tenantId);
        // A null result from selectAll becomes an empty list, so the loops below never see null.
        if (null == directoryModels) {
            return new ArrayList<>();
        }

        // Every directory of the tenant is indexed by id, so ancestor lookups in
        // getParentDirectory stay in memory. The initial capacity is only a starting size, and the
        // map grows as needed.
        Map<Long, DirectoryModel> idAndDirectoryModel = new HashMap<>(8);
        for (DirectoryModel directoryModel : directoryModels) {
            idAndDirectoryModel.put(directoryModel.getId(), directoryModel);
        }

        List<DirectoryModel>      result                = new ArrayList<>();
        for (DirectoryModel directoryModel : directoryModels) {
            // Directories with a null or empty name are skipped before contains is called. An
            // empty search text matches every named directory, because contains("") is true.
            if (StringUtils.isNotEmpty(directoryModel.getName()) && directoryModel.getName().contains(name)) {
                result.add(directoryModel);
                getParentDirectory(directoryModel, idAndDirectoryModel, result);
            }
        }

        // The service answers null when no classification name matches.
        List<ClassificationModel> classificationModels = classificationService.fuzzySearchByName(name, tenantId);
        for (ClassificationModel classificationModel : CollectionUtils.emptyIfNull(classificationModels)) {
            // The classification's directory is looked up by its directory id in the preloaded
            // map. The same directory can therefore appear twice: once from a name match and once
            // from a classification match.
            DirectoryModel directoryModel = idAndDirectoryModel.get(classificationModel.getDirectoryId());
            result.add(directoryModel);
            getParentDirectory(directoryModel, idAndDirectoryModel, result);
        }

        return result;
    }

    /**
     * model.getId() is read as the reference directory: the sibling for SAME, the parent for
     * CHILD. Uniqueness is checked among directories with the same parent and level, with root
     * using a null parent.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void createDirectory(DirectoryModel model) {
        DirectoryTypeEnum type = model.getType();
        String name = model.getName();
        Long tenantId = model.getTenantId();
        Long directoryId = model.getId();
        // The three type checks are separate ifs, but a model has one type, so at most one branch
        // inserts. A type other than these three inserts nothing. Example: ROOT with name
        // "finance" gets path "/finance" and level 1.
        if (type.equals(DirectoryTypeEnum.ROOT)) {
            checkExistsByNameAndLevel(model.getName(), 1, tenantId, null);
            model.setPath("/" + name);
            model.setLevel(1);
            directoryService.insert(model);
        }

        if (type.equals(DirectoryTypeEnum.SAME)) {
            // For SAME and CHILD, the id must point to an existing directory of the same tenant,
            // or a DIRECTORY_NOT_FOUND error is thrown before any insert.
            Checker.checkNotNull(model.getId(), SystemErrorCode.PARAMS_CHECK_ERROR_1, "sibling directory id cannot be null");
            DirectoryModel siblingsDirectory = directoryService.selectById(directoryId, tenantId);
            Checker.checkNotNull(siblingsDirectory, BizErrorCode.DIRECTORY_NOT_FOUND, directoryId);
            checkExistsByNameAndLevel(name, siblingsDirectory.getLevel(), tenantId,siblingsDirectory.getParentId());
            String siblingsDirectoryPath = siblingsDirectory.getPath();
            // Path of the sibling minus its last segment. For "/a/b" the index is 2, so the parent
            // path is "/a" and the new path is "/a/new". For a root sibling "/a" it becomes "" and
            // gives "/new".
            int parentPathIndex = siblingsDirectoryPath.lastIndexOf("/");
            String parentPath = siblingsDirectoryPath.substring(0, parentPathIndex);
            // Cleared so the insert does not reuse the referenced directory's id.
            model.setId(null);
            model.setPath(parentPath + "/" + name);
            // The new directory takes the sibling's level and parent, so it lands in the same list
            // that queryDirectoryList returns for that parent.
            model.setLevel(siblingsDirectory.getLevel());
            model.setParentId(siblingsDirectory.getParentId());
            directoryService.insert(model);
        }

        if (type.equals(DirectoryTypeEnum.CHILD)) {
            Checker.checkNotNull(model.getId(), SystemErrorCode.PARAMS_CHECK_ERROR_1, "parent directory id cannot be null");
            DirectoryModel parentDirectory = directoryService.selectById(directoryId, tenantId);
            Checker.checkNotNull(parentDirectory, BizErrorCode.DIRECTORY_NOT_FOUND, directoryId);
            // Directories at the configured leaves level may not have children, which bounds the
            // tree depth.
            if (parentDirectory.getLevel().equals(leavesLevel)) {
                // Example: with leavesLevel 3, a parent at level 3 is rejected. A parent at level
                // 2 is accepted and its new child gets level 3.
                throw new BigMetaException(BizErrorCode.CANNOT_CREATE_SUBDIRECTORIES, parentDirectory.getId());
            }

            checkExistsByNameAndLevel(name, parentDirectory.getLevel() + 1, tenantId,parentDirectory.getId());
            model.setId(null);
            // Example: parent "/a/b" at level 2 with name "x" gives path "/a/b/x", level 3 and the
            // parent's id as parentId.
            model.setPath(parentDirectory.getPath() + "/" + name);
            model.setLevel(parentDirectory.getLevel() + 1);
            model.setParentId(parentDirectory.getId());
            directoryService.insert(model);

            // Parent's flag is updated after the insert, within the same transaction.
            if (!parentDirectory.getHasChildren()) {
                parentDirectory.setHasChildren(true);
                directoryService.updateById(parentDirectory);
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void renameDirectory(Long id, String name, Long tenantId) {
        Checker.checkNotNull(id, SystemErrorCode.PARAMS_CHECK_ERROR_1, "directory id can not be null");
        // The lookup is scoped by tenant, so an id from another tenant yields DIRECTORY_NOT_FOUND.
        DirectoryModel oldDirectory = directoryService.selectById(id, tenantId);
        Checker.checkNotNull(oldDirectory, BizErrorCode.DIRECTORY_NOT_FOUND, id);

        // 同一父节点下目录名称不允许重复
        checkExistsByNameAndLevel(name, oldDirectory.getLevel(), tenantId,oldDirectory.getParentId());

        String oldPath = oldDirectory.getPath();
        // Only the last path segment is replaced. Example: "/a/b" renamed to "c" becomes "/a/c",
        // and for a root "/a" the result is "/c".
        String newPath = oldPath.substring(0, oldPath.lastIndexOf("/")) + "/" + name;
        oldDirectory.setName(name);
        oldDirectory.setPath(newPath);
        directoryService.updateById(oldDirectory);
        // Descendants are rewritten after the directory's own row, within the same transaction. A
        // failure in any child update therefore rolls back the rename as well.
        renameSubdirectoryPaths(oldDirectory, oldPath, newPath, tenantId);
    }

    /**
     * 递归更新子目录路径前缀
     */
    private void renameSubdirectoryPaths(DirectoryModel parentDirectory, String oldPath, String newPath, Long tenantId) {
        List<DirectoryModel> children = directoryService.selectByParentId(parentDirectory.getId(), tenantId);
        for (DirectoryModel child : CollectionUtils.emptyIfNull(children)) {
            // The first oldPath.length() characters are swapped for newPath. Example: child
            // "/a/b/x" with old "/a/b" and new "/a/c" becomes "/a/c/x". This relies on each
            // descendant path starting with oldPath, which holds because createDirectory builds
            // child paths from the parent's path.
            child.setPath(newPath + child.getPath().substring(oldPath.length()));
            directoryService.updateById(child);
            // The original oldPath and newPath are passed down unchanged, because the replaced
            // prefix is the same at every depth.
            renameSubdirectoryPaths(child, oldPath, newPath, tenantId);
        }
    }

    @Override
    public void deleteDirectory(Long id, Long tenantId) {
        Checker.checkNotNull(id, SystemErrorCode.PARAMS_CHECK_ERROR_1, "directory id can not be null");
        DirectoryModel directory = directoryService.selectById(id, tenantId);
        Checker.checkNotNull(directory, BizErrorCode.DIRECTORY_NOT_FOUND, id);

        // Only leaf-level directories under this path are checked for classifications.
        List<DirectoryModel> leaves = directoryService.selectByLevelAndLikeLeftByPath(directory.getPath(), leavesLevel, tenantId);
        if (!CollectionUtils.isEmpty(leaves)) {
            List<Long> leavesIds = leaves.stream().map(BaseModel::getId).collect(Collectors.toList());
            int leavesCount = leavesIds.size();
            // 叶子目录超过3000个时分批检查，每批最多3000个
            if (leavesCount > 3000) {
                List<Long> newIds = Lists.newArrayList();
                for (int i = 0; i < leavesCount; i++) {
                    newIds.add(leavesIds.get(i));
                    // A batch is sent when it reaches 3000 ids or at the last index. Example: 7000
                    // leaves are checked as 3000, 3000 and 1000, and the first batch with a
                    // classification throws before later batches are queried.
                    if (3000 == newIds.size() || i == leavesCount - 1) {
                        boolean existsByDirectory = classificationService.checkExistsByDirectoryIds(newIds, tenantId);
                        if (existsByDirectory) {
                            LogUtils.error(LOGGER, "Classification information exists in the directory and cannot be deleted, id = {}", leavesIds);
                            throw new BigMetaException(BizErrorCode.CANNOT_DELETE_DIRECTORIES);
                        }

                        // The same list is reused for the next batch, so it is emptied only after
                        // the check for the current batch has returned.
                        newIds.clear();
                    }
                }
            } else {
                boolean existsByDirectory = classificationService.checkExistsByDirectoryIds(leavesIds, tenantId);
                if (existsByDirectory) {
                    LogUtils.error(LOGGER, "Classification information exists in the directory and cannot be deleted, id = {}", leavesIds);
                    throw new BigMetaException(BizErrorCode.CANNOT_DELETE_DIRECTORIES);
                }
            }
        }

        // 删除目录及其子目录
        directoryService.deleteById(id, tenantId);
        // The subtree is loaded and removed level by level. Recursion depth equals the tree depth.
        deleteSubdirectories(directory, tenantId);

        // 如果父节点下没有自节点，则将hasChildren字段变为false
        List<DirectoryModel> directoryModels = directoryService.selectByParentId(directory.getParentId(), tenantId);
        if (CollectionUtils.isEmpty(directoryModels)) {
            DirectoryModel parentModel = directoryService.selectById(directory.getParentId(), tenantId);
            // The null check covers a parent that cannot be found. The flag is written only when
            // it is still true.
            if (null != parentModel && parentModel.getHasChildren()) {
                parentModel.setHasChildren(false);
                directoryService.updateById(parentModel);
            }
        }
    }

    /**
     * 递归删除子目录
     *
     * @param parentDirectory 父目录
     */
    private void deleteSubdirectories(DirectoryModel parentDirectory, Long tenantId) {
        // 根据父节点ID查询其DirectoryModel对象列表
        List<DirectoryModel> directoryList = directoryService.selectByParentId(parentDirectory.getId(), tenantId);
        // An empty child list ends the recursion at the bottom of the subtree.
        if (CollectionUtils.isEmpty(directoryList)) {
            return;
        }

        // 批量删除直接子目录
        List<Long> directoryIds = directoryList.stream().map(BaseModel::getId).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(directoryIds)) {
            // Children are deleted before their own children are queried. This works because the
            // next call filters by the child's id taken from the model already in memory.
            directoryService.deleteBatchIds(directoryIds, tenantId);
        }

        // 递归调用自身以删除更深层的子目录
        for (DirectoryModel directory : directoryList) {
            deleteSubdirectories(directory, tenantId);
        }
    }

    /**
     * Throws NAME_ALREADY_EXISTS when the name is taken under the same parent at that level.
     */
    private void checkExistsByNameAndLevel(String name, Integer level, Long tenantId, Long parentId) {
        // The service's true result means another directory with this name already exists under
        // that parent at that level.
        if (directoryService.checkExistsByNameAndLevel(name, level, tenantId,parentId)) {
            LogUtils.error(LOGGER, "Check that there are duplicate names in the same directory, name = {}, patternId = {}", name, parentId);
            throw new BigMetaException(BizErrorCode.NAME_ALREADY_EXISTS);
        }
    }

    /**
     * Appends ancestors from nearest parent up to the root, whose parent id is null. Lookups use
     * only the preloaded map, with no further queries.
     */
    private void getParentDirectory(DirectoryModel model, Map<Long, DirectoryModel> idAndDirectoryModel, List<DirectoryModel> result) {
        // The climb stops at a directory with a null parent id, which is how roots are stored.
        if (model.getParentId() != null) {
            DirectoryModel directoryModel = idAndDirectoryModel.get(model.getParentId());
            result.add(directoryModel);
            getParentDirectory(directoryModel, idAndDirectoryModel, result);
        }
    }
}
