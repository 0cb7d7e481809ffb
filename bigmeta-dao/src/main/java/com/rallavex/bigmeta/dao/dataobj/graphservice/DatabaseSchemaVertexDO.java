package com.rallavex.bigmeta.dao.dataobj.graphservice;

import lombok.Data;

/**
 * Database schema vertex of the graph store: the schema attributes stored on the vertex (graph property
 * names in underscore case); its other attributes travel in the inherited props map.
 */
@Data
public class DatabaseSchemaVertexDO extends BaseVertexDO {

    private String name;

    private String displayName;

    private String description;

    private String databaseGuid;

    public DatabaseSchemaVertexDO() {
    }
}
