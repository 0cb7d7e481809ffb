package com.rallavex.bigmeta.controller.web.entity.vo;

import com.rallavex.bigmeta.biz.model.Pagination;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Data assets of one type: the column headers and one page of rows keyed by header dataIndex.
 */
@Data
public class DataAssetsListVO {

    private List<HeaderVO> header;

    private Pagination<Map<String, Object>> pagination;
}
