package com.rallavex.bigmeta.biz.model.entity;

import com.rallavex.bigmeta.biz.enums.DataTypeMigrateEnum;
import com.rallavex.bigmeta.biz.model.BaseModel;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A column asset: the column entity copied by property name from its row, its data type in upper
 * case with the type family it migrates to, custom attributes, its table and that table's tasks,
 * the datasource type and its asset path.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class ColumnAssetModel extends BaseModel {
    private String guid;
    private String name;
    private String displayName;
    private String description;
    private String tableGuid;
    /**
     * 字段类型
     */
    private String dataType;
    /**
     * 字段类型归类
     */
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
    /**
     * 自定义属性
     */
    private Map<String, Object> attributes;
    /**
     * 所属表
     */
    private TableAssetModel table;
    /**
     * 所属表的关联任务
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
