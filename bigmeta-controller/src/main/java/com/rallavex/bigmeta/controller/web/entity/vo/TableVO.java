package com.rallavex.bigmeta.controller.web.entity.vo;

import lombok.Data;

/**
 * A table as listed; id is its guid and times are epoch milliseconds.
 */
@Data
public class TableVO {

    private String id;

    private String tableName;

    private String databaseName;

    private String displayName;

    private String description;

    private String type;

    private String typeCode;

    private Long version;

    private Long collectTime;

    private Long createTime;

    private Long updateTime;
}
