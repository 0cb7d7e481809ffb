/*
 * Holds a tenant id, a pipeline name and a channel number.
 */
package com.rallavex.bigmeta.service.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class IngestionChannelDTO {

    private Long tenantId;

    private String pipelineName;

    private Integer channel;

}
