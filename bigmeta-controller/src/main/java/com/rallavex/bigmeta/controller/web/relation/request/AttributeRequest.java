package com.rallavex.bigmeta.controller.web.relation.request;

import lombok.Data;

/**
 * Creates or updates an attribute of a relation type; type is its data type.
 */
@Data
public class AttributeRequest {

    private String relationCode;

    private String code;

    private String name;

    private String type;

    private String description;
}
