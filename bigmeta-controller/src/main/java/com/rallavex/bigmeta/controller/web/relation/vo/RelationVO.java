package com.rallavex.bigmeta.controller.web.relation.vo;

import lombok.Data;

/**
 * A relation type with the names of its entity types; times are epoch milliseconds.
 */
@Data
public class RelationVO {

    private Long id;

    private String code;

    private String name;

    private String description;

    private String operator;

    private Long createTime;

    private Long updateTime;

    private String srcTypeCode;

    private String srcTypeName;

    private String dstTypeCode;

    private String dstTypeName;

    private Boolean editable;
}
