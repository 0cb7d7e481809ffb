/*
 * Declares the lookup from table guids to the tasks that output to each table, scoped by a tenant
 * id.
 */
package com.rallavex.bigmeta.biz.assetanalyse.manager;

import com.rallavex.bigmeta.atlas.dto.TaskAtlasDTO;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface TaskAnalyseManager {
    Map<String, List<TaskAtlasDTO>> tableOutputInTask(Long tenantId, Collection<String> tableGuidCollection);
}
