/*
 * Node of a vertex graph that links a BaseVertex and its guid to sets of parent and child nodes.
 * It keeps separate depth values and leaf flags for the up and down directions, and Lombok
 * supplies its accessors and a no-arg constructor.
 */
package com.rallavex.bigmeta.mining.propagation.entity;

import com.rallavex.bigmeta.mining.model.BaseVertex;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Set;

@Data
@NoArgsConstructor
public class VertexNode implements Serializable {
    private String guid;
    private BaseVertex vertex;
    private Set<VertexNode> parent;
    private Set<VertexNode> children;
    // 上溯与下溯方向的深度
    private int upDepth;
    private int downDepth;

    private boolean isUpLeafNode;
    private boolean isDownLeafNode;

    public VertexNode(String guid) {
        this.guid = guid;
    }

    /**
     * Takes the guid from the vertex, so a null vertex throws NullPointerException. The parent and
     * children sets stay null until set.
     */
    public VertexNode(BaseVertex vertex, int upDepth, int downDepth) {
        this.guid = vertex.getGuid();
        this.vertex = vertex;
        this.upDepth = upDepth;
        this.downDepth = downDepth;
    }
}
