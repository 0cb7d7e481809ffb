package com.rallavex.bigmeta.biz.model.entity;

import com.rallavex.bigmeta.biz.model.BaseModel;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A table entity as stored, copied by property name from its row, with its columns when read
 * singly.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class TableModel extends BaseModel {
    private String guid;
    /**
     * 表名称
     */
    private String name;
    /**
     * 表显示名称
     */
    private String displayName;
    /**
     * 描述
     */
    private String description;
    /**
     * 表类型, e.g. TEMP_TABLE
     */
    private String type;
    /**
     * 所属库guid
     */
    private String databaseGuid;
    /**
     * 所属模式guid
     */
    private String databaseSchemaGuid;
    /**
     * type类型
     */
    private String typeCode;
    /**
     * 版本号
     */
    private Long version;
    /**
     * 数据源的更新时间
     */
    private Long srcSysUpdateTime;
    /**
     * 采集开始时间
     */
    private Long collectStartTime;
    /**
     * 字段列表
     */
    private List<ColumnModel> columns;
}
