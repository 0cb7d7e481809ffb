/*
 * Maps a database-schema entity to bigmeta_entity_database_schema. Unlike its table, database and
 * column siblings it has no empty placeholder flag, and equals and hashCode leave out the
 * inherited fields.
 */
package com.rallavex.bigmeta.dao.dataobj.graphservice;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * @description: 模式 (DatabaseSchema) 实体的关系库存储
 */
@EqualsAndHashCode(callSuper = false)
@Data
@ToString
@TableName(value = "bigmeta_entity_database_schema", autoResultMap = true)
public class EntityDatabaseSchemaDO extends BaseRelationVertexDO {

    private String name;

    private String displayName;

    private String description;

    /**
     * 所属库guid
     */
    private String databaseGuid;
}
