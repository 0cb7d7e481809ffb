/*
 * Collects the result of one lineage-processing step: vertices, relation vertices and edges to
 * delete, edges to update keyed by a string, the set of table guids already handled, and a map
 * from table guid to its edges to update. Every field starts as an empty collection, so callers
 * can add to it without null checks. merge folds another result into this one, but only the
 * relation-vertex deletions, edge deletions and edge updates.
 */
package com.rallavex.bigmeta.service.dto;

import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseEdgeDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseRelationVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseVertexDO;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;
import org.apache.commons.collections4.MapUtils;

/**
 * 血缘处理的返回信息
 */
@Data
public class VertexLineageProcessDTO {

    /**
     * 需要删除掉的点
     */
    List<BaseVertexDO> deleteVertexList = Lists.newArrayList();

    /**
     * 需要删除掉的中间点
     */
    List<BaseRelationVertexDO> deleteRelationVertexList = Lists.newArrayList();

    /**
     * 需要删除掉的边
     */
    List<BaseEdgeDO> deleteEdgeList = Lists.newArrayList();

    /**
     * 需要更新掉的边Map
     */
    Map<String, BaseEdgeDO> updateEdgeMap = Maps.newHashMap();

    /**
     * 已处理表的点guid Set
     */
    private Set<String> processedTableGuidSet = Sets.newHashSet();

    /**
     * 表guid对应需要更新的边列表的Map
     */
    private Map<String, List<BaseEdgeDO>> tableGuidUpdateList = Maps.newHashMap();

    /**
     * 合并另一个处理结果（不合并deleteVertexList）
     */
    public void merge(VertexLineageProcessDTO vertexLineageProcessDTO) {
        // A null argument leaves this object unchanged.
        if (vertexLineageProcessDTO == null) {
            return;
        }
        // addAll appends without de-duplication, so an edge deleted in both results appears twice.
        // It also needs the other object's lists to be non-null, which holds unless a setter
        // replaced them with null.
        deleteRelationVertexList.addAll(vertexLineageProcessDTO.getDeleteRelationVertexList());
        deleteEdgeList.addAll(vertexLineageProcessDTO.getDeleteEdgeList());
        // The isNotEmpty check also skips a null map. On a key present in both maps, the other
        // result's edge replaces this one's.
        if (MapUtils.isNotEmpty(vertexLineageProcessDTO.getUpdateEdgeMap())) {
            updateEdgeMap.putAll(vertexLineageProcessDTO.getUpdateEdgeMap());
        }
    }

}
