package com.rallavex.bigmeta.ingestion.model;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.IngestionErrorCode;
import com.rallavex.bigmeta.ingestion.IngestionType;

import lombok.Builder;
import lombok.Data;

/**
 * 处理器开关: which processors a pipeline runs (schema, sample, lineage, real-time schema, custom
 * schema, result set). Schema and sample are never on together.
 */
@Data
@Builder
public class ProcessorConfig {
    private boolean schema;
    private boolean sample;
    private boolean lineage;
    private boolean realCustom;
    private boolean customSchema;
    private boolean result;

    public void checkSchemaAndSampleCantTrueMeanWhile() {
        if (schema && sample) {
            throw new BigMetaException(IngestionErrorCode.SCHEMA_AND_SAMPLE_CANT_TRUE_MEANWHILE);
        }
    }

    /**
     * The pipeline's ingestion type by priority sample > lineage > real schema > custom schema >
     * schema, as an IngestionType name.
     */
    public String getIngestionType() {
        if (sample) {
            return IngestionType.SAMPLE.name();
        }
        if (lineage) {
            return IngestionType.LINEAGE.name();
        }
        if (realCustom) {
            return IngestionType.REAL_SCHEMA.name();
        }
        if (customSchema) {
            return IngestionType.CUSTOM_SCHEMA.name();
        }
        return IngestionType.SCHEMA.name();
    }
}
