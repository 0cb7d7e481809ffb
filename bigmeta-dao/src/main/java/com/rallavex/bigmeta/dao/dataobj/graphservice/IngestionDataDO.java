package com.rallavex.bigmeta.dao.dataobj.graphservice;

import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.FastjsonTypeHandler;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * @description: 待入库的接入消息. Rows of one pipeline (taskName) and channel are consumed in id
 * order; status is an IngestionDataStatusEnum name.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@ToString
@TableName(value = "bigmeta_ingestion_data", autoResultMap = true)
public class IngestionDataDO extends BaseDO {

    /**
     * 接入pipeline名称
     */
    private String taskName;

    /**
     * 通道号
     */
    private Integer channel;

    /**
     * 消息类型
     */
    private String msgType;

    /**
     * 任务实例id
     */
    private String instanceId;

    /**
     * 消息体
     */
    @TableField(typeHandler = FastjsonTypeHandler.class)
    private JSONObject msg;

    /**
     * 处理状态
     */
    private String status;
}
