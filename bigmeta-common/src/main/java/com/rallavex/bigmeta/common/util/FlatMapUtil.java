package com.rallavex.bigmeta.common.util;

import java.util.AbstractMap.SimpleEntry;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * Flattens a nested JSON map into one level keyed by path, so two documents can be compared key by
 * key. Every key starts with "/" and nests with "/": {"a": {"b": 1}, "c": [5]} gives "/a/b" = 1 and
 * "/c/0" = 5. An empty nested map or list leaves no key.
 */
public class FlatMapUtil {

    private FlatMapUtil() {
    }

    public static Map<String, Object> flatten(Map<String, Object> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        map.entrySet().stream().flatMap(FlatMapUtil::flatten)
            .forEach(entry -> result.put("/" + entry.getKey(), entry.getValue()));
        return result;
    }

    private static Stream<Map.Entry<String, Object>> flatten(Map.Entry<String, Object> entry) {
        Object value = entry.getValue();
        if (value instanceof Map<?, ?>) {
            Map<?, ?> nested = (Map<?, ?>) value;
            return nested.entrySet().stream()
                .map(e -> new SimpleEntry<String, Object>(entry.getKey() + "/" + e.getKey(), e.getValue()))
                .flatMap(FlatMapUtil::flatten);
        }
        if (value instanceof List<?>) {
            List<?> list = (List<?>) value;
            return IntStream.range(0, list.size())
                .mapToObj(i -> new SimpleEntry<String, Object>(entry.getKey() + "/" + i, list.get(i)))
                .flatMap(FlatMapUtil::flatten);
        }
        return Stream.of(entry);
    }
}
