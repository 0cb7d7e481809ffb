/*
 * Builds a new HashMap with the same keys and each value passed through the converter; a null or
 * empty input gives an immutable empty map instead.
 */
package com.rallavex.bigmeta.atlas.convert;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.collections4.MapUtils;

public class MapConvert<K, V1, V2> {

  public Map<K, V2> convert(Map<K, V1> map, Function<V1, V2> convertOpt) {
    if (MapUtils.isEmpty(map)) {
      return Collections.emptyMap();
    }
    Map<K ,V2> result = Maps.newHashMap();
    for (K key : map.keySet()) {
      result.put(key, convertOpt.apply(map.get(key)));
    }
    return result;
  }
}
