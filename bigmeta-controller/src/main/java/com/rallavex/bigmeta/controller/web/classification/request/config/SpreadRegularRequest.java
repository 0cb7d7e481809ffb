package com.rallavex.bigmeta.controller.web.classification.request.config;

import lombok.Data;

/**
 * Spread (propagation) config: direction, depth and the comma-separated caliber functions to follow.
 */
@Data
public class SpreadRegularRequest {

    private String function;

    private Direction direction;

    private Integer depth;
}
