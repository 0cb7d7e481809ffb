package com.rallavex.bigmeta.controller.web.entity.request;

import lombok.Data;

/**
 * Creates or updates an attribute of an entity type.
 */
@Data
public class AttributeRequest {

    private String entityCode;

    private String code;

    private String name;

    private String dataType;

    private String description;
}
