/*
 * Lombok response mapping each guid to a Long version; the map starts as an empty HashMap, not
 * null.
 */
package com.rallavex.bigmeta.service.res;

import com.google.common.collect.Maps;
import lombok.Data;

import java.util.Map;

@Data
public class MetaSavingResponse {
    private Map<String, Long> guidVersion = Maps.newHashMap();

}
