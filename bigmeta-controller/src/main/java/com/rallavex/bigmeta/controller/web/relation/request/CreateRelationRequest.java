package com.rallavex.bigmeta.controller.web.relation.request;

import lombok.Data;

/**
 * Creates a relation type between a source and a destination entity type.
 */
@Data
public class CreateRelationRequest {

    private String code;

    private String name;

    private String description;

    private String srcTypeCode;

    private String dstTypeCode;
}
