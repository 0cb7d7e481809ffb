package com.rallavex.bigmeta.dao.dataobj.graphservice;

import lombok.Data;

/**
 * Database vertex of the graph store: the database attributes stored on the vertex (graph property
 * names in underscore case); its other attributes travel in the inherited props map.
 */
@Data
public class DatabaseVertexDO extends BaseVertexDO {

    private String name;

    private String displayName;

    private String description;

    private String datasourceType;

    private String datasourceGuid;

    public DatabaseVertexDO() {
    }
}
