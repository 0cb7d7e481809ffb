package com.rallavex.bigmeta.controller.api.request;

import java.util.Map;

import lombok.Data;

/**
 * A node of an ingestion DAG run: instance, node type, status, its config and the channel reported finished.
 */
@Data
public class TaskInstanceDagNodeRequest {

    private String instanceId;

    private String nodeType;

    private String status;

    private Map<String, Object> config;

    private String curChannelNum;
}
