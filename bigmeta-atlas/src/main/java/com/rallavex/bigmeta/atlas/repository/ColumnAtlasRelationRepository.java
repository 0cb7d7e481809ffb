/*
 * Declares column-level lineage queries that each take a batch of column GUID strings and return
 * an AtlasRelationModel: a single forward spread, a traversal to processes in a caller-given
 * DirectionEnum, and a traversal to affected SQL.
 */
package com.rallavex.bigmeta.atlas.repository;

import com.rallavex.bigmeta.atlas.model.AtlasRelationModel;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;

import java.util.Collection;

public interface ColumnAtlasRelationRepository {

    /**
     * 列级扩散，正向扩散一次
     *
     * @param columnGuidCollection
     * @return
     */
    AtlasRelationModel directDiffuseColumnGuid(Collection<String> columnGuidCollection);

    /**
     * 解析关系穿透
     *
     * @param columnGuidCollection
     * @param directionEnum
     * @return
     */
    AtlasRelationModel traverseProcessRelation(Collection<String> columnGuidCollection, DirectionEnum directionEnum);

    /**
     * 影响关系穿透
     *
     * @param columnGuidCollection
     * @return
     */
    AtlasRelationModel traverseAffectSqlRelation(Collection<String> columnGuidCollection);
}
