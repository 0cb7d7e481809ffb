package com.rallavex.bigmeta.controller.web.entity.request;

import lombok.Data;

/**
 * Updates the name and description of the entity type of the given code.
 */
@Data
public class UpdateEntityRequest {

    private String code;

    private String name;

    private String description;
}
