/*
 * Carries the same fields as CreateRelationRequest plus the numeric id that picks the relation
 * type being changed.
 */
package com.rallavex.bigmeta.controller.web.relation.request;

import lombok.Data;

/**
 * Updates a relation type.
 */
@Data
public class UpdateRelationRequest {

    private Long id;

    private String code;

    private String name;

    private String description;

    private String srcTypeCode;

    private String dstTypeCode;
}
