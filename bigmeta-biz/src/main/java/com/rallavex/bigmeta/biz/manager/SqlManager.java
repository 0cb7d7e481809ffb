package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.parse.enums.SqlDialect;

/**
 * The dialect is resolved per node, within the caller's current tenant.
 */
public interface SqlManager {

    /**
     * 通过sql guid 获取sql 方言
     *
     * @param guid 处理过程节点的guid
     * @return
     */

    SqlDialect getSqlDialectBySqlGuid(String guid, Long currentTenantId);
}
