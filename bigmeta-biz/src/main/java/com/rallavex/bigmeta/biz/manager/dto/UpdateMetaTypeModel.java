package com.rallavex.bigmeta.biz.manager.dto;

import lombok.Data;

/**
 * The editable part of a relationship type: code and name, description and the source/target entity
 * types, with the tenant and operator of the update.
 */
@Data
public class UpdateMetaTypeModel {

    private Long id;

    private String code;

    private String name;

    private String description;

    private String srcTypeCode;

    private String dstTypeCode;

    private Long tenantId;

    private String updateOperator;
}
