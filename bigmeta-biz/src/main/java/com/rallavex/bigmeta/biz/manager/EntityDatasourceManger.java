package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.biz.model.entity.DatabaseModel;

/**
 * The only lookup is by keyword and entity type within one tenant, paged with Long page number and
 * size.
 */
public interface EntityDatasourceManger {


    /**
     * 数据库列表
     * @param keyword 关键词
     * @param type 数据库实体类型
     * @param tenantId 租户ID
     * @param pageNo 当前页
     * @param pageSize 页面大小
     * @return
     */
    Pagination<DatabaseModel> searchDatabaseList(String keyword, String type, Long tenantId, Long pageNo, Long pageSize);

}
