/*
 * Returns the SQL guids that belong to a set of tasks by delegating to TaskGraphService and
 * collapsing the returned list into a set.
 */
package com.rallavex.bigmeta.atlas.repository.impl;

import com.rallavex.bigmeta.atlas.repository.TaskAtlasRelationRepository;
import com.rallavex.bigmeta.service.graph.TaskGraphService;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class TaskAtlasRelationRepositoryImpl implements TaskAtlasRelationRepository {

    @Resource
    private TaskGraphService taskGraphService;

    @Override
    public Set<String> traverseSqlCollectionInTask(Collection<String> taskGuidCollection) {
        // A null or empty input returns an immutable empty set without calling the graph service.
        if (CollectionUtils.isEmpty(taskGuidCollection)) {
            return Collections.emptySet();
        }
        List<String> sqlGuidCollection = taskGraphService.traverseSqlGuidCollection(taskGuidCollection);
        if (CollectionUtils.isEmpty(sqlGuidCollection)) {
            return Collections.emptySet();
        }
        // Repeated SQL guids in the service result collapse into one entry, and list order is not
        // kept.
        return Sets.newHashSet(sqlGuidCollection);
    }
}
