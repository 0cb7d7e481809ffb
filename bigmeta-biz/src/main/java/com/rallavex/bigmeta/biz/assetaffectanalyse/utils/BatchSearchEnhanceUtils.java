/*
 * Splits a collection of string keys into fixed-size shards and calls a caller-supplied lookup
 * once per shard with the tenant id. Every returned map is merged into one HashMap, and on a
 * duplicate key a later shard's entry replaces an earlier one. The two methods slice in the same
 * way and differ only in the value type of the merged map.
 */
package com.rallavex.bigmeta.biz.assetaffectanalyse.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;

public class BatchSearchEnhanceUtils {


    public static Map<String, Set<String>> shardExecuteToSet(Long tenantId, Collection<String> collection, BiFunction<Long, Collection<String>, Map<String, Set<String>>> biFunction, int shardSize) {
        // A zero size falls back to 10 so the division on the next line cannot fail.
        shardSize = shardSize == 0 ? 10 : shardSize;
        int shardNum = collection.size() / shardSize;
        Map<String, Set<String>> result = new HashMap<>();
        // The loop runs shardNum + 1 times to cover a partial last shard: 25 keys with size 10
        // give shardNum 2 and the slices [0,10), [10,20) and [20,25).
        for (int currentShardIndex = 0; currentShardIndex <= shardNum; currentShardIndex++) {
            int beginIndex = currentShardIndex * shardSize;
            int endIndex = (currentShardIndex + 1) * shardSize;
            beginIndex = Math.min(beginIndex, collection.size());
            endIndex = Math.min(endIndex, collection.size());
            List<String> shardCollection = collection.stream().collect(Collectors.toList()).subList(beginIndex, endIndex);
            // An empty slice ends the loop early. Empty input gives the slice [0,0) and never
            // calls the lookup, and with 20 keys and size 10 the third slice [20,20) is empty.
            if (CollectionUtils.isEmpty(shardCollection)) {
                return result;
            }
            result.putAll(biFunction.apply(tenantId, shardCollection));
        }
        return result;
    }


    public static <T> Map<String, T> shardExecuteToObject(Long tenantId, Collection<String> collection, BiFunction<Long, Collection<String>, Map<String, T>> biFunction, int shardSize) {
        // Slices the same way as shardExecuteToSet.
        shardSize = shardSize == 0 ? 10 : shardSize;
        int shardNum = collection.size() / shardSize;
        Map<String, T> result = new HashMap<>();
        for (int currentShardIndex = 0; currentShardIndex <= shardNum; currentShardIndex++) {
            int beginIndex = currentShardIndex * shardSize;
            int endIndex = (currentShardIndex + 1) * shardSize;
            beginIndex = Math.min(beginIndex, collection.size());
            endIndex = Math.min(endIndex, collection.size());
            List<String> shardCollection = collection.stream().collect(Collectors.toList()).subList(beginIndex, endIndex);
            if (CollectionUtils.isEmpty(shardCollection)) {
                return result;
            }
            result.putAll(biFunction.apply(tenantId, shardCollection));
        }
        return result;
    }
}
