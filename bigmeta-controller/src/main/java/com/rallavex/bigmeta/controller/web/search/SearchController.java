/*
 * Serves the GET /search endpoint. It lowercases the keyword and runs the search through
 * SearchManager under the fixed default tenant. Each returned SearchDTO is copied field by field
 * into a SearchVo, and the list goes back inside a SearchResponse.
 */
package com.rallavex.bigmeta.controller.web.search;

import com.rallavex.bigmeta.base.TenantId;
import com.rallavex.bigmeta.biz.manager.SearchManager;
import com.rallavex.bigmeta.controller.web.search.response.SearchResponse;
import com.rallavex.bigmeta.controller.web.search.vo.SearchVo;
import com.rallavex.bigmeta.service.dto.SearchDTO;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Search controller
 *
 */
@RestController
public class SearchController {

    @Resource
    SearchManager searchManager;

    @GetMapping(value = "/search")
    public SearchResponse queryAssertNameBySearchBox(@RequestParam(value = "keyword") String keyword){
                // The keyword is lowercased first, so "Orders" and "orders" send the same string
                // to the manager; toLowerCase() uses the JVM default locale.
                keyword = keyword.toLowerCase();
                // The tenant is always TenantId.DEFAULT_TENANT_ID and is not read from the
                // session.
                List<SearchDTO> searchDTOList = searchManager.doSearchTask(keyword, TenantId.DEFAULT_TENANT_ID);
                // If the manager returns an empty list, the response carries an empty data list.
                List<SearchVo> resultSearch = searchDTOList.stream().map(searchDTO -> {
                    SearchVo searchVo = new SearchVo();
                    searchVo.setName(searchDTO.getName());
                    searchVo.setGuid(searchDTO.getGuid());
                    searchVo.setAssetPath(searchDTO.getAssertPath());
                    searchVo.setAssetType(searchDTO.getAssertType());
                    searchVo.setDatasourceTypeEnum(searchDTO.getDatasourceTypeEnum());
                    searchVo.setDescription(searchDTO.getDescription());
                    return searchVo;
                }).collect(Collectors.toList());
                SearchResponse searchResponse = new SearchResponse();
                searchResponse.setData(resultSearch);
                return searchResponse;
    }
}
