/*
 * Carries one column's details as a Lombok data class whose fields match ColumnAtlasModel by name;
 * equality and toString also take in the fields inherited from BaseAtlasDTO.
 */
package com.rallavex.bigmeta.atlas.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Column details returned by ColumnAtlasReadService.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ColumnAtlasDTO extends BaseAtlasDTO {

    private String name;

    private String displayName;

    private String description;

    private String dataType;

    private Integer dataLength;

    private Integer precision;

    private Integer scale;

    private Integer position;

    private Boolean isPartition;

    private String tableGuid;
}
