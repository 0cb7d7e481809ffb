package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.biz.model.classification.directory.DirectoryModel;

import java.util.List;

/**
 * The full list is filtered by tenant and parent directory. The name search is filtered by tenant
 * only.
 */
public interface ClassificationDirectoryManager {

    List<DirectoryModel> queryDirectoryList(Long directoryId, Long tenantId);

    List<DirectoryModel> likeQueryDirectoryList(String name, Long tenantId);

    void createDirectory(DirectoryModel model);

    /**
     * Rename and delete address a directory by id, scoped to the tenant.
     */
    void renameDirectory(Long id, String name, Long tenantId);

    void deleteDirectory(Long id, Long tenantId);

}
