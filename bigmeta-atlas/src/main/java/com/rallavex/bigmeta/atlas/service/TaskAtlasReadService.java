/*
 * Declares task-level lookups. Except for filterEntityGuidInTask, each is scoped by a tenant id.
 * The table lookups start from one task GUID and return sets of table GUIDs.
 */
package com.rallavex.bigmeta.atlas.service;

import com.rallavex.bigmeta.atlas.dto.AtlasRelationDTO;
import com.rallavex.bigmeta.atlas.dto.TaskAtlasDTO;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface TaskAtlasReadService {

    public Map<String, TaskAtlasDTO> detailAll(Long tenantId, Collection<String> guidCollection);

    Set<String> traverseOutputTableCollection(Long tenantId, String taskGuid);

    Set<String> traverseIndirectInputTableCollection(Long tenantId, String taskGuid);

    Set<String> traverseDirectInputTableCollection(Long tenantId, String taskGuid);

    Set<String> traverseInputTableCollection(Long tenantId, String taskGuid);

    /**
     * Returns an AtlasRelationDTO for one task, rather than the GUID sets the other table lookups
     * return.
     */
    AtlasRelationDTO traverseTableRelationInTask(Long tenantId, String taskGuid);

    /**
     * Takes no tenant id; it selects among the given GUIDs using only the task GUID.
     */
    Set<String> filterEntityGuidInTask(String taskGuid, Collection<String> guidCollection);
}
