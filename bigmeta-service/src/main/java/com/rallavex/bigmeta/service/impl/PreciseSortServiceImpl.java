/*
 * Reranks coarse search hits. All category lists are merged and ordered by how close the matched
 * column's length is to the search key's length. The result is cut to 100 and, when
 * filter.temporary is true, stripped of tables, views and tasks whose name or guid starts with the
 * configured tokens.
 */
package com.rallavex.bigmeta.service.impl;

import com.rallavex.bigmeta.biz.search.enums.AssertTypeEnum;
import com.rallavex.bigmeta.biz.search.enums.ResultTypeEnum;
import com.rallavex.bigmeta.service.PreciseSortService;
import com.rallavex.bigmeta.service.dto.SearchDTO;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class PreciseSortServiceImpl implements PreciseSortService {


    /**
     * Off unless filter.temporary is set. The two token properties below have no default, so they
     * must be configured for the bean to be created.
     */
    @Value("${filter.temporary:false}") private Boolean isFilterTemporaryAssert;

    @Value("${filter.table-filter-token}") private String tableAndViewFilterToken;

    @Value("${filter.task-filter-token}") private String taskFilterToken;

    /**
     * 对初略检索的结果进行精排
     *
     * @param resultMap
     * @return
     */
    @Override
    public List<SearchDTO> preciseSortByAbsoluteValue(Map<ResultTypeEnum, List<SearchDTO>> resultMap, String keyword) {
        List<SearchDTO> result = new ArrayList<>();
        // 合并各类别的结果
        for (Map.Entry<ResultTypeEnum, List<SearchDTO>> entry : resultMap.entrySet()) {
            result.addAll(entry.getValue());
        }
        // 根据差值大小进行排序
        result.sort(Comparator.comparingInt(this::calculateLengthDistance));

        List<SearchDTO> targetResult;
        // 最多返回前100条资产
        if (result.size() <= 100) {
            targetResult = new ArrayList<>(result);
        } else {
            targetResult = new ArrayList<>(result.subList(0, 100));
        }
        // Filtering runs after the cut to 100, so removed entries are not replaced and fewer than
        // 100 may be returned.
        if (isFilterTemporaryAssert) {
            filterTemporaryAssert(targetResult);
        }

        return targetResult;

    }



    /**
     * The distance compares lengths only, not content. Key "order" against column "orders" gives 1
     * and against "order_detail" gives 7, so the first sorts earlier.
     */
    public Integer calculateLengthDistance(SearchDTO searchDTO){
        return Math.abs(searchDTO.getSearchKey().length() - searchDTO.getSearchColumn().length());
    }

    /**
     * 过滤临时/中间结果表和视图
     *
     * @param resourceAssert 资产信息列表
     */
    public void filterTemporaryAssert(List<SearchDTO> resourceAssert) {
        Iterator<SearchDTO> iterator = resourceAssert.iterator();
        while (iterator.hasNext()) {
            SearchDTO item = iterator.next();

            // TABLE and VIEW items are dropped when the lower-cased name starts with the table
            // token, or when the lower-cased guid starts with "database." plus that token. SQL
            // items are dropped when the guid starts with "task." plus the task token, and other
            // types are kept.
            if (((item.getAssertType()==AssertTypeEnum.TABLE
                    || item.getAssertType()==AssertTypeEnum.VIEW)
                        && item.getName().toLowerCase().startsWith(tableAndViewFilterToken))
                    || (item.getAssertType()==AssertTypeEnum.TABLE
                        || item.getAssertType()==AssertTypeEnum.VIEW)
                    && item.getGuid().toLowerCase().startsWith("database." + tableAndViewFilterToken)) {
                iterator.remove();
            } else if (item.getAssertType() == AssertTypeEnum.SQL) {
                if (item.getGuid().toLowerCase().startsWith("task." + taskFilterToken)) {
                    iterator.remove();
                }
            }
        }
    }


}
