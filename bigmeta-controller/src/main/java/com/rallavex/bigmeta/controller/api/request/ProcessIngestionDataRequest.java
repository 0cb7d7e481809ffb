package com.rallavex.bigmeta.controller.api.request;

import java.util.List;

import lombok.Data;

/**
 * Ids of the ingestion data rows to process again.
 */
@Data
public class ProcessIngestionDataRequest {

    private List<Long> idList;
}
