/*
 * Builds graph traversal statements that start from one or more table GUIDs and follow typed edges
 * to tasks, SQL nodes, columns or other tables, then runs them through one shared
 * AlephSessionTemplate. Each public method first returns an empty list for null, blank or empty
 * input. Otherwise it chains inE/outE steps on a Traversal, renders it to a statement string and
 * logs it. It calls selectObjectList for node GUIDs, or selectEdgeList when an E(it()) step was
 * appended. The two direct table-to-table queries share one private builder keyed by direction.
 */
package com.rallavex.bigmeta.service.graph;

import static com.rallavex.aleph.core.binding.AlephWrappers.traversal;
import static com.rallavex.aleph.core.condition.common.T.it;
import static com.rallavex.bigmeta.biz.enums.DirectionEnum.OUTPUT;
import static com.rallavex.bigmeta.graphservice.enums.EdgeTypeEnum.COLUMN_AFFECT_SQL;
import static com.rallavex.bigmeta.graphservice.enums.EdgeTypeEnum.SQL_OUTPUT_TABLE;
import static com.rallavex.bigmeta.graphservice.enums.EdgeTypeEnum.TABLE_DIRECT_INPUT_SQL;
import static com.rallavex.bigmeta.graphservice.enums.EdgeTypeEnum.TABLE_DIRECT_TABLE;
import static com.rallavex.bigmeta.graphservice.enums.EdgeTypeEnum.TABLE_INDIRECT_INPUT_SQL;
import static com.rallavex.bigmeta.graphservice.enums.EdgeTypeEnum.TASK_HAVE_SQL;

import com.rallavex.aleph.core.condition.Traversal;
import com.rallavex.aleph.core.mapper.Model.E;
import com.rallavex.aleph.core.session.AlephSessionTemplate;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.service.utils.GraphUtil;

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
public class TableGraphServiceImpl implements TableGraphService {

    /**
     * Set once by the constructor at the end of the class; every method hands its rendered
     * statement to this template.
     */
    @Autowired
    private final AlephSessionTemplate sessionTemplate;

    /**
     * Walks two incoming hops, from the table back to the SQL that outputs it and then back to the
     * task that has that SQL, so the result is task GUIDs; a null or whitespace-only GUID returns
     * an empty list without querying.
     */
    @Override
    public List<String> traverseTableTaskList(String tableGuid) {
        if (StringUtils.isBlank(tableGuid)) {
            return Collections.emptyList();
        }
        String statement = traversal(tableGuid).inE(SQL_OUTPUT_TABLE.edgeType())
                .inE(TASK_HAVE_SQL.edgeType()).render();
        log.info("(table:{}) <- [:sql_output_table] - (sql) <- [:task_have_sql] - (task), stmt:{}",
                tableGuid, statement);
        return sessionTemplate.selectObjectList(statement);
    }

    /**
     * Same two-hop walk as the single-GUID overload, but started from every GUID in the
     * collection, so all tables are covered by one statement and one query.
     */
    @Override
    public List<String> traverseTableTaskList(Collection<String> tableGuidCollection) {
        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            return Collections.emptyList();
        }
        String statement = traversal(tableGuidCollection).inE(SQL_OUTPUT_TABLE.edgeType())
                .inE(TASK_HAVE_SQL.edgeType()).render();
        log.info("(table:{}) <- [:sql_output_table] - (sql) <- [:task_have_sql] - (task), stmt:{}",
                tableGuidCollection, statement);
        return sessionTemplate.selectObjectList(statement);
    }

    /**
     * Passes false for needEdge, so the statement ends at the neighbouring table nodes and
     * selectObjectList returns their GUIDs.
     */
    @Override
    public List<String> traverseTableDirectList(Collection<String> tableGuidCollection, DirectionEnum direction) {
        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            return Collections.emptyList();
        }
        return sessionTemplate.selectObjectList(buildTraverseTableDirectSql(tableGuidCollection, direction, Boolean.FALSE));
    }

    /**
     * Edge form of the direct-table query: needEdge is true, so the builder appends E(it()) and
     * selectEdgeList returns the table_direct_table edges.
     */
    @Override
    public List<E<Object, String, String>> traverseTableDirectEdgeList(Collection<String> tableGuidCollection,
            DirectionEnum direction) {
        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            return Collections.emptyList();
        }
        List<E<Object, String, String>> result = sessionTemplate.selectEdgeList(buildTraverseTableDirectSql(tableGuidCollection,
                direction, Boolean.TRUE));
        // 输入依赖：反转边
        if (direction == OUTPUT) {
            // OUTPUT results are returned as fetched; the only other direction that gets here is
            // INPUT, because the builder throws for every other value, and those edges go through
            // GraphUtil.reverseEdges.
            return result;
        }
        return GraphUtil.reverseEdges(result);
    }

    /**
     * A null direction makes the switch throw NullPointerException, and any constant other than
     * INPUT or OUTPUT throws UnsupportedOperationException; callers check emptiness first, so an
     * empty collection with a null direction returns an empty list instead of throwing.
     */
    private String buildTraverseTableDirectSql(Collection<String> tableGuidCollection, DirectionEnum direction, boolean needEdge) {
        Traversal t = traversal(tableGuidCollection);
        String statement;
        switch (direction) {
            case INPUT:
                // (table)<--[:table_direct_table]--(table)
                t.inE(TABLE_DIRECT_TABLE.edgeType());
                // Appended before render() so that the rendered statement contains the edge step
                // the selectEdgeList caller relies on.
                if (needEdge) {
                    t.E(it());
                }
                statement = t.render();
                log.info("(table:{}) <- [:table_direct_table] - (table), stmt:{}", tableGuidCollection, statement);
                break;
            case OUTPUT:
                // (table)--[:table_direct_table]-->(table)
                t.outE(TABLE_DIRECT_TABLE.edgeType());
                if (needEdge) {
                    t.E(it());
                }
                statement = t.render();
                log.info("(table:{}) - [:table_direct_table] -> (table), stmt:{}", tableGuidCollection, statement);
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return statement;
    }

    /**
     * Indirect lineage passes through an SQL node. INPUT walks back to the SQL that outputs the
     * table, then to the tables with table_indirect_input_sql edges into that SQL. OUTPUT follows
     * the same two edge types forward in the opposite order. A null or unsupported direction
     * throws, just as in buildTraverseTableDirectSql.
     */
    @Override
    public List<String> traverseTableIndirectList(Collection<String> tableGuidCollection, DirectionEnum direction) {
        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            return Collections.emptyList();
        }
        Traversal t = traversal(tableGuidCollection);
        String statement;
        switch (direction) {
            case INPUT:
                // (table)<--[:sql_output_table]--(sql)<--[:table_indirect_input_sql]--(table)
                statement = t.inE(SQL_OUTPUT_TABLE.edgeType())
                        .inE(TABLE_INDIRECT_INPUT_SQL.edgeType())
                        .render();
                log.info("(table:{}) <- [:sql_output_table] - (sql) <- [:table_indirect_input_sql] - (table), stmt:{}", tableGuidCollection, statement);
                break;
            case OUTPUT:
                // (table)--[:table_indirect_input_sql]-->(sql)--[: sql_output_table]-->(table)
                statement = t.outE(TABLE_INDIRECT_INPUT_SQL.edgeType())
                        .outE(SQL_OUTPUT_TABLE.edgeType())
                        .render();
                log.info("(table:{}) - [:sql_output_table] -> (sql) - [:table_indirect_input_sql] -> (table), stmt:{}", tableGuidCollection, statement);
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return sessionTemplate.selectObjectList(statement);
    }

    /**
     * 根据表ID获取所有字段级间接依赖
     */
    @Override
    public List<String> traverseColumnIndirectList(String tableGuid) {
        if (StringUtils.isBlank(tableGuid)) {
            return Collections.emptyList();
        }
        // The result is column GUIDs two hops back: first the SQL with an sql_output_table edge
        // into this table, then the columns with column_affect_sql edges into that SQL.
        Traversal t = traversal(tableGuid);
        // (table)<--[sql_output_table]---(sql)<-[column_affect_sql]-(column)
        String statement = t.inE(SQL_OUTPUT_TABLE.edgeType()).inE(COLUMN_AFFECT_SQL.edgeType()).render();
        log.info("(table:{}) <- [:sql_output_table] - (sql) <- [:column_affect_sql] - (column), stmt:{}", tableGuid, statement);
        return sessionTemplate.selectObjectList(statement);
    }

    /**
     * 根据表ID集合获取表到字段的边
     */
    @Override
    public List<E<Object, String, String>> traverseColumnGuidEdgeList(Collection<String> tableGuidCollection) {
        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            return Collections.emptyList();
        }
        // The edge type is the string literal table_have_column, not an EdgeTypeEnum constant; the
        // E(it()) step makes selectEdgeList return the table-to-column edges themselves.
        Traversal t = traversal(tableGuidCollection);
        // (table)--[table_have_column]-->(column)
        String statement = t.outE("table_have_column").E(it()).render();
        log.info("(table:{}) - [:table_have_column] - (column) , stmt:{}", tableGuidCollection, statement);
        return sessionTemplate.selectEdgeList(statement);
    }

    /**
     * 根据表Guid查询产出该表的SQL
     */
    @Override
    public List<String> traverseOutputSql(String tableGuid) {
        if (StringUtils.isBlank(tableGuid)) {
            return Collections.emptyList();
        }
        // Only one incoming hop, so the result is the GUIDs of the SQL nodes that have an
        // sql_output_table edge into this table.
        String statement = traversal(tableGuid).inE(SQL_OUTPUT_TABLE.edgeType()).render();
        log.info("(table:{}) <- [:sql_output_table] - (sql) - (sql), stmt:{}", tableGuid, statement);
        return sessionTemplate.selectObjectList(statement);
    }

    @Override
    public List<String> traverseOutputSqlGuidList(Collection<String> tableGuidCollection) {
        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            return Collections.emptyList();
        }
        // Collection form of traverseOutputSql; all tables go into one statement.
        String statement = traversal(tableGuidCollection).inE(SQL_OUTPUT_TABLE.edgeType()).render();
        log.info("(table:{}) <- [:sql_output_table] - (sql), stmt:{}", tableGuidCollection, statement);
        return sessionTemplate.selectObjectList(statement);
    }

    @Override
    public List<E<Object, String, String>> traverseOutputSqlGuidEdgeList(Collection<String> tableGuidCollection) {
        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            return Collections.emptyList();
        }
        String statement = traversal(tableGuidCollection).inE(SQL_OUTPUT_TABLE.edgeType()).E(it()).render();
        log.info("(table:{}) <- [:sql_output_table] - (sql), stmt:{}", tableGuidCollection, statement);
        List<E<Object, String, String>> result = sessionTemplate.selectEdgeList(statement);
        // Every result is reversed here, with no direction check, because the only hop in this
        // query is incoming.
        return GraphUtil.reverseEdges(result);
    }

    @Override
    public List<String> traverseSqlDirectList(Collection<String> tableGuidCollection) {
        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            return Collections.emptyList();
        }
        Traversal t = traversal(tableGuidCollection);
        // A single outgoing table_direct_input_sql hop yields the GUIDs of the SQL nodes that read
        // these tables directly.
        String statement = t.outE(TABLE_DIRECT_INPUT_SQL.edgeType()).render();
        log.info("(table:{}) - [:table_direct_input_sql] -> (sql), stmt:{}", tableGuidCollection, statement);
        return sessionTemplate.selectObjectList(statement);
    }

    @Override
    public List<E<Object, String, String>> traverseSqlDirectEdgeList(Collection<String> tableGuidCollection) {
        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            return Collections.emptyList();
        }
        Traversal t = traversal(tableGuidCollection);
        // Same hop with E(it()); unlike the output-SQL edge query, these outgoing edges are
        // returned without reversal.
        String statement = t.outE(TABLE_DIRECT_INPUT_SQL.edgeType()).E(it()).render();
        log.info("(table:{}) - [:table_direct_input_sql] -> (sql), stmt:{}", tableGuidCollection, statement);
        return sessionTemplate.selectEdgeList(statement);
    }

    @Override
    public List<String> traverseSqlIndirectList(Collection<String> tableGuidCollection) {
        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            return Collections.emptyList();
        }
        Traversal t = traversal(tableGuidCollection);
        // Indirect counterpart of traverseSqlDirectList, using table_indirect_input_sql edges;
        // these are the SQL nodes that the OUTPUT branch of traverseTableIndirectList continues
        // from.
        String statement = t.outE(TABLE_INDIRECT_INPUT_SQL.edgeType()).render();
        log.info("(table:{}) - [:table_indirect_input_sql] -> (sql), stmt:{}", tableGuidCollection, statement);
        return sessionTemplate.selectObjectList(statement);
    }

    @Override
    public List<E<Object, String, String>> traverseSqlIndirectEdgeList(Collection<String> tableGuidCollection) {
        if (CollectionUtils.isEmpty(tableGuidCollection)) {
            return Collections.emptyList();
        }
        Traversal t = traversal(tableGuidCollection);
        // Outgoing edges are returned as fetched, not passed through GraphUtil.reverseEdges.
        String statement = t.outE(TABLE_INDIRECT_INPUT_SQL.edgeType()).E(it()).render();
        log.info("(table:{}) - [:table_indirect_input_sql] -> (sql), stmt:{}", tableGuidCollection, statement);
        return sessionTemplate.selectEdgeList(statement);
    }

    /**
     * Sole constructor; it is the only place the final session template field is assigned.
     */
    public TableGraphServiceImpl(AlephSessionTemplate sessionTemplate) {
        this.sessionTemplate = sessionTemplate;
    }
}
