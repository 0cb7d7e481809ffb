package com.rallavex.bigmeta.controller.web.entity.vo;

import lombok.Data;

/**
 * An entity type as listed; times are epoch milliseconds.
 */
@Data
public class EntityListVO {

    private Long id;

    private String code;

    private String name;

    private String description;

    private String operator;

    private Long createTime;

    private Long updateTime;

    private Long countDataAssets;

    private Boolean editable;
}
