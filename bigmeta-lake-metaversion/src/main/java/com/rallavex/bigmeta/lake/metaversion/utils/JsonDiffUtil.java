/*
 * Compares two JSON documents and reports the flattened keys found only in the target, only in the
 * source, or in both with different values. Each text is parsed, optionally has its arrays sorted
 * in place, then is flattened into a map that Guava's map difference compares.
 */
package com.rallavex.bigmeta.lake.metaversion.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.common.util.FlatMapUtil;
import com.rallavex.bigmeta.metalake.model.MetaVersionDiffModel;
import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class JsonDiffUtil {

    public static MetaVersionDiffModel diff(String source, String target, boolean ignoreArraySort) {

        // Null or blank input becomes an empty string, so both sides take the same parse path.
        if (StringUtils.isBlank(source)) {
            source = "";
        }

        if (StringUtils.isBlank(target)) {
            target = "";
        }

        JSONObject sourceJson = JSON.parseObject(source);
        JSONObject targetJson = JSON.parseObject(target);

        // Sorting runs before flattening, so both sides are flattened from the same element order.
        if (ignoreArraySort) {
            sortJsonArray(sourceJson);
            sortJsonArray(targetJson);
        }

        // MapUtils.isEmpty covers both a null parse result and an empty object, giving an empty
        // map without calling flatten.
        Map<String, Object> sourceMap = MapUtils.isEmpty(sourceJson) ? Maps.newHashMap() : FlatMapUtil.flatten(sourceJson);
        Map<String, Object> targetMap = MapUtils.isEmpty(targetJson) ? Maps.newHashMap() : FlatMapUtil.flatten(targetJson);

        // Values are compared with equals, so a key with equal values on both sides appears in
        // none of the three results.
        MapDifference<String, Object> difference = Maps.difference(sourceMap, targetMap);
        Map<String, MapDifference.ValueDifference<Object>> differ = difference.entriesDiffering();
        Map<String, MetaVersionDiffModel.Differ> differMap = Maps.newHashMap();

        for (Map.Entry<String, MapDifference.ValueDifference<Object>> entry : differ.entrySet()) {
            MetaVersionDiffModel.Differ differValue = new MetaVersionDiffModel.Differ();
            differValue.setSourceValue(entry.getValue().leftValue());
            differValue.setTargetValue(entry.getValue().rightValue());
            differMap.put(entry.getKey(), differValue);
        }

        // Argument order matters: target-only entries go first, source-only entries second, then
        // the differing values.
        return new MetaVersionDiffModel(difference.entriesOnlyOnRight(),
                difference.entriesOnlyOnLeft(), differMap);
    }

    // Recursively sorts every array by the string form of its elements so element order is ignored
    private static void sortJsonArray(Object json) {
        if (json instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) json;
            for (String key : jsonObject.keySet()) {
                Object value = jsonObject.get(key);
                if (value instanceof JSONObject || value instanceof JSONArray) {
                    sortJsonArray(value);
                }
            }
        } else if (json instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) json;
            for (Object value : jsonArray) {
                if (value instanceof JSONObject || value instanceof JSONArray) {
                    sortJsonArray(value);
                }
            }
            // Children are sorted first, so their string forms are already normalised. Comparing
            // by toString orders numbers as text, so [2, 10, 1] becomes [1, 10, 2], and null
            // elements go first.
            jsonArray.sort(Comparator.nullsFirst(Comparator.comparing(Object::toString)));
        }
    }
}
