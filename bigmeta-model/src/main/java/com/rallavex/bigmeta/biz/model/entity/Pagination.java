/*
 * Adds nothing to the biz.model Pagination: both constructors pass their arguments straight up, so
 * totalPage is still computed there, rounding up.
 */
package com.rallavex.bigmeta.biz.model.entity;

import java.util.List;

import lombok.NoArgsConstructor;

/**
 * The entity views' name for {@link com.rallavex.bigmeta.biz.model.Pagination}; same page.
 */
@NoArgsConstructor
public class Pagination<T> extends com.rallavex.bigmeta.biz.model.Pagination<T> {

    public Pagination(List<T> result) {
        super(result);
    }

    public Pagination(long currentPage, long pageSize, long totalNum, List<T> result) {
        super(currentPage, pageSize, totalNum, result);
    }
}
