/*
 * Message-broker sink settings created through a Lombok builder and left mutable by the generated
 * setters; equality compares all eight fields.
 */
package com.rallavex.bigmeta.ingestion.model;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder
@EqualsAndHashCode
public class SinkMqConfig {
    private String brokers;
    private String schemaTopic;
    private String sampleTopic;
    private String dataStatusTopic;
    private String schemaFilterTopic;
    private String customSchema;
    private String resultTopic;
    private String connectionArguments;
}
