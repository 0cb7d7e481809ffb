package com.rallavex.bigmeta.atlas.model;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Relations read from graph edges: each source guid with the set of guids it points to, plus the
 * edge properties kept per destination guid. Targets can be cut out or replaced by what they in
 * turn point to, which is how two hops (table -> sql -> table) become one.
 */
public class AtlasRelationModel {

    private final Map<String, Set<String>> relations = new LinkedHashMap<>();

    private final Map<String, Map<String, Object>> dstProps = new LinkedHashMap<>();

    public void addRelation(String src, String dst) {
        relations.computeIfAbsent(src, k -> new LinkedHashSet<>()).add(dst);
    }

    /**
     * Later props for the same destination are merged over earlier ones.
     */
    public void addDstProps(String dst, Map<String, Object> props) {
        dstProps.computeIfAbsent(dst, k -> new LinkedHashMap<>()).putAll(props);
    }

    /**
     * Never null: a destination without props gives an empty map.
     */
    public Map<String, Object> getProps(String dst) {
        return dstProps.getOrDefault(dst, Collections.emptyMap());
    }

    public boolean isEmpty() {
        return relations.isEmpty();
    }

    public Map<String, Set<String>> relations() {
        return relations;
    }

    /**
     * The targets of one source; empty when it has none.
     */
    public Set<String> getTargetGuids(String src) {
        return relations.getOrDefault(src, Collections.emptySet());
    }

    /**
     * A new, mutable set of every target of every source.
     */
    public Set<String> allTargetGuids() {
        Set<String> result = new LinkedHashSet<>();
        relations.values().forEach(result::addAll);
        return result;
    }

    /**
     * Removes the given targets from every source; a source left with no target is dropped.
     */
    public void deleteTarget(Collection<String> targetGuids) {
        if (targetGuids == null || targetGuids.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, Set<String>>> iterator = relations.entrySet().iterator();
        while (iterator.hasNext()) {
            Set<String> targets = iterator.next().getValue();
            targets.removeAll(targetGuids);
            if (targets.isEmpty()) {
                iterator.remove();
            }
        }
    }

    /**
     * Each of the given targets is replaced, under every source that points to it, by the targets
     * it has in replacement; one with no entry there is just removed.
     */
    public void replaceTarget(Collection<String> targetGuids, Map<String, Set<String>> replacement) {
        if (targetGuids == null || targetGuids.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, Set<String>>> iterator = relations.entrySet().iterator();
        while (iterator.hasNext()) {
            Set<String> targets = iterator.next().getValue();
            Set<String> added = new LinkedHashSet<>();
            Iterator<String> targetIterator = targets.iterator();
            while (targetIterator.hasNext()) {
                String target = targetIterator.next();
                if (!targetGuids.contains(target)) {
                    continue;
                }
                targetIterator.remove();
                if (replacement != null && replacement.get(target) != null) {
                    added.addAll(replacement.get(target));
                }
            }
            targets.addAll(added);
            if (targets.isEmpty()) {
                iterator.remove();
            }
        }
    }

    @Override
    public String toString() {
        return "AtlasRelationModel(relations=" + relations + ")";
    }
}
