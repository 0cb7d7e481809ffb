package com.rallavex.bigmeta.dao.dataobj.graphservice;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.databind.node.ArrayNode;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * @description: 表 (Table) 实体的关系库存储
 */
@EqualsAndHashCode(callSuper = false)
@Data
@ToString
@TableName(value = "bigmeta_entity_table", autoResultMap = true)
public class EntityTableDO extends BaseRelationVertexDO {

    private String name;

    private String displayName;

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
     * 是否已被删除(drop)
     */
    private Boolean isDropped;

    /**
     * The table's columns as JSON objects, filled while saving or reading; the columns themselves
     * are stored in bigmeta_entity_column.
     */
    @TableField(exist = false)
    private ArrayNode columns;

    /**
     * Marks a cache placeholder for a guid that has no row; never stored.
     */
    @TableField(exist = false)
    private boolean empty;
}
