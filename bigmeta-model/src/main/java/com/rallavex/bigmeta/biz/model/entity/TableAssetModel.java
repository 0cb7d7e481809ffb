package com.rallavex.bigmeta.biz.model.entity;

import com.rallavex.bigmeta.biz.model.BaseModel;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A table asset: the table entity copied by property name from its row, plus its custom
 * attributes, related tasks, the datasource type of its database and its asset path.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class TableAssetModel extends BaseModel {
    private String guid;
    private String name;
    private String displayName;
    private String description;
    /**
     * 表类型, e.g. TABLE, TEMP_TABLE
     */
    private String type;
    private String databaseGuid;
    private String databaseSchemaGuid;
    private String typeCode;
    private Long version;
    private Long srcSysUpdateTime;
    private Long collectStartTime;
    /**
     * 自定义属性
     */
    private Map<String, Object> attributes;
    /**
     * 关联任务
     */
    private List<TaskAssetModel> tasks;
    /**
     * 数据源类型
     */
    private String datasourceType;
    /**
     * 资产路径
     */
    private String assetPath;
}
