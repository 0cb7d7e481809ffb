/*
 * Gives each table guid a per-thread alias such as T1 or T2, using a counter kept in a
 * thread-local map. A new guid takes the next integer, and a repeated guid gets its first index
 * back. The map is created lazily or by init(); remove() discards it, so the next lookup on that
 * thread counts from 1 again.
 */
package com.rallavex.bigmeta.biz.caliber.context;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SemanticThreadLocal {

    private static ThreadLocal<Map<String, Object>> SEMANTIC_THREAD_LOCAL = new ThreadLocal<>();

    private static final String ALIAS_INDEX_KEY = "alisIndexKey";

    private static final String ALIAS_DEFAULT_PREFIX = "T";

    /**
     * For example, the first guid seen on a fresh thread gets index 1 and alias "T1".
     */
    public static String getTableAlias(String tableGuid) {
        Integer tableIndex = getTableIndex(tableGuid);
        return ALIAS_DEFAULT_PREFIX + tableIndex;
    }

    public static Integer getTableIndex(String tableGuid) {
        Map<String, Object> map = SEMANTIC_THREAD_LOCAL.get();
        if (Objects.isNull(map)) {
            init();
            map = SEMANTIC_THREAD_LOCAL.get();
        }
        Object indexObj = map.get(tableGuid);
        Integer tableIndex = null;
        // On first sighting, the current counter value becomes this guid's index and the counter
        // advances; a counter of 3 gives index 3 and leaves 4.
        if (Objects.isNull(indexObj)) {
            Integer index = (Integer) map.get(ALIAS_INDEX_KEY);
            tableIndex = index;
            map.put(tableGuid, index);
            map.put(ALIAS_INDEX_KEY, index + 1);
        }else {
            tableIndex = (Integer) indexObj;
        }
        return tableIndex;
    }


    /**
     * Replaces any existing map, so calling it mid-run restarts numbering and forgets earlier
     * guids.
     */
    public static void init() {
        Map<String, Object> map = new HashMap<>();
        map.put(ALIAS_INDEX_KEY, 1);
        SEMANTIC_THREAD_LOCAL.set(map);
    }

    public static void remove() {
        SEMANTIC_THREAD_LOCAL.remove();
    }


}
