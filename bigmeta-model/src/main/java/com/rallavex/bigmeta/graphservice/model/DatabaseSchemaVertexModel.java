package com.rallavex.bigmeta.graphservice.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 模式顶点模型: the structured fields of a database schema (bigmeta_entity_database_schema); its
 * belong guid is the database guid.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DatabaseSchemaVertexModel extends BaseVertexModel {

    private String name;

    private String displayName;

    private String description;

    private String databaseGuid;

    @Override
    public String getBelongGuid() {
        return databaseGuid;
    }

    @Override
    public void setBelongGuid(String belongGuid) {
        this.databaseGuid = belongGuid;
    }
}
