/*
 * Declares the classification contract: paged query, insert, update by code or by id, delete by
 * code, single and fuzzy lookups, and existence checks by name, code or directory ids. The code,
 * name and directory lookups take a tenant id, while selectById takes only the id.
 */
package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.biz.model.classification.ClassificationModel;

import java.util.List;

import org.springframework.lang.Nullable;

public interface ClassificationService {

    /**
     * The result may be null rather than an empty page, so callers must check for null before
     * reading it. Page size comes before page number in this signature.
     */
    @Nullable
    Pagination<ClassificationModel> pageQueryByModel(ClassificationModel model, Long pageSize,
            Long pageNum, List<String> codeList);

    void insert(ClassificationModel classificationModel);

    void deleteByCode(String code, Long tenantId);

    boolean checkExistsByName(String name, Long tenantId);

    boolean checkExistsByCode(String code, Long tenantId);

    boolean checkExistsByDirectoryIds(List<Long> directoryIds, Long tenantId);

    @Nullable
    ClassificationModel selectById(Long id);

    @Nullable
    ClassificationModel selectByCode(String code, Long tenantId);

    List<ClassificationModel> fuzzySearchByName(String name, Long tenantId);

    void updateByCode(ClassificationModel classificationModel);

    void updateById(ClassificationModel classificationModel);
}
