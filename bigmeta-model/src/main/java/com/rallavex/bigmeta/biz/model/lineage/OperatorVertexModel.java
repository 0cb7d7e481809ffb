package com.rallavex.bigmeta.biz.model.lineage;

import java.util.LinkedHashMap;

import lombok.Data;

/**
 * A lineage vertex as the graph returns it: guid, type code and its json attributes.
 */
@Data
public class OperatorVertexModel {

    private String guid;

    private String typeCode;

    private LinkedHashMap<String, Object> json;
}
