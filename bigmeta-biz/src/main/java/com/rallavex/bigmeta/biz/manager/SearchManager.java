package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.service.dto.SearchDTO;

import java.util.List;

/**
 * profile is passed as a free string. Results are limited to the tenant.
 */
public interface SearchManager {


    /**
     * 查询任务列表
     * @param profile
     * @return
     */
    List<SearchDTO> doSearchTask(String profile, Long tenantId);

}
