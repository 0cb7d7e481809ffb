/*
 * Request body naming a column guid, tenant id and version for immediate ingestion, each
 * constrained against missing values.
 */
package com.rallavex.bigmeta.controller.api.request;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class ImmediateIngestionRequest {
    /**
     * NotEmpty rejects null and "" but still accepts a whitespace-only guid.
     */
    @NotEmpty(message = "guid of the column can't be empty")
    private String columnGuid;

    @NotNull(message = "tenantId can't be empty")
    private Long tenantId;

    @NotNull(message = "version can't be empty")
    private Long version;
}
