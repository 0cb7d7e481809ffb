package com.rallavex.bigmeta.controller.web.source.request;

import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 创建采集数据源请求
 **/
@Data
public class CreateSourceRequest {

    /**
     * 类型编码
     */
    @NotEmpty(message = "type code is null")
    private String code;
    /**
     * 类型
     */
    @NotNull(message = "type is null")
    private Integer type;
    /**
     * 数据源guid
     */
    @NotEmpty(message = "dataSourceGuid is null")
    private String dataSourceGuid;
    /**
     * 数据库guid
     */
    @NotEmpty(message = "databaseGuid is null")
    private String databaseGuid;
    /**
     * 表guid
     */
    @NotEmpty(message = "tableGuid is null")
    private String tableGuid;
    /**
     * 更新类型
     */
    @NotNull(message = "updateType is null")
    private UpdateTypeEnum updateType;
    /**
     * 时间分区集合
     */
    private List<TimePartition> timePartitions;
    /**
     * 业务分区集合
     */
    private List<ServicePartition> servicePartitions;
    /**
     * 字段类型映射
     */
    private Map<String, String> typeMapping;

    /**
     * 采集频率
     */
    private String collectFrequency;

    /**
     * 是否立即采集
     */
    private Boolean nowCollect;
}
