package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.service.dto.SearchDTO;

import java.util.List;

/**
 * keyword is passed as a free string. Results are limited to the tenant.
 */
public interface SearchManager {


    /**
     * 查询任务列表
     * @param keyword
     * @return
     */
    List<SearchDTO> doSearchTask(String keyword, Long tenantId);

}
