/*
 * Card data for one table column: names, the raw dataType and its DataTypeMigrateEnum form,
 * length, precision, scale, position, version, source and collection times, an attributes map and
 * the asset path.
 */
package com.rallavex.bigmeta.controller.web.entity.vo;

import com.rallavex.bigmeta.biz.enums.DataTypeMigrateEnum;

import java.util.Map;

import lombok.Data;

/**
 * A column of a table asset card.
 */
@Data
public class ColumnAssetVO {

    private String guid;

    private String name;

    private String displayName;

    private String description;

    /**
     * Guid of the table this column belongs to.
     */
    private String tableGuid;

    private String dataType;

    private DataTypeMigrateEnum type;

    private Integer dataLength;

    private Integer precision;

    private Integer scale;

    private Integer position;

    private Boolean isPartition;

    private String typeCode;

    private Long version;

    private Long srcSysUpdateTime;

    private Long collectStartTime;

    private Map<String, Object> attributes;

    private String datasourceType;

    private String assetPath;
}
