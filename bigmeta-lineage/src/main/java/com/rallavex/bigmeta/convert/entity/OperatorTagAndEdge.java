/*
 * Bundles operator tags, virtual-column tags and trace edges, copying each given list into a new
 * HashSet so duplicates under the elements' equals and hashCode collapse and list order is
 * dropped.
 */
package com.rallavex.bigmeta.convert.entity;

import com.rallavex.bigmeta.convert.entity.edge.BaseEdge;
import com.rallavex.bigmeta.convert.entity.tag.BaseTag;
import lombok.Data;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Deprecated
@Data
public class OperatorTagAndEdge {
    private Set<BaseTag> operatorTags;
    private Set<BaseTag> virtualColumnTags;
    private Set<BaseEdge> traceEdges;

    /**
     * Each argument is copied, so later changes to the lists do not reach these sets; a null list
     * throws NullPointerException.
     */
    public OperatorTagAndEdge(List<BaseTag> operatorTags,
                              List<BaseTag> virtualColumnTags,
                              List<BaseEdge> traceEdges) {
        this.operatorTags = new HashSet<>(operatorTags);
        this.virtualColumnTags = new HashSet<>(virtualColumnTags);
        this.traceEdges = new HashSet<>(traceEdges);
    }
}
