/*
 * Declares storage operations for classification directories, each a DirectoryModel, queried by
 * level, name, parent id, path or id.
 */
package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.biz.model.classification.directory.DirectoryModel;

import java.util.List;

import javax.validation.constraints.NotNull;

import org.springframework.lang.Nullable;

/**
 * Reads and deletes take a tenant id; insert and update take only the model.
 */
public interface ClassificationDirectoryService {

    @NotNull List<DirectoryModel> selectByLevel(Integer level, Long tenantId);

    List<DirectoryModel> selectAll(Long tenantId);

    DirectoryModel selectByNameAndParentId(String name, Long tenantId, Long parentId);

    @Nullable DirectoryModel selectById(Long id, Long tenantId);

    List<DirectoryModel> likeQueryByName(String name, Long tenantId);

    void insert(DirectoryModel directoryModel);

    void updateById(DirectoryModel directoryModel);

    List<DirectoryModel> selectByParentId(Long parentId, Long tenantId);

    List<DirectoryModel> selectByLevelAndLikeLeftByPath(
            String path, Integer level, Long tenantId);

    void deleteById(Long id, Long tenantId);

    void deleteBatchIds(List<Long> ids, Long tenantId);

    /**
     * Also takes the parent id, so the name and level check can be limited to one parent.
     */
    boolean checkExistsByNameAndLevel(
            String name, Integer level, Long tenantId, Long parentId);
}
