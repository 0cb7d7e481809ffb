/*
 * Manages entity tag rows on top of MyBatis-Plus IService CRUD. Listing, deleting and selective
 * updates are driven by a request object, and tag metrics are returned per tenant. Tags can also
 * be removed by tag datasource guid.
 */
package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTagsDO;
import com.rallavex.bigmeta.service.req.EntityTagsRequest;
import com.rallavex.bigmeta.tag.TagMetrics;
import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;

public interface EntityTagsService extends IService<EntityTagsDO> {

    List<EntityTagsDO> selectEntityTagsList(EntityTagsRequest request);

    void deleteByRequest(EntityTagsRequest request);

    /**
     * Returns a boolean, so callers can tell whether the update took effect.
     */
    boolean updateSelective(EntityTagsRequest request, EntityTagsDO entityTagsDO);

    List<TagMetrics> queryTagMetrics(Long tenantId);

    void deleteEntityTagByDatasourceGuid(String tagDatasourceGuid, Long tenantId);
}
