/*
 * Metadata for a single table column. It covers naming, caliber definitions, type sizing,
 * partition flag, position in the table, timing values, version and attached classifications.
 */
package com.rallavex.bigmeta.biz.model.entity;

import com.rallavex.bigmeta.biz.model.BaseModel;
import com.rallavex.bigmeta.biz.model.classification.ClassificationModel;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * callSuper makes equals and hashCode compare the inherited BaseModel fields as well as the fields
 * declared here.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class ColumnModel extends BaseModel {
    private String guid;
    /**
     * 字段名称
     */
    private String name;
    /**
     * 字段显示名称
     */
    private String displayName;
    /**
     * 描述
     */
    private String description;
    /**
     * 表guid
     */
    private String tableGuid;
    /**
     * 口径函数
     */
    private String caliberFunction;
    /**
     * 口径表达式
     */
    private String caliberExpression;
    /**
     * 口径SQL
     */
    private String caliberSql;
    /**
     * 字段类型
     */
    private String dataType;
    /**
     * 数据长度
     */
    private Integer dataLength;
    /**
     * 数据精度
     */
    private Integer precision;
    /**
     * 是否分区键
     */
    private Boolean isPartition = false;
    /**
     * Scale has no default, so it stays null until set. Only isPartition starts with a value,
     * false.
     */
    private Integer scale;
    /**
     * 字段标签
     */
    private String tagLabels;
    /**
     * 字段在表中的位置
     */
    private Integer position;
    /**
     * 数据源的更新时间
     */
    private Long srcSysUpdateTime;
    /**
     * 采集开始时间
     */
    private Long collectStartTime;
    /**
     * type类型
     */
    private String typeCode;

    /**
     * 版本号
     */
    private Long version;
    private String belongGuid;

    /**
     * Null until assigned, not an empty list, so callers should check for null before iterating.
     */
    private List<ClassificationModel> classificationModels;
}
