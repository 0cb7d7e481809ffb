package com.rallavex.bigmeta.service.graph;

import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;

import java.util.Collection;
import java.util.List;

/**
 * Lookups that start from table vertices. Each returns guids or edges as the signature shows.
 */
public interface TableGraphService {
    /**
     * 根据表guid，获取所有关联的任务
     *
     * @param tableGuid 表guid
     * @return 任务guid集合
     */
    List<String> traverseTableTaskList(String tableGuid);

    /**
     * 根据表guid集合，获取所有关联的任务
     *
     * @param tableGuidCollection 表guid集合
     * @return 任务guid集合
     */
    List<String> traverseTableTaskList(Collection<String> tableGuidCollection);

    /**
     * 根据表guid集合，获取直接关系的所有表，并指定方向
     *
     * @param tableGuidCollection 表guid集合
     * @return 表guid集合
     */
    List<String> traverseTableDirectList(Collection<String> tableGuidCollection, DirectionEnum direction);

    /**
     * Edge form of traverseTableDirectList, taking the same direction argument.
     */
    List<Model.E<Object, String, String>> traverseTableDirectEdgeList(Collection<String> tableGuidCollection, DirectionEnum direction);

    /**
     * Like traverseTableDirectList, but over indirect relationships.
     */
    List<String> traverseTableIndirectList(Collection<String> tableGuidCollection, DirectionEnum direction);

    /**
     * 根据表guid获取所有字段级间接依赖
     *
     * @param tableGuid 表guid
     * @return 列guid集合
     */
    List<String> traverseColumnIndirectList(String tableGuid);

    /**
     * Table-to-column edges, taking many table guids.
     */
    List<Model.E<Object, String, String>> traverseColumnGuidEdgeList(Collection<String> tableGuidCollection);

    /**
     * 根据表guid遍历所有的sql
     *
     * @param tableGuid 表guid
     * @return sql guid集合
     */
    List<String> traverseOutputSql(String tableGuid);

    List<String> traverseOutputSqlGuidList(Collection<String> tableGuidCollection);

    List<Model.E<Object, String, String>> traverseOutputSqlGuidEdgeList(Collection<String> tableGuidCollection);

    /**
     * SQL guid list reached from table guids over direct relationships; the edge form follows.
     */
    List<String> traverseSqlDirectList(Collection<String> tableGuidCollection);

    List<Model.E<Object, String, String>> traverseSqlDirectEdgeList(Collection<String> tableGuidCollection);

    /**
     * SQL guid list reached from table guids over indirect relationships; the edge form follows.
     */
    List<String> traverseSqlIndirectList(Collection<String> tableGuidCollection);

    List<Model.E<Object, String, String>> traverseSqlIndirectEdgeList(Collection<String> tableGuidCollection);
}
