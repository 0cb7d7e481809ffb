package com.rallavex.bigmeta.controller.web.classification.request;

import com.rallavex.bigmeta.mining.classification.algorithm.AlgorithmType;

import lombok.Data;

/**
 * Algorithm of a classification: its type and the type-specific config text.
 */
@Data
public class AlgorithmRequest {

    private AlgorithmType type;

    private String config;
}
