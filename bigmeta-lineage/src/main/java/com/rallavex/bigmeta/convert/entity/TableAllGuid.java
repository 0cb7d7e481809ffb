/*
 * Holds the GUIDs and names of a table with its database and schema, built through the Lombok
 * builder since the all-args constructor is package-private.
 */
package com.rallavex.bigmeta.convert.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Data
public class TableAllGuid {
    private String originGuid;
    private String tableGuid;
    private String tableName;
    private String dbGuid;
    private String dbSchemaGuid;
    private String dbName;
    private String dbSchemaName;
}
