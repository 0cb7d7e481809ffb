/*
 * Data ingestion error codes in group 06, from BIGMETA_06_0001 to 0012, for datasource lookup and
 * validation, scheduling, metadata queries, connections and task deployment.
 */
package com.rallavex.bigmeta.common.exception;

public enum IngestionErrorCode implements BigMetaErrorCode {
    // 06 数据接入
    SCHEMA_AND_SAMPLE_CANT_TRUE_MEANWHILE("BIGMETA_06_0001"),
    AIRFLOW_AUTHENTICATE_FAILED("BIGMETA_06_0002"),
    CAN_NOT_FOUND_DATASOURCE("BIGMETA_06_0003"),
    DATASOURCE_TYPE_IS_INVALID("BIGMETA_06_0004"),
    DATASOURCE_ALREADY_EXISTED("BIGMETA_06_0005"),
    AIRFLOW_RETURN_FAILED("BIGMETA_06_0006"),
    CRON_EXPRESSION_WRONG("BIGMETA_06_0007"),
    SCHEMA_TASK_EXIST("BIGMETA_06_0008"),
    FAILED_TO_QUERY_METADATA("BIGMETA_06_0009"),
    TASK_DELETE_FAIL("BIGMETA_06_0010"),
    FAILED_CONNECT_DATASOURCE("BIGMETA_06_0011"),
    TASK_DEPLOYED_FAILED("BIGMETA_06_0012"),
    ;

    /**
     * Codes run in sequence within group 06; a new constant takes the next free number so each
     * message lookup key stays distinct.
     */
    private final String code;

    @Override
    public String getCode() {
        return code;
    }

    IngestionErrorCode(String code) {
        this.code = code;
    }
}
