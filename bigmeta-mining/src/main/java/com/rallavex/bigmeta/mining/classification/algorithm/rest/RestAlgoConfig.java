package com.rallavex.bigmeta.mining.classification.algorithm.rest;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Config of a REST algorithm: the algorithm code sent to the service and the URL posted to.
 */
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class RestAlgoConfig {
    private String code;
    private String path;
}
