/*
 * Card data for one table: names, type, the guids of its database and schema, version, source
 * update and collection times, an attributes map, related tasks and the asset path.
 */
package com.rallavex.bigmeta.controller.web.entity.vo;

import com.rallavex.bigmeta.biz.model.entity.TaskAssetModel;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Asset card of a table.
 */
@Data
public class TableAssetOverviewVO {

    private String guid;

    private String name;

    private String displayName;

    private String description;

    private String type;

    private String databaseGuid;

    private String databaseSchemaGuid;

    private String typeCode;

    private Long version;

    private Long srcSysUpdateTime;

    private Long collectStartTime;

    private Map<String, Object> attributes;

    /**
     * Tasks linked to this table, as TaskAssetModel entries.
     */
    private List<TaskAssetModel> tasks;

    private String datasourceType;

    private String assetPath;
}
