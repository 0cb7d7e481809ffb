/*
 * Lombok data holder for the id, tenant, type code and erType keys, which queryOne and
 * deleteByCode take to pick a meta type.
 */
package com.rallavex.bigmeta.lake.typesystem.service.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class MetaTypeRequest {
    private Long id;
    private Long tenantId;
    private String typeCode;
    private Integer erType;
}
