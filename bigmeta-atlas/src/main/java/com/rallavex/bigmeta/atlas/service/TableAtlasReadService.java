/*
 * Declares table-level lineage lookups within a tenant. The relation traversals take table GUIDs
 * and a DirectionEnum and return maps from a GUID to a set of related GUIDs. The remaining methods
 * come in pairs: one form returns a per-GUID map, the other a single GUID set.
 */
package com.rallavex.bigmeta.atlas.service;

import com.rallavex.bigmeta.atlas.dto.TableAtlasDTO;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface TableAtlasReadService {

    /**
     * The direct and indirect traversals share one signature and differ only by name.
     */
    public Map<String, Set<String>> traverseDirectTableRelation(Long tenantId, Collection<String> guidCollection,
                                                               DirectionEnum direction);

    /**
     * The two pierce-temp methods below carry identical Javadoc, so only the method name tells
     * direct from indirect.
     */
    public Map<String, Set<String>> traverseIndirectTableRelation(Long tenantId, Collection<String> guidCollection,
                                                                  DirectionEnum direction);

    /**
     * 表级全链路遍历(穿透临时表) (方向)
     *      入参下游表, 方向向上
     *          返回上游表 -> 下游表的一度关系
     *      入参上游表
     *          返回下游表
     * @param tenantId
     * @param guidCollection
     * @param direction
     * @return
     *      <tableGuid, Set<tableGuid>>
     */
     Map<String, Set<String>> traverseDirectTableRelationPierceTemp(Long tenantId, Collection<String> guidCollection, DirectionEnum direction);

    /**
     * 表级全链路遍历(穿透临时表) (方向)
     *      入参下游表, 方向向上
     *          返回上游表 -> 下游表的一度关系
     *      入参上游表
     *          返回下游表
     * @param tenantId
     * @param guidCollection
     * @param direction
     * @return
     *      <tableGuid, Set<tableGuid>>
     */
     Map<String, Set<String>> traverseIndirectTableRelationPierceTemp(Long tenantId, Collection<String> guidCollection, DirectionEnum direction);

     /**
      * Same inputs as tableOutputInTaskCollection, which returns a single set instead of this
      * per-GUID map.
      */
     Map<String, Set<String>> tableOutputInTaskMap(Long tenantId, Collection<String> guidCollection);

     Set<String> tableOutputInTaskCollection(Long tenantId, Collection<String> guidCollection);

     /**
      * Each SQL-GUID lookup below comes in a Map form and a Set form: output, direct and indirect.
      */
     Map<String, Set<String>> traverseOutputSqlGuidMap(Long tenantId, Collection<String> guidCollection);

     Set<String> traverseOutputSqlGuidCollection(Long tenantId, Collection<String> guidCollection);

     Map<String, Set<String>> traverseDirectSqlGuidMap(Long tenantId, Collection<String> guidCollection);

     Set<String> traverseDirectSqlGuidCollection(Long tenantId, Collection<String> guidCollection);

     Map<String, Set<String>> traverseIndirectSqlGuidMap(Long tenantId, Collection<String> guidCollection);

     Set<String> traverseIndirectSqlGuidCollection(Long tenantId, Collection<String> guidCollection);

     /**
      * Unlike the traversals above, this lookup takes no DirectionEnum.
      */
     Map<String, Set<String>> traverseColumnGuidMap(Long tenantId, Collection<String> guidCollection);

     /**
      * Details come back keyed by GUID string.
      */
     Map<String, TableAtlasDTO> detailAll(Long tenantId, Collection<String> guidCollection);
}
