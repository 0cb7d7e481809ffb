package com.rallavex.bigmeta.atlas.repository;

import com.rallavex.bigmeta.atlas.model.AtlasRelationModel;

import java.util.Collection;
import java.util.Set;

/**
 * Relations reachable from a batch of SQL GUIDs. Most lookups come in pairs. The Relation variant
 * returns the edges as an AtlasRelationModel. The Collection variant returns only the reached
 * GUIDs as a Set, without edges. In the implementation, null or empty input yields an empty
 * result.
 */
public interface SqlAtlasRelationRepository {

    /**
     * 获取sql对应的输出表列表
     *
     * @param sqlGuidCollection SQL GUID Collection
     * @return 关系结果
     */
    AtlasRelationModel traverseOutputTableRelation(Collection<String> sqlGuidCollection);

    /**
     * 获取sql对应的输出表GUID集合
     *
     * @param sqlGuidCollection SQL GUID Collection
     * @return 关系结果
     */
    Set<String> traverseOutputTableCollection(Collection<String> sqlGuidCollection);

    /**
     * 获取sql对应的直接输入表列表
     *
     * @param sqlGuidCollection SQL GUID Collection
     * @return 关系结果
     */
    AtlasRelationModel traverseDirectInputTableRelation(Collection<String> sqlGuidCollection);

    /**
     * 获取sql对应的直接输入表GUID集合
     *
     * @param sqlGuidCollection SQL GUID Collection
     * @return 关系结果
     */
    Set<String> traverseDirectInputTableCollection(Collection<String> sqlGuidCollection);

    /**
     * 获取sql对应的间接输入表列表
     *
     * @param sqlGuidCollection SQL GUID Collection
     * @return 关系结果
     */
    AtlasRelationModel traverseIndirectInputTableRelation(Collection<String> sqlGuidCollection);

    /**
     * 获取sql对应的间接输入表GUID集合
     *
     * @param sqlGuidCollection SQL GUID Collection
     * @return 关系结果
     */
    Set<String> traverseIndirectInputTableCollection(Collection<String> sqlGuidCollection);

    /**
     * 获取sql影响的字段
     *
     * @param sqlGuidCollection SQL GUID Collection
     * @return 关系结果
     */
    AtlasRelationModel traverseAffectColumnRelation(Collection<String> sqlGuidCollection);

    /**
     * 获取sql对应的任务
     *
     * @param sqlGuidCollection SQL GUID Collection
     * @return 关系结果
     */
    AtlasRelationModel traverseTaskRelation(Collection<String> sqlGuidCollection);
}
