/*
 * Finds the SQL nodes owned by tasks by following outgoing task_have_sql edges from one task GUID
 * or a collection of them. This is the reverse of the last hop in the table-to-task walks. Each
 * method returns an empty list for null, blank or empty input. Otherwise it renders one traversal,
 * logs it and runs it with selectObjectList.
 */
package com.rallavex.bigmeta.service.graph;

import static com.rallavex.aleph.core.binding.AlephWrappers.traversal;
import static com.rallavex.bigmeta.graphservice.enums.EdgeTypeEnum.TASK_HAVE_SQL;

import com.rallavex.aleph.core.session.AlephSessionTemplate;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class TaskGraphServiceImpl implements TaskGraphService {

    /**
     * Field-injected session template that runs every rendered statement in this class.
     */
    @Autowired private AlephSessionTemplate sessionTemplate;

    /**
     * 根据任务ID获取关联的 SQL
     */
    @Override
    public List<String> listSqlGuid(String taskGuid) {
        if (StringUtils.isBlank(taskGuid)) {
            return Collections.emptyList();
        }
        String statement =
                traversal(taskGuid).outE(TASK_HAVE_SQL.edgeType()).render();
        log.info("(taskGuid:{}) - [:task_have_sql] -> (sql), stmt:{}", taskGuid, statement);
        return sessionTemplate.selectObjectList(statement);
    }

    /**
     * 根据任务ID集合获取关联的 SQL 集合
     */
    @Override
    public List<String> traverseSqlGuidCollection(Collection<String> taskGuidCollection) {
        if (CollectionUtils.isEmpty(taskGuidCollection)) {
            return Collections.emptyList();
        }
        // All GUIDs go into one traversal, so the collection is served by a single query rather
        // than one per task.
        String statement =
                traversal(taskGuidCollection).outE(TASK_HAVE_SQL.edgeType()).render();
        log.info("(taskGuid:{}) - [:task_have_sql] -> (sql), stmt:{}", taskGuidCollection,
                statement);
        return sessionTemplate.selectObjectList(statement);
    }
}
