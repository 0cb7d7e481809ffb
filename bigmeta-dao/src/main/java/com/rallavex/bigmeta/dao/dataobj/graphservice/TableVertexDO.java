package com.rallavex.bigmeta.dao.dataobj.graphservice;

import lombok.Data;

/**
 * Table vertex of the graph store: the table attributes stored on the vertex (graph property names in
 * underscore case); its other attributes travel in the inherited props map.
 */
@Data
public class TableVertexDO extends BaseVertexDO {

    private String name;

    private String displayName;

    private String description;

    private String type;

    private String databaseGuid;

    private String databaseSchemaGuid;

    private Boolean isDropped;

    public TableVertexDO() {
    }
}
