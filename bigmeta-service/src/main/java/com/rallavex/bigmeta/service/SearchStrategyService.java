/*
 * Runs a search strategy for an intent and a tenant. It returns nothing, so its output can reach
 * the caller only through the result-type map passed in or through side effects.
 */
package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.biz.search.enums.ResultTypeEnum;
import com.rallavex.bigmeta.biz.search.model.IntentModel;
import com.rallavex.bigmeta.service.dto.SearchDTO;

import java.util.List;
import java.util.Map;

public interface SearchStrategyService {

    void doExecute(
            Map<ResultTypeEnum, List<SearchDTO>> queryResultMap,
            IntentModel queryModel, Long tenantId);
}
