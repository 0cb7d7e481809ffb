/*
 * Holds one lineage relation from a source guid to a destination guid with a relation type code,
 * plus a property map that starts empty.
 */
package com.rallavex.bigmeta.controller.web.lineage.model;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class LineageRelationModel {

    /**
     * source guid
     */
    private final String srcGuid;

    /**
     * destination guid
     */
    private final String dstGuid;

    /**
     * relation type code
     */
    private final String typeCode;

    /**
     * relation properties
     */
    private final Map<String, Object> properties;

    public LineageRelationModel(String srcGuid, String dstGuid, String typeCode) {
        this.srcGuid = srcGuid;
        this.dstGuid = dstGuid;
        this.typeCode = typeCode;
        // Since the fields are final, Lombok's @Data generates getters only, so properties are
        // added through the map that getProperties returns.
        this.properties = new HashMap<String, Object>();
    }
}
