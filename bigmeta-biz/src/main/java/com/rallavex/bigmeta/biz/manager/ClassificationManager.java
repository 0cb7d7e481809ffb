/*
 * Declares paged search and code-keyed create, read, update and delete for classifications, plus
 * moving one into a directory; each code-keyed call also takes the tenant id.
 */
package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.biz.model.classification.ClassificationModel;

public interface ClassificationManager {

    Pagination<ClassificationModel> pageQuery(ClassificationModel request, Long pageSize, Long pageNum);

    ClassificationModel queryByCode(String code, Long tenantId);

    void create(ClassificationModel model);

    void update(ClassificationModel model);

    void deleteByCode(String code, Long tenantId);

    void move(String code, Long directoryId, Long tenantId);

}
