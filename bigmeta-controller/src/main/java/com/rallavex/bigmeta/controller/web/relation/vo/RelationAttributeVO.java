/*
 * Exposes one attribute of a relation type through Lombok getters and setters: its code, name,
 * data type, last operator and update time, an extra string map and an editable flag.
 */
package com.rallavex.bigmeta.controller.web.relation.vo;

import java.util.Map;

import lombok.Data;

/**
 * An attribute of a relation type.
 */
@Data
public class RelationAttributeVO {

    private String code;

    private String name;

    private String description;

    private String dataType;

    private String operator;

    private Long updateTime;

    private Map<String, String> externalMap;

    private Boolean editable;
}
