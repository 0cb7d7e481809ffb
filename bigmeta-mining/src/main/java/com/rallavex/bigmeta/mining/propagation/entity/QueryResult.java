/*
 * Pairs a boolean isEmpty with a root VertexNode. Lombok @Data generates isEmpty() and setEmpty()
 * for the flag.
 */
package com.rallavex.bigmeta.mining.propagation.entity;

import lombok.Data;

@Data
public class QueryResult {
    private boolean isEmpty;
    private VertexNode rootNode;
}
