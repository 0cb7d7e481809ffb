/*
 * Declares the lookups that start at SQL vertices: their output tables, direct and indirect input
 * tables, affected columns and owning tasks. Most come in a single-guid or collection form, and
 * each result is either guids or edges.
 */
package com.rallavex.bigmeta.service.graph;

import com.rallavex.aleph.core.mapper.Model;

import java.util.Collection;
import java.util.List;

public interface SqlGraphService {

    /**
     * 根据sql guid获取该sql的输出表
     */
    String traverseOutputTableGuid(String sqlGuid);

    /**
     * 根据sqlGuidALL获取sql关联的输出表
     * @param sqlGuidCollection sql guid集合
     * @return 表guid集合
     */
    List<String> traverseOutputTableGuid(Collection<String> sqlGuidCollection);

    /**
     * 根据sqlGuid ALL获取sql关联的输出表的边
     * @param sqlGuidCollection sql guid集合
     * @return 边集合
     */
    List<Model.E<Object, String, String>> traverseOutputTableGuidEdgeList(Collection<String> sqlGuidCollection);

    /**
     * 获取sql直接的的表，右=>左方向的链路
     */
    List<String> traverseDirectTableGuid(String sqlGuid);

    /**
     * Single-guid form of the indirect input-table lookup; the implementation answers a blank guid
     * with an empty list.
     */
    List<String> traverseIndirectTableGuid(String sqlGuid);

    List<String> traverseDirectTableGuid(Collection<String> sqlGuidCollection);

    List<Model.E<Object, String, String>> traverseDirectTableGuidEdgeList(Collection<String> sqlGuidCollection);

    List<String> traverseIndirectTableGuid(Collection<String> sqlGuidCollection);

    List<Model.E<Object, String, String>> traverseIndirectTableGuidEdgeList(Collection<String> sqlGuidCollection);

    /**
     * Implemented over incoming column_affect_sql edges, the same edge type as
     * traverseAffectColumnEdgeList, which returns the edges instead.
     */
    List<String> traverseEffectColumnGuidList(Collection<String> sqlGuidCollection);

    List<Model.E<Object, String, String>> traverseSqlTaskGuidEdgeList(Collection<String> sqlGuidCollection);

    List<Model.E<Object, String, String>> traverseAffectColumnEdgeList(Collection<String> sqlGuidCollection);
}
