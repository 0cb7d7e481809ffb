/*
 * Lombok bean holding one lineage query setup; queryDepth defaults to 1.
 */
package com.rallavex.bigmeta.mining.propagation.config;

import lombok.Data;

@Data
public class LineageConfig {
    private String typeCode;
    private String edgeTypeCode;
    private int queryDepth = 1;
    private String defaultDirection;
}
