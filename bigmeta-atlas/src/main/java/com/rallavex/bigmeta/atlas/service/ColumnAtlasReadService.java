/*
 * Declares column-level lineage lookups. Each method is scoped by a tenant id and takes column
 * GUIDs. Traversals return maps from a GUID to a set of related GUIDs, steered by DirectionEnum
 * where one is given. The other methods return details keyed by GUID or answer a single-column
 * question.
 */
package com.rallavex.bigmeta.atlas.service;

import com.rallavex.bigmeta.atlas.dto.AtlasScopesDTO;
import com.rallavex.bigmeta.atlas.dto.ColumnAtlasDTO;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface ColumnAtlasReadService {

    /**
     * Differs from traverseDirectColumnRelationPierceTemp only by name, and the signatures match,
     * so callers choose between the two by the behaviour each implementation gives.
     */
    public Map<String, Set<String>> traverseDirectColumnRelation(Long tenantId, Collection<String> columnGuidCollection,
                                                                 DirectionEnum direction);

    /**
     * 列级全链路遍历(方向)
     *      入参下游列, 方向向上
     *          返回上游列 -> 下游列的一度关系
     *      入参上游列
     *          返回下游列
     * @param tenantId
     * @param guidCollection
     * @param direction
     * @return
     *      <columnGuid, Set<columnGuid>>
     */
     Map<String, Set<String>> traverseDirectColumnRelationPierceTemp(Long tenantId, Collection<String> guidCollection, DirectionEnum direction);

     /**
      * The task variants add a taskGuid string between the GUID batch and the direction, narrowing
      * the traversal to that one task.
      */
     Map<String, Set<String>> traverseDirectColumnRelationInTask(Long tenantId, Collection<String> guidCollection, String taskGuid,
                                                                        DirectionEnum direction);

     Map<String, Set<String>> traverseIndirectColumnRelationInTask(Long tenantId, Collection<String> columnGuidCollection,
                                                                   String taskGuid, DirectionEnum direction);
     Map<String, Set<String>> traverseProcessRelation(Long tenantId, Collection<String> columnGuidCollection,
                                                             DirectionEnum direction);

     Map<String, Set<String>> traverseAffectSqlRelation(Long tenantId, Collection<String> columnGuidCollection);

     /**
      * Takes the same inputs as traverseAffectSqlRelation but returns an AtlasScopesDTO rather
      * than a GUID-to-GUID-set map.
      */
     AtlasScopesDTO traverseAffectSqlRelationAndScopes(Long tenantId, Collection<String> columnGuids);

     Map<String, ColumnAtlasDTO> detailAll(Long tenantId,Collection<String> columnGuids);

     /**
      * Both single-column checks take one GUID string plus the tenant, instead of a batch.
      */
     boolean isColumnGuid(Long tenantId,String columnGuid);

     String traverseTableGuid(Long tenantId,String columnGuid);
}
