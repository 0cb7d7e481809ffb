package com.rallavex.bigmeta.dao.dataobj.ingestion;

import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * @Description: pipeline 执行实例记录
 */
@TableName(value = "bigmeta_pipeline_execution", autoResultMap = true)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class IngestionPipelineExecutionDO extends BaseDO implements Serializable {
    //pipeline类型
    private String pipelineType;

    //接入 pipeline 名字
    private String pipelineName;

    //开始运行时间
    private String startTime;

    //结束运行时间
    private String endTime;

    //dag run id
    private String dagRunId;

    //是否是外部触发
    private Boolean externalTrigger;

    //运行状态
    private String state;

    //备注
    private String remarks;
}
