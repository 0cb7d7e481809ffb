package com.rallavex.bigmeta.metalake.model;

import com.rallavex.bigmeta.biz.model.Pagination;

import java.util.Map;

import lombok.Data;

/**
 * A page of data asset rows, each row keyed by attribute code.
 */
@Data
public class DataAssetsList {

    private Pagination<Map<String, Object>> pagination;
}
