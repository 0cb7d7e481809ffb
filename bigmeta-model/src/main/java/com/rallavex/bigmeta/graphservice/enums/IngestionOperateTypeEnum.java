/*
 * Create, update or delete operation kinds for ingestion.
 */
package com.rallavex.bigmeta.graphservice.enums;

public enum IngestionOperateTypeEnum {

    CREATE,
    UPDATE,
    DELETE
}
