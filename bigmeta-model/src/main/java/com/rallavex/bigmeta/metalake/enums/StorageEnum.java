/*
 * Lists storage choices: none, relational, graph, or all of them.
 */
package com.rallavex.bigmeta.metalake.enums;

public enum StorageEnum {

    NONE , RELATIONAL, GRAPH ,ALL
}
