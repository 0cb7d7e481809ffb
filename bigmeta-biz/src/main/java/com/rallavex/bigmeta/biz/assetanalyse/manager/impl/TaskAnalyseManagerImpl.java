/*
 * Maps each table guid to the non-virtual tasks that output to it, using two sharded lookups of 10
 * keys each. First the table read service returns the task guids for each table. These are pooled
 * into one set so that each task is fetched once. Task details are then fetched and joined back to
 * each table.
 */
package com.rallavex.bigmeta.biz.assetanalyse.manager.impl;

import com.rallavex.bigmeta.atlas.dto.TaskAtlasDTO;
import com.rallavex.bigmeta.atlas.service.TableAtlasReadService;
import com.rallavex.bigmeta.atlas.service.TaskAtlasReadService;
import com.rallavex.bigmeta.biz.assetaffectanalyse.utils.BatchSearchEnhanceUtils;
import com.rallavex.bigmeta.biz.assetanalyse.manager.TaskAnalyseManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class TaskAnalyseManagerImpl implements TaskAnalyseManager {

    @Resource
    private TableAtlasReadService tableAtlasReadService;

    @Resource
    private TaskAtlasReadService taskAtlasReadService;

    @Override
    public Map<String, List<TaskAtlasDTO>> tableOutputInTask(Long tenantId, Collection<String> tableGuidCollection) {
        // Null or empty input returns a new mutable map without calling either service.
        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            return new HashMap<>();
        }
        Map<String, Set<String>> tableGuidAndTaskGuidMap = BatchSearchEnhanceUtils.shardExecuteToSet(tenantId, tableGuidCollection, (id, list) -> tableAtlasReadService.tableOutputInTaskMap(id, list), 10);
        // The set drops task guids shared by several tables before the detail lookup.
        Set<String> taskGuidList = new HashSet<>();
        tableGuidAndTaskGuidMap.forEach((key, value) -> taskGuidList.addAll(value));

        Map<String, TaskAtlasDTO> taskGuidAndTaskMap = BatchSearchEnhanceUtils.shardExecuteToObject(tenantId, taskGuidList, (id, list) -> taskAtlasReadService.detailAll(id, list), 10);

        Map<String, List<TaskAtlasDTO>> tableGuidAndTaskMap = new HashMap<>();
        tableGuidAndTaskGuidMap.forEach((key, value) -> {
            // Each guid is resolved against the detail map and virtual tasks are filtered out, so
            // a table whose tasks are all virtual maps to an empty list.
            List<TaskAtlasDTO> tasks = value.stream().map(taskGuid -> taskGuidAndTaskMap.get(taskGuid)).filter(item -> !item.isVirtual()).collect(Collectors.toList());
            tableGuidAndTaskMap.put(key, tasks);
        });

        return tableGuidAndTaskMap;
    }
}
