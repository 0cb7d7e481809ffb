/*
 * Declares lookups starting from SQL GUIDs within a tenant. The traversals return maps from a SQL
 * GUID to a set of related GUIDs, and none of them takes a DirectionEnum.
 */
package com.rallavex.bigmeta.atlas.service;

import com.rallavex.bigmeta.atlas.dto.AtlasScopesDTO;
import com.rallavex.bigmeta.atlas.dto.SqlAtlasDTO;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface SqlAtlasReadService {

     SqlAtlasDTO detail(Long tenantId, String sqlGuid);

     Map<String, SqlAtlasDTO> detailAll(Long tenantId, Collection<String> guidCollection);

     /**
      * Each traversal below takes a tenant id and a batch of SQL GUIDs.
      */
     Map<String, Set<String>> traverseOutputTableRelation(Long tenantId, Collection<String> sqlGuidCollection);

     Map<String, Set<String>> traverseIndirectTableRelation(Long tenantId, Collection<String> sqlGuidCollection);

     Map<String, Set<String>> traverseDirectTableRelation(Long tenantId, Collection<String> sqlGuidCollection);

     Map<String, Set<String>> traverseAffectColumnRelation(Long tenantId, Collection<String> sqlGuidCollection);

     Map<String, Set<String>> traverseTaskRelation(Long tenantId, Collection<String> sqlGuidCollection);

     /**
      * Same inputs as traverseAffectColumnRelation, but the result is an AtlasScopesDTO rather
      * than a relation map.
      */
     AtlasScopesDTO traverseAffectColumnAndScopes(Long tenantId, Collection<String> guidCollection);
}
