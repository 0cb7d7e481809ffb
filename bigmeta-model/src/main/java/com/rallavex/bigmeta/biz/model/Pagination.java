package com.rallavex.bigmeta.biz.model;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One page of results: currentPage and pageSize as asked, totalNum rows in all, totalPage pages.
 */
@Data
@NoArgsConstructor
public class Pagination<T> {

    private Long currentPage;

    private Long pageSize;

    private Long totalNum;

    private Long totalPage;

    private List<T> result;

    /**
     * A page holding the whole result.
     */
    public Pagination(List<T> result) {
        this.result = result;
        this.totalNum = result == null ? 0L : (long) result.size();
    }

    /**
     * totalPage is worked out from totalNum and pageSize.
     */
    public Pagination(long currentPage, long pageSize, long totalNum, List<T> result) {
        this.currentPage = currentPage;
        this.pageSize = pageSize;
        this.totalNum = totalNum;
        this.totalPage = pageSize > 0 ? (totalNum + pageSize - 1) / pageSize : 0L;
        this.result = result;
    }
}
