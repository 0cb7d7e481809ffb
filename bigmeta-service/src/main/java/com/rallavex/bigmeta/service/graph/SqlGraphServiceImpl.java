/*
 * Runs one-hop traversals from SQL vertices through the shared AlephSessionTemplate. Output tables
 * follow outgoing sql_output_table edges; direct and indirect input tables, affected columns and
 * owning tasks follow incoming edges of the matching type. Guid methods render the traversal and
 * call selectObjectList; edge methods add E(T.it()) and call selectEdgeList, and those built on
 * incoming edges return the output of GraphUtil.reverseEdges. A blank guid or an empty collection
 * returns null or an empty list without querying.
 */
package com.rallavex.bigmeta.service.graph;

import com.rallavex.aleph.core.binding.AlephWrappers;
import com.rallavex.aleph.core.condition.common.T;
import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.aleph.core.session.AlephSessionTemplate;
import com.rallavex.bigmeta.graphservice.enums.EdgeTypeEnum;
import com.rallavex.bigmeta.service.utils.GraphUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class SqlGraphServiceImpl implements SqlGraphService{

    @Autowired
    private AlephSessionTemplate sessionTemplate;

    @Override
    public String traverseOutputTableGuid(String sqlGuid) {
        // A null, empty or whitespace-only guid returns null here, not an empty list as the
        // collection variant does.
        if (StringUtils.isBlank(sqlGuid)) {
            return null;
        }
        String statement = AlephWrappers.traversal(sqlGuid)
                .outE(EdgeTypeEnum.SQL_OUTPUT_TABLE.edgeType())
                .render();
        log.info("(sqlGuid:{}) - [:sql_output_table] -> (table), stmt:{}", sqlGuid, statement);
        List<String> resultList = sessionTemplate.selectObjectList(statement);
        // Only the first guid in the session's list order is kept; an SQL with several output
        // tables yields one of them, and one with none yields null.
        return CollectionUtils.isEmpty(resultList) ? null : resultList.get(0);
    }

    @Override
    public List<String> traverseOutputTableGuid(Collection<String> sqlGuidCollection) {
        // Null and empty collections both return an empty list without building a statement.
        if (CollectionUtils.isEmpty(sqlGuidCollection)) {
            return Collections.emptyList();
        }
        String statement = AlephWrappers.traversal(sqlGuidCollection)
                .outE(EdgeTypeEnum.SQL_OUTPUT_TABLE.edgeType())
                .render();
        log.info("(column:{}) - [:sql_output_table] -> (table), stmt:{}", sqlGuidCollection, statement);
        return sessionTemplate.selectObjectList(statement);
    }

    @Override
    public List<Model.E<Object, String, String>> traverseOutputTableGuidEdgeList(Collection<String> sqlGuidCollection) {
        if (CollectionUtils.isEmpty(sqlGuidCollection)) {
            return Collections.emptyList();
        }
        // E(T.it()) asks for edges; these follow outgoing edges, so unlike the incoming-edge
        // methods below they are returned without reverseEdges.
        String statement = AlephWrappers.traversal(sqlGuidCollection)
                .outE(EdgeTypeEnum.SQL_OUTPUT_TABLE.edgeType()).E(T.it())
                .render();
        log.info("(column:{}) - [:sql_output_table] -> (table), stmt:{}", sqlGuidCollection, statement);
        return sessionTemplate.selectEdgeList(statement);
    }

    @Override
    public List<String> traverseDirectTableGuid(String sqlGuid) {
        // Unlike traverseOutputTableGuid(String), a blank guid gives an empty list rather than
        // null.
        if (StringUtils.isBlank(sqlGuid)) {
            return Collections.emptyList();
        }
        // Tables reach an SQL through table_direct_input_sql, so finding the tables from the SQL
        // means taking that edge type inward with inE.
        String statement = AlephWrappers.traversal(sqlGuid)
                .inE(EdgeTypeEnum.TABLE_DIRECT_INPUT_SQL.edgeType()).render();
        log.info("(sqlGuid:{}) - [:table_direct_input_sql] <- (table), stmt:{}", sqlGuid, statement);
        return sessionTemplate.selectObjectList(statement);
    }

    @Override
    public List<String> traverseIndirectTableGuid(String sqlGuid) {
        if (StringUtils.isBlank(sqlGuid)) {
            return Collections.emptyList();
        }
        // Same shape as the direct lookup; only the edge type, table_indirect_input_sql, differs.
        String statement = AlephWrappers.traversal(sqlGuid)
                .inE(EdgeTypeEnum.TABLE_INDIRECT_INPUT_SQL.edgeType()).render();
        log.info("(sqlGuid:{}) - [:table_indirect_input_sql] <- (table), stmt:{}", sqlGuid, statement);
        return sessionTemplate.selectObjectList(statement);
    }

    @Override
    public List<String> traverseDirectTableGuid(Collection<String> sqlGuidCollection) {
        if (CollectionUtils.isEmpty(sqlGuidCollection)) {
            return Collections.emptyList();
        }
        // One statement covers the whole collection, so results for all SQL guids come back in a
        // single list.
        String statement = AlephWrappers.traversal(sqlGuidCollection)
                .inE(EdgeTypeEnum.TABLE_DIRECT_INPUT_SQL.edgeType()).render();
        log.info("(sqlGuid:{}) - [:table_direct_input_sql] <- (table), stmt:{}", sqlGuidCollection, statement);
        return sessionTemplate.selectObjectList(statement);
    }

    @Override
    public List<String> traverseIndirectTableGuid(Collection<String> sqlGuidCollection) {
        if (CollectionUtils.isEmpty(sqlGuidCollection)) {
            return Collections.emptyList();
        }
        // Collection form of the indirect lookup, again one statement for all guids.
        String statement = AlephWrappers.traversal(sqlGuidCollection)
                .inE(EdgeTypeEnum.TABLE_INDIRECT_INPUT_SQL.edgeType()).render();
        log.info("(sqlGuid:{}) - [:table_indirect_input_sql] <- (table), stmt:{}", sqlGuidCollection, statement);
        return sessionTemplate.selectObjectList(statement);
    }

    @Override
    public List<Model.E<Object, String, String>> traverseDirectTableGuidEdgeList(Collection<String> sqlGuidCollection) {
        if (CollectionUtils.isEmpty(sqlGuidCollection)) {
            return Collections.emptyList();
        }
        // Same hop as traverseDirectTableGuid(Collection), with E(T.it()) added so edges come
        // back.
        String statement = AlephWrappers.traversal(sqlGuidCollection)
                .inE(EdgeTypeEnum.TABLE_DIRECT_INPUT_SQL.edgeType()).E(T.it())
                .render();
        log.info("(sqlGuid:{}) - [:table_direct_input_sql] <- (table), stmt:{}", sqlGuidCollection, statement);
        List<Model.E<Object, String, String>> edgeList = sessionTemplate.selectEdgeList(statement);
        // These edges were followed inward, so the list handed to the caller is the output of
        // reverseEdges.
        return GraphUtil.reverseEdges(edgeList);
    }

    @Override
    public List<Model.E<Object, String, String>> traverseIndirectTableGuidEdgeList(Collection<String> sqlGuidCollection) {
        if (CollectionUtils.isEmpty(sqlGuidCollection)) {
            return Collections.emptyList();
        }
        // Edge form of traverseIndirectTableGuid(Collection), reversed below like the direct
        // variant.
        String statement = AlephWrappers.traversal(sqlGuidCollection)
                .inE(EdgeTypeEnum.TABLE_INDIRECT_INPUT_SQL.edgeType()).E(T.it())
                .render();
        log.info("(sqlGuid:{}) - [:table_indirect_input_sql] <- (table), stmt:{}", sqlGuidCollection, statement);
        List<Model.E<Object, String, String>> edgeList = sessionTemplate.selectEdgeList(statement);
        return GraphUtil.reverseEdges(edgeList);
    }

    @Override
    public List<String> traverseEffectColumnGuidList(Collection<String> sqlGuidCollection) {
        if (CollectionUtils.isEmpty(sqlGuidCollection)) {
            return Collections.emptyList();
        }
        // Columns reach the SQL through column_affect_sql, so inE returns the guids of those
        // columns.
        String statement = AlephWrappers.traversal(sqlGuidCollection)
                .inE(EdgeTypeEnum.COLUMN_AFFECT_SQL.edgeType()).render();
        log.info("(sql:{}) <- [:column_affect_sql] - (column), stmt:{}", sqlGuidCollection, statement);
        return sessionTemplate.selectObjectList(statement);
    }

    @Override
    public List<Model.E<Object, String, String>> traverseSqlTaskGuidEdgeList(Collection<String> sqlGuidCollection) {
        if (CollectionUtils.isEmpty(sqlGuidCollection)) {
            return Collections.emptyList();
        }
        // Follows task_have_sql inward to the tasks that hold these SQL vertices and returns those
        // edges.
        String statement = AlephWrappers.traversal(sqlGuidCollection)
                .inE(EdgeTypeEnum.TASK_HAVE_SQL.edgeType()).E(T.it())
                .render();
        log.info("(sql:{}) <- [:task_have_sql] - (task), stmt:{}", sqlGuidCollection, statement);
        List<Model.E<Object, String, String>> result = sessionTemplate.selectEdgeList(statement);
        return GraphUtil.reverseEdges(result);
    }

    @Override
    public List<Model.E<Object, String, String>> traverseAffectColumnEdgeList(Collection<String> sqlGuidCollection) {
        if (CollectionUtils.isEmpty(sqlGuidCollection)) {
            return Collections.emptyList();
        }
        // Same edge type as traverseEffectColumnGuidList, but E(T.it()) returns the edges instead
        // of column guids.
        String statement = AlephWrappers.traversal(sqlGuidCollection)
                .inE(EdgeTypeEnum.COLUMN_AFFECT_SQL.edgeType()).E(T.it())
                .render();
        log.info("(sql:{}) <- [:column_affect_sql] <- (task), stmt:{}", sqlGuidCollection, statement);
        // Incoming edges again, so the returned list is the output of GraphUtil.reverseEdges.
        List<Model.E<Object, String, String>> result = sessionTemplate.selectEdgeList(statement);
        return GraphUtil.reverseEdges(result);
    }
}
