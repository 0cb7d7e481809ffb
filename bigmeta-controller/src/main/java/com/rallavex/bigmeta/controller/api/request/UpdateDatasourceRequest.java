/*
 * Input for updating a datasource by guid, with Bean Validation constraints on every field except
 * description.
 */
package com.rallavex.bigmeta.controller.api.request;

import java.util.Map;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class UpdateDatasourceRequest {
    @NotEmpty(message = "guid not be empty")
    private String guid;
    @NotEmpty(message = "pipelineName not be empty")
    private String pipelineName;
    /**
     * Optional, since it has no constraint, so null is allowed.
     */
    private String description;
    @NotNull(message = "connectionArgs not null")
    private Map<String, Object> connectionArgs;
    @NotNull(message = "integrationSchedule not null")
    private CreateDatasourceRequest.Schedule integrationSchedule;
    @NotNull(message = "integrationConfig not null")
    private CreateDatasourceRequest.IntegrationConfig integrationConfig;

    /**
     * 租户id
     */
    @NotNull(message = "tenantId not null")
    private Long tenantId;
}
