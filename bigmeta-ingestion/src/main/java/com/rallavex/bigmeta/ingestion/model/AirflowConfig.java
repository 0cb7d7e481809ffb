package com.rallavex.bigmeta.ingestion.model;

import lombok.Data;

/**
 * Airflow scheduling settings of one pipeline's DAG; a null scheduleInterval means the DAG only
 * runs when triggered.
 */
@Data
public class AirflowConfig {
    private int retries;
    private int retryDelay;
    private int maxActiveRuns;
    private int workflowTimeout;
    private String scheduleInterval;
    private String startDate;
    private int priorityWeight;
}
