package com.rallavex.bigmeta.mining.classification.algorithm.rest;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Request body posted to the REST algorithm service: the algorithm code and one map per value.
 */
@Data
public class RestAlgoInput {
    private String algorithmCode;
    private List<Map<String, Object>> params;
}
