/*
 * Maps a row of table bigmeta_ingestion_pipeline through MyBatis-Plus, with autoResultMap set so
 * the ingestionPipeline JSON column is also read back through FastjsonTypeHandler into a
 * JSONObject. Lombok generates accessors, a builder and both constructors, and the shared columns
 * come from BaseDO.
 */
package com.rallavex.bigmeta.dao.dataobj.ingestion;

import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.FastjsonTypeHandler;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * @Description: 数据接入pipeline配置表
 */

@TableName(value = "bigmeta_ingestion_pipeline", autoResultMap = true)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class IngestionPipelineDO extends BaseDO implements Serializable {
    //数据源类型
    private String datasourceType;

    //数据源名称
    private String datasourceName;

    //接入pipeline名称
    private String pipelineName;

    //接入pipeline配置
    @TableField(typeHandler = FastjsonTypeHandler.class)
    private JSONObject ingestionPipeline;

    /**
     * Nullable Integer, so a builder that never sets it leaves null, not zero.
     */
    private Integer status;

    /**
     * Plain string column with no type handler, unlike ingestionPipeline.
     */
    private String ingestionType;
}
