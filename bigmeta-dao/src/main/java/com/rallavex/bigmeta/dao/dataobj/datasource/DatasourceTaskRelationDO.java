package com.rallavex.bigmeta.dao.dataobj.datasource;

import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 数据源和任务关联表
 */
@Data
@Accessors(chain = true)
@TableName(value = "bigmeta_datasource_task_relation", autoResultMap = true)
public class DatasourceTaskRelationDO extends BaseDO {

    /**
     * 数据源 ID
     */
    private Long datasourceId;
    /**
     * 任务 ID
     */
    private Long taskId;

    /**
     * 是否是 Schema
     */
    private Boolean isSchema;

}
