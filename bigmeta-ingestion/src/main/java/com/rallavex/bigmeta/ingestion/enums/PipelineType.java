package com.rallavex.bigmeta.ingestion.enums;

/**
 * Kind of pipeline deployed to Airflow, sent as pipelineType.
 */
public enum PipelineType {
    /**
     * 元数据采集
     */
    INGESTION("ingestion");

    private final String value;

    PipelineType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
