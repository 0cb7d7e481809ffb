/*
 * Declares process-entity lookups: details by GUID, a column relation map steered by
 * DirectionEnum, and a lookup from one process to its SQL GUID.
 */
package com.rallavex.bigmeta.atlas.service;

import com.rallavex.bigmeta.atlas.dto.ProcessAtlasDTO;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface ProcessAtlasReadService {

     ProcessAtlasDTO detail(Long tenantId, String processGuid);

     Map<String, ProcessAtlasDTO> detailAll(Long tenantId, Collection<String> guidCollection);

     Map<String, Set<String>> traverseColumnRelation(Long tenantId, Collection<String> processGuidCollection,
                                                       DirectionEnum direction);

     /**
      * Unlike every other method here, this check takes no tenant id, so the answer depends on the
      * GUID alone.
      */
     boolean isProcessEntity(String guid);

     String traverseSqlGuid(Long tenantId, String processGuid);
}
