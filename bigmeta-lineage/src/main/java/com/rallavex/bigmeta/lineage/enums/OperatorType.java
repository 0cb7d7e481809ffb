/*
 * Lists operator kinds, from select and where clauses through grouping, join and union.
 */
package com.rallavex.bigmeta.lineage.enums;

public enum OperatorType {
    SELECT,
    WHERE,
    HAVING,
    GROUP,
    JOIN,
    UNION;
}
