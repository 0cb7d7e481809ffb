package com.rallavex.bigmeta.controller.web.entity.vo;

import lombok.Data;

/**
 * Overview of one table; id is its guid and times are epoch milliseconds.
 */
@Data
public class TableOverviewVO {

    private String id;

    private String name;

    private String displayName;

    private String description;

    private String type;

    private String databaseGuid;

    private String databaseSchemaGuid;

    private String typeCode;

    private Long version;

    private Long srcSysUpdateTime;

    private Long collectStartTime;

    private Long createTime;

    private Long updateTime;
}
