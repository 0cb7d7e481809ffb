/*
 * Holds the parsing state for each expression: the guid-to-text map, the scope visitor in use, an
 * indirect flag and the collected source tables.
 */
package com.rallavex.bigmeta.biz.caliber.context;

import com.rallavex.bigmeta.biz.caliber.visitor.SemanticExpressionScopeVisitor;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class SemanticExpressionContext {

    private Map<String, String> bizMap;

    private SemanticExpressionScopeVisitor visitor;

    private Set<SemanticSourceTable> sourceTables = new HashSet<>();

    private boolean isIndirect;

    /**
     * Returns null when bizMap is unset or lacks the guid.
     */
    public String getBizStr(String guid) {
        if (Objects.nonNull(bizMap)) {
            return bizMap.get(guid);
        }
        return null;
    }

    public void addSourceTable(Set<SemanticSourceTable> set) {
        sourceTables.addAll(set);
    }

    public void addSourceTable(SemanticSourceTable s) {
        sourceTables.add(s);
    }

}
