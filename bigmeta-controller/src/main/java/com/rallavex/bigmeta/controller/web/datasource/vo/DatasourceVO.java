/*
 * Listing view of one datasource: its identity, type, connection details and who created it.
 */
package com.rallavex.bigmeta.controller.web.datasource.vo;

import com.rallavex.bigmeta.biz.enums.DatasourceTypeEnum;
import com.rallavex.bigmeta.biz.model.datasource.DatasourceConnection;

import lombok.Data;

/**
 * A datasource as listed; times are epoch milliseconds.
 */
@Data
public class DatasourceVO {

    private Long id;

    private String name;

    private String code;

    private DatasourceTypeEnum type;

    private String description;

    /**
     * Connection details use the biz-layer DatasourceConnection model itself, not a separate view
     * type.
     */
    private DatasourceConnection connection;

    private String createOperator;

    private Long createTime;

    private Long updateTime;
}
