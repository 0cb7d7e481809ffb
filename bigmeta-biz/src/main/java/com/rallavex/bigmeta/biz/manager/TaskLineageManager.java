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
     * @param taskGuidCollection
     */
    Map<String, TaskAtlasDTO> detailAll(Long tenantId, Collection<String> taskGuidCollection);

    /**
     * 查询任务结果表图
     *
     * @param taskGuid
     * @return
     */
    EntityRelation traverseTable(String taskGuid);

    /**
     * 查询列在任务中的直接关系
     *
     * @param columnGuid
     * @param direction
     * @return
     */
    EntityRelation traverseColumnInTask(String taskGuid, String columnGuid, DirectionEnum direction, int level);

    /**
     * 查询表关系中某个任务的直接SQL语句
     *
     * @param taskGuid
     * @param startTableGuid
     * @param direction
     * @return
     */
    List<SqlInTaskDTO> queryTableSqlContentInTask(String taskGuid, String startTableGuid, DirectionEnum direction);

    /**
     * 字段在某个任务中的直接SQL语句
     *
     * @param taskGuid
     * @param startColumnGuid
     * @param direction
     * @return
     */
    List<SqlInTaskDTO> queryColumnSqlContentInTask(String taskGuid, String startColumnGuid, DirectionEnum direction);

}
