package com.rallavex.bigmeta.service.graph;

import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Lookups that start from process vertices. They find the columns linked to a process in either
 * direction, as guids or as edges. They also find the task and SQL a process belongs to. Empty
 * input gives an empty result.
 */
public interface ProcessGraphService {

    /**
     * Process - column 遍历 通过方向指定 查找相邻列的 GUID
     *
     * @param processGuidCollection : Process Guid 集合
     * @param direction : 图谱中的遍历方向
     * @return : column GUID 列表
     */
    List<String> traverseColumnGuidList(Collection<String> processGuidCollection, DirectionEnum direction);

    /**
     * Process - column 遍历 通过方向指定 查找相邻列的 GUID 和关系
     *
     * @param processGuidCollection : Process Guid 集合
     * @param direction : 图谱中的遍历方向
     * @return : Process - column 边列表
     */
    List<Model.E<Object, String, String>> traverseColumnGuidEdgeList(Collection<String> processGuidCollection, DirectionEnum direction);

    /**
     * 通过关系指定，查找输入列
     *
     * @param processGuids Process GUID 集合
     * @return 输入列集合
     */
    List<String> traverseInputColumnGuid(Collection<String> processGuids);

    /**
     * 通过关系指定，查找输出列
     *
     * @param processGuids Process GUID 集合
     * @return 输出列集合
     */
    List<String> traverseOutputColumnGuid(Collection<String> processGuids);

    /**
     * Process 查 从属 Task
     *
     * @param processGuids : ProcessGuids
     * @return : Map<processGuid, taskGuid>
     */
    Map<String, String> querySubordinatedTaskGuid(Collection<String> processGuids);

    /**
     * Process 查 从属 SQL
     *
     * @param processGuids : ProcessGuids
     * @return : Map<processGuid, sqlGuid>
     */
    Map<String, String> querySubordinatedSqlGuid(Collection<String> processGuids);

}
