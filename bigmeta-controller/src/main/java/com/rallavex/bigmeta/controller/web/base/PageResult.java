package com.rallavex.bigmeta.controller.web.base;

import java.util.List;

import lombok.Data;

/**
 * One page of a result; nextPage tells whether pages remain after this one.
 */
@Data
public class PageResult<T> extends BaseVo {

    private Long total;

    private Integer totalPage;

    private Integer pageSize;

    private Integer pageNum;

    private Boolean nextPage;

    private List<T> data;
}
