package com.rallavex.bigmeta.controller.web.entity.vo;

import java.util.Map;

import lombok.Data;

/**
 * An attribute of an entity type; isConfigured tells whether a source mapping fills it.
 */
@Data
public class EntityAttributeVO {

    private String code;

    private String name;

    private String description;

    private Integer position;

    private String dataType;

    private String operator;

    private Long updateTime;

    private Map<String, String> externalMap;

    private Boolean editable;

    private Boolean isConfigured;
}
