/*
 * Edge between two vertex guids with rank, JSON properties and type code; Lombok generates the
 * accessors.
 */
package com.rallavex.bigmeta.graphservice.model;

import com.fasterxml.jackson.databind.node.ObjectNode;
import lombok.Data;

@Data
public class BaseEdgeModel {

    private String srcGuid;

    private String dstGuid;

    private Long rank;

    private ObjectNode json;
    private String typeCode;

}
