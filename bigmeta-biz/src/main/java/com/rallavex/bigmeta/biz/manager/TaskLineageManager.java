package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.atlas.dto.TaskAtlasDTO;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.biz.manager.dto.SqlInTaskDTO;
import com.rallavex.bigmeta.biz.manager.lineage.model.EntityRelation;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 任务血缘图
 */
public interface TaskLineageManager {

    /**
     * 获取表任务累计任务下游任务图
     *
     * @param tenantId
     * @param tableGuidList
     */
    Map<String, TaskAtlasDTO> detailAll(Long tenantId, Collection<String> tableGuidList);

    /**
     * 查询任务结果表图
     *
     * @param tableGuid
     * @return
     */
    EntityRelation traverseTable(String tableGuid);

    /**
     * 查询列在任务中的直接关系
     *
     * @param columnGuid
     * @param direction
     * @return
     */
    EntityRelation traverseColumnInTask(String columnGuid, String taskGuid, DirectionEnum direction, int Dep);

    /**
     * 查询表关系中某个任务的直接SQL语句
     *
     * @param tableGuid
     * @param direction
     * @param taskGuid
     * @return
     */
    List<SqlInTaskDTO> queryTableSqlContentInTask(String tableGuid, String taskGuid, DirectionEnum direction);

    /**
     * 字段在某个任务中的直接SQL语句
     *
     * @param columnGuid
     * @param direction
     * @param taskGuid
     * @return
     */
    List<SqlInTaskDTO> queryColumnSqlContentInTask(String columnGuid, String taskGuid, DirectionEnum direction);

}
