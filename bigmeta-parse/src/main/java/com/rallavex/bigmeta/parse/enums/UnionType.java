/*
 * Distinguishes a union that keeps duplicate rows from one removing them.
 */
package com.rallavex.bigmeta.parse.enums;

public enum UnionType {
    UNION_ALL, UNION
}
