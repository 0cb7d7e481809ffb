/*
 * Names the join kinds, including lateral view, as constants.
 */
package com.rallavex.bigmeta.lineage.enums;

public enum JoinType {
    LEFT,
    RIGHT,
    FULL,
    CROSS,
    LATERAL_VIEW;
}
