/*
 * Runs a keyword search. The keyword's intent is judged first, and a per-call SearchContext built
 * from the application context and tenant executes the NORMAL strategy for that intent.
 * PreciseSortService then reorders the collected results against the keyword before they are
 * returned.
 */
package com.rallavex.bigmeta.biz.manager.impl;

import com.rallavex.bigmeta.biz.manager.IntentManager;
import com.rallavex.bigmeta.biz.manager.SearchManager;
import com.rallavex.bigmeta.biz.manager.dto.SearchContext;
import com.rallavex.bigmeta.biz.search.enums.SearchTypeEnum;
import com.rallavex.bigmeta.biz.search.model.IntentModel;
import com.rallavex.bigmeta.service.PreciseSortService;
import com.rallavex.bigmeta.service.dto.SearchDTO;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class SearchManagerImpl implements SearchManager {
    @Resource
    private ApplicationContext applicationContext;
    @Resource
    private IntentManager intentManager;
    @Resource
    private PreciseSortService preciseSortService;

    @Override
    public List<SearchDTO> doSearchTask(String keyword, Long tenantId) {
        // A new context is made on each call, and its result list is what gets sorted below.
        SearchContext searchContext = new SearchContext(applicationContext, tenantId);
        IntentModel intentModel = intentManager.intentJudgement(keyword);
        searchContext.executeStrategy(intentModel, SearchTypeEnum.NORMAL);
        return preciseSortService.preciseSortByAbsoluteValue(
                searchContext.getResultList(), keyword);
    }

}
