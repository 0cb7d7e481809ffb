/*
 * Carries one SQL statement's details as a Lombok data class; equality and toString also take in
 * the fields inherited from BaseAtlasDTO.
 */
package com.rallavex.bigmeta.atlas.dto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * SQL statement details returned by SqlAtlasReadService.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SqlAtlasDTO extends BaseAtlasDTO {

    private Long id;

    private String sqlId;

    /** 语句在任务中的序号 */
    private Long index;

    private String content;

    private String sqlType;

    private String dialect;

    /**
     * Like every object field here, this stays null rather than empty when it is never set.
     */
    private List<String> processGuids;

    private List<String> inputTableGuids;
}
