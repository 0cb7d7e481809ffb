package com.rallavex.bigmeta.dao.dataobj.graphservice;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * @description: 库 (Database) 实体的关系库存储
 */
@EqualsAndHashCode(callSuper = false)
@Data
@ToString
@TableName(value = "bigmeta_entity_database", autoResultMap = true)
public class EntityDatabaseDO extends BaseRelationVertexDO {

    private String name;

    private String displayName;

    private String description;

    /**
     * 数据源类型
     */
    private String datasourceType;

    /**
     * 所属数据源guid
     */
    private String datasourceGuid;

    /**
     * Marks a cache placeholder for a guid that has no row; never stored.
     */
    @TableField(exist = false)
    private boolean empty;
}
