/*
 * Groups a pipeline's result settings: the record count as text, time and service partition lists,
 * a string-to-string type mapping, and collection details.
 */
package com.rallavex.bigmeta.biz.model.task;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ResultConfig {
    private String recordCnt;

    private List<PartitionConfig> timePartitions;

    private List<PartitionConfig> servicePartitions;

    private Map<String, String> typeMapping;

    private String typeCode;

    private Integer erType;

    private String collectFrequency;

    private String taskCreationTime;
}
