package com.rallavex.bigmeta.controller.web.entity.vo;

import lombok.Data;

/**
 * A column as listed; id is its guid and times are epoch milliseconds.
 */
@Data
public class ColumnVO {

    private String id;

    private String columnName;

    private String tableName;

    private String displayName;

    private String description;

    private String dataType;

    private Integer dataLength;

    private Integer precision;

    private Integer scale;

    private Integer position;

    private Boolean isPartition;

    private Long version;

    private Long collectTime;

    private Long createTime;

    private Long updateTime;
}
