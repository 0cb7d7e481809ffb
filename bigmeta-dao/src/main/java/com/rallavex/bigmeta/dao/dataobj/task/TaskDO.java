/*
 * Maps one bigmeta_task row through MyBatis-Plus, with three nested objects stored as JSON text.
 */
package com.rallavex.bigmeta.dao.dataobj.task;

import com.rallavex.bigmeta.biz.model.task.ScheduleConfig;
import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.FastjsonTypeHandler;
import lombok.Data;

import java.util.Map;

/**
 * autoResultMap makes the Fastjson type handlers apply when rows are read, not only when they are
 * written.
 */
@Data
@TableName(value = "bigmeta_task", autoResultMap = true)
public class TaskDO extends BaseDO {
    private String taskName;
    @TableField(typeHandler = FastjsonTypeHandler.class)
    private ScheduleConfig integrationSchedule;
    @TableField(typeHandler = FastjsonTypeHandler.class)
    private PipelineConfigDO integrationConfig;
    @TableField(typeHandler = FastjsonTypeHandler.class)
    private Map<String, Object> initTask;
}
