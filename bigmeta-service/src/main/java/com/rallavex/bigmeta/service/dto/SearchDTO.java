package com.rallavex.bigmeta.service.dto;

import com.rallavex.bigmeta.biz.enums.DataSourceEnum;
import com.rallavex.bigmeta.biz.search.enums.AssertTypeEnum;

import lombok.Data;

/**
 * One search hit: the asset (name, guid, path, type, datasource type, description) plus the key
 * that was searched and the column it matched, which PreciseSortService ranks by.
 */
@Data
public class SearchDTO {

    private String name;

    private String guid;

    /** 资产路径 */
    private String assertPath;

    private AssertTypeEnum assertType;

    private DataSourceEnum datasourceTypeEnum;

    private String description;

    /** 搜索关键字 */
    private String searchKey;

    /** 命中的字段值 */
    private String searchColumn;
}
