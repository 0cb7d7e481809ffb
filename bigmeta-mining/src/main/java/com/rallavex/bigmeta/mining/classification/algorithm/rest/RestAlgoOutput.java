package com.rallavex.bigmeta.mining.classification.algorithm.rest;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Response of the REST algorithm service: one map per posted param, each holding a Boolean under
 * "RESULT" and the param under "params".
 */
@Data
public class RestAlgoOutput {
    private List<Map<String, Object>> results;
}
