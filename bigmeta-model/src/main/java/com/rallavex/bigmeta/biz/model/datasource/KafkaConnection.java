/*
 * Kafka-specific connection settings added to the shared datasource connection fields.
 */
package com.rallavex.bigmeta.biz.model.datasource;

import java.util.Map;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class KafkaConnection extends DatasourceConnection {

    /**
     * Bean Validation rejects null, empty or whitespace-only values, but only when the object is
     * actually validated.
     */
    @NotBlank(message = "bootstrapServers cannot be blank")
    private String bootstrapServers;

    private Map<String, Object> connectionArguments;

}
