/*
 * Holds one collection mapping's settings: metric code, data source, database and table GUIDs,
 * update type and frequency, time and business partitions, and a field-correspondence map. Lombok
 * supplies accessors, both constructors and a builder, so instances can be filled field by field
 * or in one chain.
 */
package com.rallavex.bigmeta.controller.web.source.vo;

import com.rallavex.bigmeta.controller.web.source.request.ServicePartition;
import com.rallavex.bigmeta.controller.web.source.request.TimePartition;
import com.rallavex.bigmeta.controller.web.source.request.UpdateTypeEnum;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.List;
import java.util.Map;

/**
 * The primitive nowCollect is false whenever the builder or no-args constructor leaves it unset,
 * and Lombok names its getter isNowCollect.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class MappingDetailsVO {

    private Long id;

    /**
     * 采集类型
     */
    private Integer type;

    /**
     * 指标编码
     */
    private String code;

    /**
     * 数据源类型
     */
    private String datasourceType;

    /**
     * 数据源id
     */
    private String datasourceGuid;

    /**
     * 数据库guid
     */
    private String databaseGuid;

    /**
     * 表guid
     */
    private String tableGuid;

    /**
     * 更新类型
     */
    private UpdateTypeEnum updateType;

    /**
     * 时间分区
     */
    private List<TimePartition> timePartitions;

    /**
     * 业务分区
     */
    private List<ServicePartition> servicePartitions;

    /**
     * 更新频率
     */
    private String updateFrequency;

    /**
     * 是否现在采集
     */
    private boolean nowCollect;
    /**
     * 字段对应关系
     */
    private Map<String,String> typeMapping;
}
