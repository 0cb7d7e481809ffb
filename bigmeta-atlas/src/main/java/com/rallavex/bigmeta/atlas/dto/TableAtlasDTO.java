/*
 * Carries one table's details as a Lombok data class with every field of TableAtlasModel plus
 * principals, which that model lacks; equality and toString also cover inherited fields.
 */
package com.rallavex.bigmeta.atlas.dto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Table details returned by TableAtlasReadService.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class TableAtlasDTO extends BaseAtlasDTO {

    private String name;

    private String displayName;

    private String type;

    private String description;

    private String databaseSchemaGuid;

    private String databaseGuid;

    /** 负责人 */
    private List<String> principals;
}
