/*
 * Combines search results grouped by result type into a single list ordered against the search
 * keyword.
 */
package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.biz.search.enums.ResultTypeEnum;
import com.rallavex.bigmeta.service.dto.SearchDTO;

import java.util.List;
import java.util.Map;

public interface PreciseSortService {

    List<SearchDTO> preciseSortByAbsoluteValue(
            Map<ResultTypeEnum, List<SearchDTO>> resultMap,
            String keyword);
}
