/*
 * Holds the mutable state for one scope of a semantic expression walk: the column being resolved,
 * a lookup of biz strings by table guid, the visitor, and a growing set of source tables.
 */
package com.rallavex.bigmeta.biz.caliber.context;

import com.rallavex.bigmeta.biz.caliber.visitor.SemanticExpressionVisitor;
import com.rallavex.bigmeta.parse.ast.common.BaseColumn;
import lombok.Data;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

@Data
public class SemanticExpressionScopeContext {
    private BaseColumn baseColumn;
    private Map<String, String> bizMap;
    /**
     * A set, so source tables that are equal under Lombok's generated equals are kept once.
     */
    private Set<SemanticSourceTable> sourceTables = new HashSet<>();
    private SemanticExpressionVisitor visitor;
    private Integer columnPosition = -1;
    private boolean gatherIndirect = false;
    private boolean isRoot = false;

    /**
     * Returns null both when bizMap is unset and when the guid has no entry.
     */
    public String getBizStr(String tableGuid) {
        if (Objects.nonNull(bizMap)) {
            return bizMap.get(tableGuid);
        }
        return null;
    }

    public void addSourceTable(Set<SemanticSourceTable> sourceTables) {
        this.sourceTables.addAll(sourceTables);
    }

    public void addSourceTable(SemanticSourceTable sourceTable) {
        this.sourceTables.add(sourceTable);
    }

}
