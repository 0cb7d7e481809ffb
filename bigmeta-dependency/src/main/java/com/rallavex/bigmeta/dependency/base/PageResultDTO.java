package com.rallavex.bigmeta.dependency.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * One page of a bigddg search; pageNum counts from 1.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PageResultDTO<T> extends BaseDTO {

    private Long total;

    private Integer totalPage;

    private Integer pageSize;

    private Integer pageNum;

    private List<T> data;
}
