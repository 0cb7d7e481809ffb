package com.rallavex.bigmeta.atlas.repository;

import com.rallavex.bigmeta.atlas.model.AtlasRelationModel;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;

import java.util.Collection;
import java.util.Set;

/**
 * Table-level lineage queries over batches of table GUID strings. Most come in pairs. The Relation
 * variant returns the edges as an AtlasRelationModel, and its sibling returns only the reached
 * GUIDs as a Set. Direct and indirect diffusion are separate queries. traverseDirectTableRelation
 * takes the direction explicitly rather than fixing it. traverseColumnGuidRelation has no
 * set-returning counterpart.
 */
public interface TableAtlasRelationRepository {

    /**
     * 直接扩散一批表的关系
     *
     * @param tableGuidCollection
     * @return
     */
    AtlasRelationModel directDiffuseTableGuidRelation(Collection<String> tableGuidCollection);

    /**
     * 直接扩散穿透
     *
     * @param tableGuidCollection
     * @param directionEnum
     * @return
     */
    AtlasRelationModel traverseDirectTableRelation(Collection<String> tableGuidCollection, DirectionEnum directionEnum);

    /**
     * 直接扩散一批表guid
     *
     * @param tableGuidCollection
     * @return
     */
    Set<String> directDiffuseTableGuid(Collection<String> tableGuidCollection);


    /**
     * 间接扩散一批表关系
     *
     * @param tableGuidCollection
     * @return
     */
    AtlasRelationModel inDirectDiffuseTableGuidRelation(Collection<String> tableGuidCollection);

    /**
     * 间接扩散一批表
     *
     * @param tableGuidCollection
     * @return
     */
    Set<String> inDirectDiffuseTableGuid(Collection<String> tableGuidCollection);

    /**
     * 穿透获取这批表产出的任务和表的关系，递归一次
     *
     * @param tableGuidCollection
     * @return
     */
    AtlasRelationModel traverseTaskGuidByOutputTableRelation(Collection<String> tableGuidCollection);

    /**
     * 获取这批表产出的任务
     *
     * @param tableGuidCollection
     * @return
     */
    Set<String> traverseTaskGuidByOutputTable(Collection<String> tableGuidCollection);


    /**
     * 穿透获取这批表产出的sql和表的关系，递归一次
     *
     * @param tableGuidCollection
     * @return
     */
    AtlasRelationModel traverseOutputSqlGuidRelation(Collection<String> tableGuidCollection);

    /**
     * 获取这批表产出的sql
     *
     * @param tableGuidCollection
     * @return
     */
    Set<String> traverseOutputSqlGuid(Collection<String> tableGuidCollection);


    /**
     * 直接扩散一批表，找出依赖这些表的sql列表
     *
     * @param tableGuidCollection
     * @return
     */
    AtlasRelationModel traverseDirectSqlGuidRelation(Collection<String> tableGuidCollection);

    /**
     * 直接扩散一批表，找出依赖这些表的sql set
     *
     * @param tableGuidCollection
     * @return
     */
    Set<String> traverseDirectSqlGuid(Collection<String> tableGuidCollection);

    /**
     * 间接扩散一批表，穿透对应的sql列表
     *
     * @param tableGuidCollection
     * @return
     */
    AtlasRelationModel traverseIndirectSqlGuidRelation(Collection<String> tableGuidCollection);

    /**
     * 间接扩散一批表，穿透对应的sql set
     *
     * @param tableGuidCollection
     * @return
     */
    Set<String> traverseIndirectSqlGuid(Collection<String> tableGuidCollection);

    /**
     * 穿透获取一批表的全部字段
     *
     * @param tableGuidCollection
     * @return
     */
    AtlasRelationModel traverseColumnGuidRelation(Collection<String> tableGuidCollection);
}
