/*
 * Holds every input that WorkflowConfigRender.generate reads to fill its template. Lombok
 * generates getters, setters, equals, hashCode, toString and a builder for these fields.
 */
package com.rallavex.bigmeta.ingestion.apis;

import com.rallavex.bigmeta.ingestion.model.ProcessorConfig;
import com.rallavex.bigmeta.ingestion.model.SinkConnectionConfig;
import com.rallavex.bigmeta.ingestion.model.SinkMqConfig;

import java.util.Map;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;

@Data
@Builder
@ToString
public class WorkflowRenderParams {

    /**
     * 服务类型
     */
    private String type;
    /**
     * 服务名称
     */
    private String serviceName;

    /**
     * 服务连接配置
     */
    private Map<String, Object> serviceConnectionConfig;

    /**
     * 服务源配置
     */
    private Map<String, Object> sourceConfig;

    /**
     * 处理器开关
     */
    private ProcessorConfig processorConfig;

    /**
     * 后端配置
     */
    private SinkConnectionConfig sinkConnectionConfig;
    /**
     * Supplies the broker list, topic names and connection arguments given to the template.
     */
    private SinkMqConfig sinkMqConfig;
    /**
     * Rendered as the bigMetaServerHostPort template attribute.
     */
    private String serviceHostPort;
    /**
     * This map and the next two are serialized to JSON, and a blank result is replaced by "{}".
     */
    private Map<String, Object> lineageParams;
    private Map<String, Object> lineageJvmArgs;
    private Map<String, Object> resultConfig;
    /**
     * Handed to the template unchanged, unlike the map fields.
     */
    private String lineageProcessParams;
    /**
     * Serialized to JSON without an empty-object fallback.
     */
    private Map<String, Object> redisConfig;
}
