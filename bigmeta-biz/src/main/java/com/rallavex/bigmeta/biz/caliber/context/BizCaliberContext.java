/*
 * Holds mutable state for the semantic parsing of one column. It keeps a guid-to-text map read
 * through getBizStr and collects direct and indirect SemanticSourceTable entries in separate sets.
 * Lombok generates the accessors.
 */
package com.rallavex.bigmeta.biz.caliber.context;

import com.rallavex.bigmeta.parse.ast.common.BaseColumn;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.Data;
import lombok.ToString;

/**
 * 语义解析相关的上下文
 */
@Data
@ToString
public class BizCaliberContext {

    private BaseColumn baseColumn;


    private Map<String, String> bizMap;

    private Set<SemanticSourceTable> sourceTables = new HashSet<>();

    private Set<SemanticSourceTable> indirectSourceTables = new HashSet<>();

    private boolean gatherIndirect = false;

    private boolean isRoot = false;

    /**
     * Returns null both when no map has been set and when the guid is absent.
     */
    public String getBizStr(String guid) {
        if (Objects.nonNull(bizMap)) {
            return bizMap.get(guid);
        }
        return null;
    }

    /**
     * Only accumulates; duplicates follow the element's equals.
     */
    public void addIndirectSourceTable(Set<SemanticSourceTable> set) {
        indirectSourceTables.addAll(set);
    }

    public void addSourceTable(Set<SemanticSourceTable> set) {
        sourceTables.addAll(set);
    }

    public void addSourceTable(SemanticSourceTable s) {
        sourceTables.add(s);
    }
}
