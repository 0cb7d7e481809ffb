/*
 * Describes one search hit by name, guid, path and description, with its asset kind and datasource
 * type held as enum constants instead of strings.
 */
package com.rallavex.bigmeta.controller.web.search.vo;

import com.rallavex.bigmeta.biz.enums.DataSourceEnum;
import com.rallavex.bigmeta.biz.search.enums.AssertTypeEnum;

import lombok.Data;

/**
 * One asset found by the search box.
 */
@Data
public class SearchVo {

    private String name;

    private String guid;

    private String assetPath;

    private AssertTypeEnum assetType;

    private DataSourceEnum datasourceTypeEnum;

    private String description;
}
