/*
 * Maps one row of bigmeta_datasource through MyBatis-Plus. Lombok supplies a builder plus no-arg
 * and all-args constructors, and equals and hashCode also cover BaseDO's fields. autoResultMap on
 * the table is what lets the three FastjsonTypeHandler fields be rebuilt from their JSON columns
 * on select.
 */
package com.rallavex.bigmeta.dao.dataobj.datasource;

import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.FastjsonTypeHandler;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.Map;

/**
 * 数据源 row. connectionArgs, integrationConfig and integrationSchedule are stored as JSON.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@TableName(value = "bigmeta_datasource", autoResultMap = true)
public class DatasourceDO extends BaseDO {
    private String guid;
    private String code;
    private String name;
    /**
     * 数据源类型
     */
    private String type;
    private String description;
    private String owner;
    private String pipelineName;
    /**
     * Kept whole in one JSON column as a map of arbitrary values; nothing here checks which keys
     * are present.
     */
    @TableField(typeHandler = FastjsonTypeHandler.class)
    private Map<String, Object> connectionArgs;
    /**
     * Without autoResultMap on the table, this field and integrationSchedule would not be
     * converted back from JSON when a row is read.
     */
    @TableField(typeHandler = FastjsonTypeHandler.class)
    private IntegrationConfigDO integrationConfig;
    @TableField(typeHandler = FastjsonTypeHandler.class)
    private IntegrationScheduleDO integrationSchedule;
    /**
     * 是否已有元数据(schema)采集任务
     */
    private Boolean schemaTask;
}
