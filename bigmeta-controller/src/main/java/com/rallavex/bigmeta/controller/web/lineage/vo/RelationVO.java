/*
 * Describes one lineage edge from the src to the dst node, with its edge type and relation type.
 */
package com.rallavex.bigmeta.controller.web.lineage.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class RelationVO {
    private String src;
    private String dst;

    private String edgeType;
    private String relationType;
}
