package com.rallavex.bigmeta.mining.model;

import java.util.Map;

import lombok.Data;

/**
 * A sampling message as ingestion sends it: its uuid, the tenant, and content holding "columnGuid"
 * and "columnVersion".
 */
@Data
public class SampleDataMessageModel {

    private String uuid;

    private Long tenantId;

    private Map<String, Object> content;
}
