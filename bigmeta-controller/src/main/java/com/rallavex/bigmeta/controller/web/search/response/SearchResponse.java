package com.rallavex.bigmeta.controller.web.search.response;

import com.rallavex.bigmeta.controller.web.search.vo.SearchVo;

import java.util.List;

import lombok.Data;

/**
 * Assets found by the search box.
 */
@Data
public class SearchResponse {

    private List<SearchVo> data;
}
