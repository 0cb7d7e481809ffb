/*
 * Names the kinds of ingestion, covering schema, data sample, lineage, real-time schema of a given
 * data source, and custom MetaLake schema. Each constant carries a string equal to its own name.
 */
package com.rallavex.bigmeta.ingestion;

public enum IngestionType {
    /**
     * Schema采集
     */
    SCHEMA("SCHEMA"),
    /**
     * 数据样本采集
     */
    SAMPLE("SAMPLE"),
    /**
     * 血缘采集
     */
    LINEAGE("LINEAGE"),
    /**
     * 实时采集的指定数据源的schema
     */
    REAL_SCHEMA("REAL_SCHEMA"),
    /**
     * 自定义MetaLake schema
     */
    CUSTOM_SCHEMA("CUSTOM_SCHEMA");

    private String value;

    IngestionType(String value) {
        this.value = value;
    }

}
