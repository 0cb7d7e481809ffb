package com.rallavex.bigmeta.ingestion.apis;

import com.rallavex.bigmeta.ingestion.model.ProcessorConfig;

import java.util.Map;

import lombok.Builder;
import lombok.Data;

/**
 *
 * 向ingestion服务提交meta ingestion request
 */
@Data
@Builder
public class DatasourceIngestionTO {

    /**
     * 租户id
     */
    private Long tenantId;

    /**
     * 接入任务名称
     */
    private String pipelineName;

    /**
     * 数据源类型
     */
    private String sourceServiceType;

    /**
     * 数据源名称
     */
    private String serviceName;

    /**
     * 任务调度周期
     */
    private String scheduleInterval;

    /**
     * 任务初始生效时间
     */
    private String startDate;

    /**
     * 连接信息
     */
    private Map<String, Object> serviceConnectionConfig;

    /**
     * source配置信息
     */
    private Map<String, Object> sourceConfig;

    /**
     * processor配置信息，参见{@link ProcessorConfig}
     */
    private ProcessorConfig processorConfig;

    /**
     * lineage-proxy公共参数
     */
    private Map<String, Object> lineageParams;

    /**
     * lineage-proxy jvm参数
     */
    private Map<String, Object> lineageJvmArgs;

    /**
     * result参数
     */
    private Map<String, Object> resultConfig;
}
