/*
 * Multimap from a key to a set of values that also tracks every value across all keys; duplicate
 * values collapse.
 */
package com.rallavex.bigmeta.biz.manager.lineage.model;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

public class RelationMap {

    private final Set<String> values;

    private final Map<String, Set<String>> map;

    public RelationMap() {
        this.values = Sets.newHashSet();
        this.map = Maps.newHashMap();
    }

    public void put(String key, String value) {
        Set<String> data = map.computeIfAbsent(key, k -> Sets.newHashSet());
        data.add(value);
        values.add(value);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    /**
     * Returns the live set, not a copy; after put("a","x") and put("b","x") it holds just x.
     */
    public Set<String> mergeValues() {
        return values;
    }

    /**
     * Null for a key that was never put.
     */
    public Set<String> get(String key) {
        return map.get(key);
    }

    public Set<String> keySet() {
        return map.keySet();
    }
}
