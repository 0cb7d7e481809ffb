package com.rallavex.bigmeta.dao.dataobj.graphservice;

import lombok.Data;

/**
 * Column vertex of the graph store: the column attributes stored on the vertex (graph property names in
 * underscore case, e.g. table_guid); its other attributes travel in the inherited props map.
 */
@Data
public class ColumnVertexDO extends BaseVertexDO {

    private String name;

    private String displayName;

    private String description;

    private String dataType;

    private Integer dataLength;

    private Integer precision;

    private Integer scale;

    private Integer position;

    private Boolean isPartition;

    private String tableGuid;

    public ColumnVertexDO() {
    }
}
