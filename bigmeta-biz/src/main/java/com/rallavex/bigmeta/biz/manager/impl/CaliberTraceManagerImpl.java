/*
 * Walks column lineage upstream in rounds. Each round loads the current columns' calibers together
 * with their generating sql and task, and the input columns of those calibers become the next
 * round's columns. Visited columns are never queued twice, so cycles end, and at most 100 rounds
 * run. Each output column is recorded with its input columns in discovery order. Queries are
 * rendered traversal strings run through the injected session template.
 */
package com.rallavex.bigmeta.biz.manager.impl;

import com.rallavex.aleph.core.annotation.Property;
import com.rallavex.aleph.core.binding.AlephWrappers;
import com.rallavex.aleph.core.condition.common.T;
import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.aleph.core.session.AlephSessionTemplate;
import com.rallavex.bigmeta.biz.manager.CaliberTraceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 口径血缘
 */
public class CaliberTraceManagerImpl implements CaliberTraceManager {
    private static final Logger log = LoggerFactory.getLogger(CaliberTraceManagerImpl.class);

    /**
     * Runs every rendered query string and maps the result rows to Context.
     */
    @Resource
    private AlephSessionTemplate sessionTemplate;

    // 逐层向上游遍历列与口径的关系，最多遍历 maxDepth 层
    public void getColumnTrace(String traceColumnVid) {

        // Seeded with the start column so that a cycle leading back to it is not queued again.
        Set<String> visitedColumnVidSet = new HashSet<>();
        visitedColumnVidSet.add(traceColumnVid);

        Set<String> candidateColumnVidSet = new HashSet<>();
        candidateColumnVidSet.add(traceColumnVid);

        // Holds the rows from every round, which are later keyed by column.
        List<Context> contextList = new ArrayList<>();
        // Maps an output column to its input columns, in the order the columns were reached.
        Map<String, Set<String>> columnSuccessorsMap = new LinkedHashMap<>();

        int maxDepth = 100;
        for (int i = 0; i < maxDepth; i++) {
            List<Context> curContextList = fetchCurrentColumnContextList(candidateColumnVidSet);

            // When the current columns return no context rows, the lineage ends here.
            if (CollectionUtils.isEmpty(curContextList)) {
                log.info("溯源已结束, 截止溯源column: [{}]", String.join(",", candidateColumnVidSet));
                break;
            }

            contextList.addAll(curContextList);

            // If two rows share a caliber, the later row's column overwrites the earlier one here.
            Map<String, String> caliberColumnMap = new HashMap<>();
            Set<String> caliberVidSet = new HashSet<>();

            for (Context context : curContextList) {
                String outputColumnVid = context.getColumnVid();
                String caliberVid = context.getCaliberVid();
                caliberColumnMap.put(caliberVid, outputColumnVid);
                caliberVidSet.add(caliberVid);
            }

            // Second hop: from each caliber back along column_input_caliber to its input columns.
            List<Context> downsideContextList = sessionTemplate.selectList(
                    AlephWrappers.traversal(caliberVidSet)
                            .inE("column_input_caliber")
                            .inV(T.selectAs("id", "caliber_vid"))
                            .outV(T.selectAs("id", "column_vid"))
                            .render(),
                    Context.class);

            if (CollectionUtils.isEmpty(downsideContextList)) {
                log.error("获取口径 输入列失败: [{}]", String.join(",", caliberVidSet));
                break;
            }

            // Emptied and refilled in place, so the next round queries only newly reached columns.
            candidateColumnVidSet.clear();

            for (Context context : downsideContextList) {
                String inputColumnVid = context.getColumnVid();
                String caliberVid = context.getCaliberVid();

                // A visited column is skipped before its edge is recorded; if calibers c1 and c2
                // both feed column x, only the first row seen links x.
                if (visitedColumnVidSet.contains(inputColumnVid)) {
                    continue;
                }
                candidateColumnVidSet.add(inputColumnVid);
                visitedColumnVidSet.add(inputColumnVid);

                // Blank when no current-round row named this caliber; the input column has still
                // been queued.
                String outputColumnVid = caliberColumnMap.get(caliberVid);
                if (StringUtils.isBlank(outputColumnVid)) {
                    continue;
                }
                columnSuccessorsMap.compute(outputColumnVid, (ign, children) -> {
                    if (children == null) {
                        children = new LinkedHashSet<>();
                    }
                    children.add(inputColumnVid);
                    return children;
                });
            }
        }

        // If several contexts carry the same column vid, the first one is kept.
        Map<String, Context> columnContextMap = contextList.stream()
                .collect(Collectors.toMap(Context::getColumnVid, Function.identity(), (first, second) -> first));
        // Output columns in the order they were first given children.
        String[] columnVidArray = columnSuccessorsMap.keySet().toArray(new String[0]);

    }

    /**
     * Pipes three stages: column to caliber, caliber to sql, and sql to task. The later stages
     * start from the previous stage's $- fields and re-select column_vid and caliber_vid, so the
     * final rows carry all four ids.
     */
    List<Context> fetchCurrentColumnContextList(Set<String> columnVidSet) {
        StringJoiner joiner = new StringJoiner(" | ");
        joiner.add(AlephWrappers.traversal(columnVidSet)
                .outE("column_input_caliber")
                .inV(T.selectAs("id", "column_vid"))
                .outV(T.selectAs("id", "caliber_vid"))
                .render()
        );
        joiner.add(AlephWrappers.traversal("$-.caliber_vid")
                .inE("sql_generate_caliber")
                .inV(T.selectAs("id", "caliber_vid"))
                .outV(T.selectAs("id", "sql_vid"))
                .render() + ", $-.column_vid as column_vid"
        );
        joiner.add(AlephWrappers.traversal("$-.sql_vid")
                .inE("task_have_sql")
                .inV(T.selectAs("id", "sql_vid"))
                .outV(T.selectAs("id", "task_vid"))
                .render() + ", $-.column_vid as column_vid, $-.caliber_vid as caliber_vid"
        );

        return  sessionTemplate.selectList(joiner.toString(), Context.class);
    }

    @Data
    static class Context extends Model.V<String> {
        @Property("column_vid")
        private String columnVid;

        @Property("caliber_vid")
        private String caliberVid;

        @Property("sql_vid")
        private String sqlVid;

        @Property("task_vid")
        private String taskVid;
    }

}
