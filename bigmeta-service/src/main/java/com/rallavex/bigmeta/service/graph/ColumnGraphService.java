package com.rallavex.bigmeta.service.graph;

import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;

import java.util.Collection;
import java.util.List;

/**
 * 字段级别图查询接口
 */
public interface ColumnGraphService {

    /**
     * 查询字段对应的相邻Process节点
     *
     * @param columnGuidCollection 待查询的字段Guid集合
     * @param directionEnum        查询处理，是输入还是输出
     * @return process guid list
     */
    List<String> traverseProcessGuidList(Collection<String> columnGuidCollection, DirectionEnum directionEnum);

    /**
     * 查询相邻Process边，边关联的Column是字段集合中的元素
     *
     * @param columnGuidCollection 待查询的字段Guid集合
     * @param directionEnum        查询处理，是输入还是输出
     * @return e guid list
     */
    List<Model.E<Object, String, String>> traverseProcessGuidEdgeList(Collection<String> columnGuidCollection, DirectionEnum directionEnum);

    /**
     * 查询相邻的跨processColumn节点
     *
     * @param columnGuidCollection 输入的字段
     * @param directionEnum        方向，输入还是输出
     * @return column guid list
     */
    List<String> traverseColumnCrossProcessList(Collection<String> columnGuidCollection, DirectionEnum directionEnum);

    /**
     * 查询字段所属的Table
     *
     * @param columnGuidCollection 字段guid
     * @return 表guid
     */
    List<String> traverseTableGuidList(Collection<String> columnGuidCollection);

    /**
     * traverseTableGuidEdgeList
     *
     * @param columnGuidCollection columnGuidCollection
     * @return edge
     */
    List<Model.E<Object, String, String>> traverseTableGuidEdgeList(Collection<String> columnGuidCollection);

    /**
     * 查询字段间接作用的Table（字段作用的 SQL 的输出）
     *
     * @param columnGuidCollection 待查询的字段guidCollection
     * @return table guid list
     */
    List<String> traverseIndirectTableGuidList(Collection<String> columnGuidCollection);

    /**
     * 查询作用的SQL
     *
     * @param columnGuidCollection columnGuidCollection
     * @return sql guid
     */
    List<String> traverseAffectSqlList(Collection<String> columnGuidCollection);

    /**
     * 查询作用的 SQL E
     *
     * @param columnGuidCollection columnGuidCollection
     * @return e
     */
    List<Model.E<Object, String, String>> traverseAffectSqlGuidEdgeList(Collection<String> columnGuidCollection);

    /**
     * 查询字段对应输入的Process
     *
     * @param columnGuidCollection columnGuidCollection
     * @return inputGuid
     */
    List<String> traverseInputProcessGuid(Collection<String> columnGuidCollection);

    /**
     * 查询字段对应输出的Process
     *
     * @param columnGuidCollection columnGuidCollection
     * @return output Guid
     */
    List<String> traverseOutputProcessGuid(java.util.Collection<String> columnGuidCollection);

}
