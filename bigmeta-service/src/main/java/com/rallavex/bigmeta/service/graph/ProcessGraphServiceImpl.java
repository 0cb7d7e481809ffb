/*
 * Answers process-centred lookups: the column guids or process–column edges one hop away, and the
 * task and SQL guids a process belongs to. Graph lookups start a traversal at the given process
 * guids, take incoming column_input_process edges for INPUT or outgoing process_output_column
 * edges for OUTPUT, then render, log and run the statement through the shared
 * AlephSessionTemplate. The two ownership lookups query no graph; they cut dot-separated prefixes
 * off each process guid. Each method returns an empty list or map for a null or empty collection
 * before doing anything else.
 */
package com.rallavex.bigmeta.service.graph;

import com.rallavex.aleph.core.binding.AlephWrappers;
import com.rallavex.aleph.core.condition.Traversal;
import com.rallavex.aleph.core.condition.common.T;
import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.aleph.core.session.AlephSessionTemplate;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.graphservice.enums.EdgeTypeEnum;
import com.rallavex.bigmeta.service.utils.GraphUtil;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ProcessGraphServiceImpl implements ProcessGraphService {

    /**
     * Used by the four traversal methods; the two ownership lookups never touch it.
     */
    @Autowired
    private AlephSessionTemplate sessionTemplate;

    /**
     * Separator used both to split and to rejoin guids. The split prefixes it with a backslash
     * because String.split takes a regex, where a bare "." matches any character and would leave
     * only empty tokens, which split then drops, giving length 0.
     */
    private static final String GUID_SPLIT_STR = ".";

    /**
     * Process - column 双向 遍历 通过方向指定 查找相邻列的 GUID
     *
     * @param processGuidCollection : Process Guid 集合
     * @param direction             : 图谱中的遍历方向
     * @return : column GUID 列表
     */
    @Override
    public List<String> traverseColumnGuidList(Collection<String> processGuidCollection, DirectionEnum direction) {
        if (CollectionUtils.isEmpty(processGuidCollection)) {
            return Collections.emptyList();
        }

        String statement;
        Traversal t = AlephWrappers.traversal(processGuidCollection);

        // 点边点的模式
        switch (direction) {
            case INPUT:
                // (process:$pid) <- [:column_input_process] - (column)
                statement = t.inE(EdgeTypeEnum.COLUMN_INPUT_PROCESS.edgeType())
                        .render();
                log.info("(process:{}) <- [:column_input_process] - (column), stmt:{}", processGuidCollection, statement);
                break;
            case OUTPUT:
                // (process:$pid) - [:process_output_column] -> (column)
                statement = t.outE(EdgeTypeEnum.PROCESS_OUTPUT_COLUMN.edgeType())
                        .render();
                log.info("(process:{}) - [:process_output_column] -> (column), stmt:{}", processGuidCollection, statement);
                break;
            // Any constant besides INPUT and OUTPUT ends here, so callers must pass one of those
            // two.
            default:
                throw new UnsupportedOperationException();
        }

        return sessionTemplate.selectObjectList(statement);
    }

    /**
     * Process - column 遍历 通过方向指定 查找相邻列的 GUID 和关系
     *
     * @param processGuidCollection : Process Guid 集合
     * @param direction             : 图谱中的遍历方向
     * @return : Process - column 边列表
     */
    @Override
    public List<Model.E<Object, String, String>> traverseColumnGuidEdgeList(Collection<String> processGuidCollection, DirectionEnum direction) {
        if (CollectionUtils.isEmpty(processGuidCollection)) {
            return Collections.emptyList();
        }

        String statement;
        Traversal t = AlephWrappers.traversal(processGuidCollection);

        // 点边点的模式
        switch (direction) {
            case INPUT:
                // (process:$pid) <- [:column_input_process] - (column)
                statement = t.inE(EdgeTypeEnum.COLUMN_INPUT_PROCESS.edgeType())
                        .E(T.it())
                        .render();
                log.info("(process:{}) <- [:column_input_process] - (column), stmt:{}", processGuidCollection, statement);
                break;
            case OUTPUT:
                // (process:$pid) - [:process_output_column] -> (column)
                statement = t.outE(EdgeTypeEnum.PROCESS_OUTPUT_COLUMN.edgeType())
                        .E(T.it())
                        .render();
                log.info("(process:{}) - [:process_output_column] -> (column), stmt:{}", processGuidCollection, statement);
                break;
            default:
                throw new UnsupportedOperationException();
        }

        List<Model.E<Object, String, String>> edgeList = sessionTemplate.selectEdgeList(statement);
        // OUTPUT edges are returned as the session gives them; INPUT edges pass through
        // GraphUtil.reverseEdges and its return value is what the caller gets.
        if (direction == DirectionEnum.OUTPUT) {
            return edgeList;
        }
        return GraphUtil.reverseEdges(edgeList);
    }

    @Override
    public List<String> traverseInputColumnGuid(Collection<String> processGuids) {
        if (CollectionUtils.isEmpty(processGuids)) {
            return Collections.emptyList();
        }

        Traversal t = AlephWrappers.traversal(processGuids);
        // (process:$pid) <- [:column_input_process] - (column)
        String statement = t.inE(EdgeTypeEnum.COLUMN_INPUT_PROCESS.edgeType())
                .render();
        log.info("(process:{}) <- [:column_input_process] - (column), stmt:{}", processGuids, statement);
        return sessionTemplate.selectObjectList(statement);
    }

    @Override
    public List<String> traverseOutputColumnGuid(Collection<String> processGuids) {
        if (CollectionUtils.isEmpty(processGuids)) {
            return Collections.emptyList();
        }

        Traversal t = AlephWrappers.traversal(processGuids);
        // (process:$pid) - [:process_output_column] -> (column)
        String statement = t.outE(EdgeTypeEnum.PROCESS_OUTPUT_COLUMN.edgeType())
                .render();
        log.info("(process:{}) - [:process_output_column] -> (column), stmt:{}", processGuids, statement);
        return sessionTemplate.selectObjectList(statement);
    }

    /**
     * Process 查 从属 Task
     *
     * @param processGuids : ProcessGuids
     * @return : Map<processGuid, taskGuid>
     */
    @Override
    public Map<String, String> querySubordinatedTaskGuid(Collection<String> processGuids) {
        if (CollectionUtils.isEmpty(processGuids)) {
            return Collections.emptyMap();
        }
        // 从 processGuid 的前缀截取
        Map<String, String> result = Maps.newHashMap();
        // A null element throws NullPointerException on split. Guids with fewer than three
        // segments are left out of the map, not mapped to null; split also drops trailing empty
        // segments, so "a.b." yields [a, b] and is skipped. A repeated guid just rewrites the same
        // key.
        for (String processGuid : processGuids) {
            final String[] array = processGuid.split("\\".concat(GUID_SPLIT_STR));
            if (array.length < 3) {
                continue;
            }
            // Keeps the first three segments: "p1.p2.p3.p4.p5" maps to task guid "p1.p2.p3".
            result.put(processGuid, array[0] + GUID_SPLIT_STR + array[1] + GUID_SPLIT_STR + array[2]);
        }
        return result;
    }

    /**
     * Process 查 从属 SQL
     *
     * @param processGuids : ProcessGuids
     * @return : Map<processGuid, sqlGuid>
     */
    @Override
    public Map<String, String> querySubordinatedSqlGuid(Collection<String> processGuids) {
        if (CollectionUtils.isEmpty(processGuids)) {
            return Collections.emptyMap();
        }
        // 从 processGuid 的前缀截取
        Map<String, String> result = Maps.newHashMap();
        for (String processGuid : processGuids) {
            final String[] array = processGuid.split("\\".concat(GUID_SPLIT_STR));
            // Needs four segments, one more than the task lookup, so for the same process the SQL
            // guid is the task guid plus its next segment.
            if (array.length < 4) {
                continue;
            }
            // Example: "p1.p2.p3.p4.p5" maps to SQL guid "p1.p2.p3.p4"; "p1.p2.p3" is skipped.
            result.put(processGuid, array[0] + GUID_SPLIT_STR + array[1] + GUID_SPLIT_STR + array[2] + GUID_SPLIT_STR + array[3]);
        }
        return result;
    }

}
