/*
 * DML operation kinds, with NONE added beyond create, update and delete.
 */
package com.rallavex.bigmeta.graphservice.enums;

public enum OperateDmlEnum {
    CREATE,
    UPDATE,
    DELETE,
    NONE
}
