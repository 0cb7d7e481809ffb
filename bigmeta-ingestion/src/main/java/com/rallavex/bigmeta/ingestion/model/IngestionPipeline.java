package com.rallavex.bigmeta.ingestion.model;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

import lombok.Data;

/**
 * One pipeline as deployed to Airflow (deploy_dag) and stored in bigmeta_ingestion_pipeline: its
 * name is the DAG id, workflowConfig the rendered workflow, airflowConfig the DAG's schedule.
 */
@Data
public class IngestionPipeline {
    private UUID id;
    private String name;
    private String description;
    private Long tenantId;
    private String pipelineType;
    private JSONObject workflowConfig;
    private AirflowConfig airflowConfig;
    private ServerConnection bigMetaServerConnection;
}
