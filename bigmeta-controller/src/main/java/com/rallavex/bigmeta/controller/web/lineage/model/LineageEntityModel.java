package com.rallavex.bigmeta.controller.web.lineage.model;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * An entity of a custom lineage graph: its guid, type code and properties. Fields are final; the
 * properties map starts empty and callers add entries through the getter.
 */
@Data
public class LineageEntityModel {
    /**
     * entity guid
     */
    private final String guid;

    /**
     * entity type code
     */
    private final String typeCode;

    /**
     * entity properties
     */
    private final Map<String, Object> properties;

    public LineageEntityModel(String guid, String typeCode) {
        this.guid = guid;
        this.typeCode = typeCode;
        this.properties = new HashMap<String, Object>();
    }
}
