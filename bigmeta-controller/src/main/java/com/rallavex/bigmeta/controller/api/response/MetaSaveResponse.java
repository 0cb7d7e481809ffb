package com.rallavex.bigmeta.controller.api.response;

import java.util.Map;

import lombok.Data;

/**
 * Versions of the entities saved by /meta/saveMeta, by guid.
 */
@Data
public class MetaSaveResponse {

    private Map<String, Long> guidVersion;
}
