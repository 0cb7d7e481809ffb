/*
 * Two directions, DOWN and UP, with DOWN first in ordinal order.
 */
package com.rallavex.bigmeta.controller.web.classification.request.config;

public enum Direction {
    DOWN,
    UP,
}
