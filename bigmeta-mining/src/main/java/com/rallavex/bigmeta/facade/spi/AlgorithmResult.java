package com.rallavex.bigmeta.facade.spi;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Result of a MetaAlgorithm for one param: whether the value belongs to the classification.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AlgorithmResult {
    private Boolean result;
    private Map<String, Object> param;
}
