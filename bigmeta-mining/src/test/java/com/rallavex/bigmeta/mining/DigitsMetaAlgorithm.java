package com.rallavex.bigmeta.mining;

import com.rallavex.bigmeta.facade.spi.AlgorithmResult;
import com.rallavex.bigmeta.facade.spi.MetaAlgorithm;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A user jar algorithm for the tests: a value belongs to the classification when it is a mobile
 * number (11 digits starting with 1).
 */
public class DigitsMetaAlgorithm implements MetaAlgorithm {

    @Override
    public void init() {
    }

    @Override
    public List<AlgorithmResult> execute(List<Map<String, Object>> params) {
        return params.stream().map(param -> new AlgorithmResult(String.valueOf(param.get("value")).matches("1\\d{10}"), param))
                .collect(Collectors.toList());
    }
}
