package com.rallavex.bigmeta.ingestion.model;

import java.util.Map;

import lombok.Data;
import lombok.Builder;

/**
 * Re-sample request sent on scanSampleDataHandle-out-0: its uuid, the tenant, and content holding
 * "columnGuid" and "columnVersion".
 */
@Data
@Builder
public class SampleDataMessage {
    private String uuid;
    private Long tenantId;
    private Map<String, Object> content;
}
