package com.rallavex.bigmeta.graphservice.model;

import com.fasterxml.jackson.databind.node.ArrayNode;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 表顶点模型: the structured fields of a table (bigmeta_entity_table) and its collected columns;
 * its belong guid is the database schema guid.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TableVertexModel extends BaseVertexModel {

    private String name;

    private String displayName;

    private String description;

    private String type;

    private String databaseGuid;

    private String databaseSchemaGuid;

    private Boolean isDropped;

    /** 字段列表 */
    private ArrayNode columns;

    @Override
    public String getBelongGuid() {
        return databaseSchemaGuid;
    }

    @Override
    public void setBelongGuid(String belongGuid) {
        this.databaseSchemaGuid = belongGuid;
    }
}
