package com.rallavex.bigmeta.parse.enums;

/**
 * according to the JoinType decisions result table role for join
 */
public enum JoinLocationRole {
    /**
     * the table at this location is a master side of the join.
     */
    JOIN_MASTER,

    /**
     * the table at this location is a slave side of the join.
     */
    JOIN_SLAVE
}
