/*
 * Maps one row of bigmeta_relation_graph_check, recording a type code, a DML kind, affected ids in
 * one string, a start time and a status. metaType is stored as JSON through JacksonTypeHandler.
 * autoResultMap must stay true so that the handler is also applied when rows are read back.
 * Equality ignores BaseDO fields.
 */
package com.rallavex.bigmeta.dao.dataobj.graphservice;

import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.rallavex.bigmeta.dao.dataobj.metalake.MetaTypeDO;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.time.LocalDateTime;

/**
 * 画像关联关系图库，字段监听DO
 */
@EqualsAndHashCode(callSuper = false)
@Data
@ToString
@TableName(value = "bigmeta_relation_graph_check", autoResultMap = true)
public class RelationGraphCheckDO extends BaseDO {

    /**
     * A fixed serial version keeps the serialized form stable across recompiles.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 类型编码
     */
    private String typeCode;

    /**
     * 元类型
     */
    @TableField(typeHandler = JacksonTypeHandler.class)
    private MetaTypeDO metaType;

    /**
     * check开始时间
     */
    private LocalDateTime checkStartTime;
    /**
     * CRUD类型
     */
    private String operateDml;

    /**
     * 所有受影响的ids
     */
    private String affectedIds;
    /**
     * check状态
     */
    private Integer status;
}
