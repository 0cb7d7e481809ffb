package com.rallavex.bigmeta.controller.web.entity.request;

import lombok.Data;

/**
 * Identifies an attribute by its code together with the code of its entity type.
 */
@Data
public class DeleteAttributeRequest {

    private String entityCode;

    private String code;
}
