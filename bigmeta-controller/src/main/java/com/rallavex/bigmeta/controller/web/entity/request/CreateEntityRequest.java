/*
 * No field carries a validation annotation, so any of them may arrive null.
 */
package com.rallavex.bigmeta.controller.web.entity.request;

import lombok.Data;

/**
 * Creates an entity type.
 */
@Data
public class CreateEntityRequest {

    private String code;

    private String name;

    private String description;
}
