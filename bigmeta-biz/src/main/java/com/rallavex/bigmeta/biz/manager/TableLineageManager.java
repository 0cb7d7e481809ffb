package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.biz.manager.dto.ColumnAndInfluenceProcessDTO;
import com.rallavex.bigmeta.biz.manager.lineage.model.EntityRelation;

import java.util.List;

/**
 * 表血缘管理
 */
public interface TableLineageManager {

    /**
     * 查询表间接关系
     *
     * @param tableGuid
     * @param direction
     * @return
     */
    EntityRelation traverseTableIndirect(String tableGuid, DirectionEnum direction);

    /**
     * 查询表直接依赖关系
     *
     * @param tableGuid
     * @param direction
     * @return
     */
    EntityRelation traverseTableDirect(String tableGuid, DirectionEnum direction, int level);


    /**
     * 获取任务范围内表的直接关联关系
     *
     * @param tableGuid
     * @param direction
     * @return
     */
    EntityRelation traverseTableDirectInTaskRange(String taskGuid, String tableGuid, DirectionEnum direction);

    /**
     * 获取任务范围内表的间接关联关系
     *
     * @param tableGuid
     * @param direction
     * @return
     */
    EntityRelation traverseTableIndirectInTaskRange(String taskGuid, String tableGuid, DirectionEnum direction);



    /**
     * 查询表影响的处理过程和列
     *
     * @param tenantId
     * @param tableGuid
     * @return
     */
    List<ColumnAndInfluenceProcessDTO> queryColumnAndInfluences(Long tenantId, String tableGuid);
}
