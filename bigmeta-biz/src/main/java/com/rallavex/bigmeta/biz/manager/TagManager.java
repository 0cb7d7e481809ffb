package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.biz.manager.dto.TagDTO;
import com.rallavex.bigmeta.tag.TagMetrics;

import java.util.List;

/**
 * Both queries are per tenant. queryTagMetrics returns all metrics with no paging.
 */
public interface TagManager {

    /**
     * 查询字段的标签
     *
     * @param columnGuid
     * @param tenantId
     * @return
     */
    List<TagDTO> queryTagByColumnGuid(String columnGuid, Long tenantId);

    /**
     * 获取所有指标信息
     *
     * @param tenantId
     * @return
     */
    List<TagMetrics> queryTagMetrics(Long tenantId);
}
