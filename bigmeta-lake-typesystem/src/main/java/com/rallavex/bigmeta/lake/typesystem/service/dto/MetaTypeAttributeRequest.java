/*
 * Carries one type attribute together with the tenant, owning type code and owning erType.
 * Equality also compares the inherited attribute fields, because callSuper is true.
 */
package com.rallavex.bigmeta.lake.typesystem.service.dto;

import com.rallavex.bigmeta.metalake.model.MetaTypeAttributeModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@EqualsAndHashCode(callSuper = true)
@Data
@SuperBuilder
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class MetaTypeAttributeRequest extends MetaTypeAttributeModel {
    private Long tenantId;
    private String belongsTypeCode;
    private Integer belongsErType;
}
