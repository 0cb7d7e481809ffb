/*
 * Declares three tenant-scoped lookups, each taking a guid and returning an
 * EntityRelationResponse: the relations of an entity, the columns of a table, and a column's
 * calibers.
 */
package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.service.res.EntityRelationResponse;

public interface LineageEntityManager {

    EntityRelationResponse queryEntityRelationByGuid(String guid, Long tenantId);

    EntityRelationResponse queryAllColumnsByTable(String guid, Long tenantId);

    /**
     * 查询口径信息
     *
     * @param columnGuid
     * @param tenantId
     * @return
     */
    EntityRelationResponse queryCalibers(String columnGuid, Long tenantId);

}
