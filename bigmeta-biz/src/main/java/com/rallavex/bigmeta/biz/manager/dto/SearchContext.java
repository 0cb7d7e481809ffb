/*
 * Runs a search strategy chosen by search type and collects the results in a per-instance map
 * keyed by result type. The constructor pulls the strategy bean from the Spring application
 * context and registers it.
 */
package com.rallavex.bigmeta.biz.manager.dto;

import com.rallavex.bigmeta.biz.search.enums.ResultTypeEnum;
import com.rallavex.bigmeta.biz.search.enums.SearchTypeEnum;
import com.rallavex.bigmeta.biz.search.model.IntentModel;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.service.SearchStrategyService;
import com.rallavex.bigmeta.service.dto.SearchDTO;
import com.rallavex.bigmeta.service.impl.SearchStrategyServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

@Data
public class SearchContext {

    /**
     * Passed into each strategy call, so results from repeated executeStrategy calls build up in
     * the same map.
     */
    private Map<ResultTypeEnum, List<SearchDTO>> resultList;

    private Map<SearchTypeEnum, SearchStrategyService> strategyMap;

    /**
     * Static, so every new SearchContext replaces the context seen by all instances.
     */
    private static ApplicationContext context;

    private Long tenantId;

    private static final Logger LOGGER = LoggerFactory.getLogger(SearchContext.class);

    public SearchContext(ApplicationContext applicationContext, Long tenantId) {
        this.tenantId = tenantId;
        context = applicationContext;
        resultList = new HashMap<>();
        strategyMap = new HashMap<>();
        // Works only because the static context was assigned just above; only the NORMAL type gets
        // a strategy.
        SearchStrategyService normalStrategy = getApplicationContext().getBean(SearchStrategyServiceImpl.class);
        strategyMap.put(SearchTypeEnum.NORMAL, normalStrategy);
    }

    public void executeStrategy(IntentModel intentModel, SearchTypeEnum searchType) {
        // A null search type runs nothing and leaves resultList unchanged.
        if (null != searchType) {
            long begin = System.currentTimeMillis();
            strategyMap.get(searchType).doExecute(resultList, intentModel, tenantId);
            // Logs wall-clock time of the strategy call only, not of the whole search.
            LogUtils.info(LOGGER, "search cost {} ms", System.currentTimeMillis() - begin);
        }
    }

    private static ApplicationContext getApplicationContext() {
        return context;
    }
}
