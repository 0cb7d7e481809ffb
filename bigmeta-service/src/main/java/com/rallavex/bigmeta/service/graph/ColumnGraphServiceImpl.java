/*
 * Turns column-level lineage lookups into graph traversal statements and runs them through the
 * injected session template. Every public method returns an empty list for null or empty input
 * without querying. Otherwise it builds a Traversal from the guid collection and chains incoming
 * or outgoing hops over fixed edge types. It then renders the traversal to a statement, logs it,
 * and calls selectObjectList for guid results, or selectEdgeList when the chain ends with
 * E(T.it()). Direction-taking methods map INPUT to hops along incoming edges and OUTPUT to hops
 * along outgoing ones, and reject any other direction.
 */
package com.rallavex.bigmeta.service.graph;

import static com.rallavex.bigmeta.graphservice.enums.EdgeTypeEnum.COLUMN_AFFECT_SQL;
import static com.rallavex.bigmeta.graphservice.enums.EdgeTypeEnum.COLUMN_INPUT_PROCESS;
import static com.rallavex.bigmeta.graphservice.enums.EdgeTypeEnum.PROCESS_OUTPUT_COLUMN;
import static com.rallavex.bigmeta.graphservice.enums.EdgeTypeEnum.SQL_OUTPUT_TABLE;
import static com.rallavex.bigmeta.graphservice.enums.EdgeTypeEnum.TABLE_HAVE_COLUMN;

import com.rallavex.aleph.core.binding.AlephWrappers;
import com.rallavex.aleph.core.condition.Traversal;
import com.rallavex.aleph.core.condition.common.T;
import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.aleph.core.session.AlephSessionTemplate;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.service.utils.GraphUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ColumnGraphServiceImpl implements ColumnGraphService {

    /**
     * The session template is the only state kept between calls; each call builds its own
     * Traversal.
     */
    @Autowired
    private AlephSessionTemplate sessionTemplate;

    /**
     * 查询字段对应的相邻Process节点
     *
     * @param columnGuidCollection 待查询的字段Guid集合
     * @param directionEnum        查询处理，是输入还是输出
     * @return process guid list
     */
    @Override
    public List<String> traverseProcessGuidList(Collection<String> columnGuidCollection, DirectionEnum directionEnum) {
        // Returns an immutable empty list, so callers must not add to the result.
        if (CollectionUtils.isEmpty(columnGuidCollection)) {
            return Collections.emptyList();
        }

        String statement;
        // Starts a new traversal at the given column vertices, so no step state is shared with
        // other calls.
        Traversal t = AlephWrappers.traversal(columnGuidCollection);
        // A null directionEnum makes the switch throw NullPointerException before any query runs.
        switch (directionEnum) {
            case INPUT:
                // INPUT follows incoming process_output_column edges, reaching the processes that
                // produced these columns.
                statement = t.inE(PROCESS_OUTPUT_COLUMN.edgeType()).render();
                log.info("(column:{}) <- [:process_output_column] - (process), stmt:{}", columnGuidCollection, statement);
                break;
            case OUTPUT:
                // OUTPUT follows outgoing column_input_process edges, reaching the processes these
                // columns feed into.
                statement = t.outE(COLUMN_INPUT_PROCESS.edgeType()).render();
                log.info("(column:{}) - [:column_input_process] -> (column), stmt:{}", columnGuidCollection, statement);
                break;
            default:
                // Any direction other than INPUT or OUTPUT throws without running a query.
                throw new UnsupportedOperationException();
        }

        return sessionTemplate.selectObjectList(statement);
    }

    /**
     * 查询相邻Process边，边关联的Column是字段集合中的元素
     *
     * @param columnGuidCollection 待查询的字段Guid集合
     * @param directionEnum        查询处理，是输入还是输出
     * @return e guid list
     */
    @Override
    public List<Model.E<Object, String, String>> traverseProcessGuidEdgeList(Collection<String> columnGuidCollection, DirectionEnum directionEnum) {
        if (CollectionUtils.isEmpty(columnGuidCollection)) {
            return Collections.emptyList();
        }

        Traversal t = AlephWrappers.traversal(columnGuidCollection);
        String statement;
        switch (directionEnum) {
            case INPUT:
                // Appending E(T.it()) makes the statement yield the edges themselves rather than
                // the guids at their far end.
                statement = t.inE(PROCESS_OUTPUT_COLUMN.edgeType()).E(T.it()).render();
                log.info("(column:{}) <- [:process_output_column] - (process), stmt:{}", columnGuidCollection, statement);
                break;
            case OUTPUT:
                statement = t.outE(COLUMN_INPUT_PROCESS.edgeType()).E(T.it()).render();
                log.info("(column:{}) - [:column_input_process] -> (column), stmt:{}", columnGuidCollection, statement);
                break;
            default:
                throw new UnsupportedOperationException();
        }
        // Up to here the traversal is the same as traverseProcessGuidList; only the edge step and
        // the edge-returning select differ.
        List<Model.E<Object, String, String>> edgeList = sessionTemplate.selectEdgeList(statement);
        // OUTPUT edges come from column_input_process hops and are returned as fetched.
        if (directionEnum == DirectionEnum.OUTPUT) {
            return edgeList;
        }
        // INPUT results go through GraphUtil.reverseEdges before returning, so the two directions
        // are not handled alike.
        return GraphUtil.reverseEdges(edgeList);
    }

    /**
     * 查询相邻的跨processColumn节点
     *
     * @param columnGuidCollection 输入的字段
     * @param directionEnum        方向，输入还是输出
     * @return column guid list
     */
    @Override
    public List<String> traverseColumnCrossProcessList(Collection<String> columnGuidCollection, DirectionEnum directionEnum) {
        if (CollectionUtils.isEmpty(columnGuidCollection)) {
            return Collections.emptyList();
        }

        // Passing false leaves out the edge step, so the statement yields column guids two hops
        // away.
        String statement = buildTraverseColumnCrossProcessSql(columnGuidCollection, directionEnum, Boolean.FALSE);
        return sessionTemplate.selectObjectList(statement);
    }

    /**
     * Builds the two-hop column-to-process-to-column statement. When needEdge is true, the edge
     * step is appended after both hops and before render.
     */
    private String buildTraverseColumnCrossProcessSql(Collection<String> columnGuidCollection, DirectionEnum directionEnum, boolean needEdge) {
        Traversal t = AlephWrappers.traversal(columnGuidCollection);
        String statement;
        switch (directionEnum) {
            case INPUT:
                // The return values of inE are discarded, so this relies on each call extending t
                // itself. INPUT goes back to the producing process, then back to that process's
                // input columns.
                t.inE(PROCESS_OUTPUT_COLUMN.edgeType()).inE(COLUMN_INPUT_PROCESS.edgeType());
                if (needEdge) {
                    t.E(T.it());
                }
                // render must come after every step, including the optional edge step, or the
                // statement would miss those steps.
                statement = t.render();
                log.info("(column:{}) <- [:process_output_column] - (process) <- [:column_input_process] - (column), stmt:{}",
                        columnGuidCollection,
                        statement);
                break;
            case OUTPUT:
                // OUTPUT mirrors INPUT: forward to the consuming process via column_input_process,
                // then forward to that process's output columns.
                t.outE(COLUMN_INPUT_PROCESS.edgeType()).outE(PROCESS_OUTPUT_COLUMN.edgeType());
                if (needEdge) {
                    t.E(T.it());
                }
                statement = t.render();
                log.info(
                        "(column:{}) - [:column_input_process] -> (process) -> [:process_output_column] - (column), stmt:{}",
                        columnGuidCollection,
                        statement);
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return statement;
    }

    /**
     * 查询字段间接作用的Table（字段作用的 SQL 的输出）
     *
     * @param columnGuidCollection 待查询的字段guidCollection
     * @return table guid list
     */
    @Override
    public List<String> traverseIndirectTableGuidList(Collection<String> columnGuidCollection) {
        if (CollectionUtils.isEmpty(columnGuidCollection)) {
            return Collections.emptyList();
        }

        // Two outgoing hops: column_affect_sql to each SQL vertex, then sql_output_table to the
        // tables that SQL writes. The result is therefore tables the columns reach only through
        // SQL, not the tables that own the columns.
        String statement = AlephWrappers.traversal(columnGuidCollection)
                .outE(COLUMN_AFFECT_SQL.edgeType())
                .outE(SQL_OUTPUT_TABLE.edgeType())
                .render();

        log.info("(column:{}) - [:column_affect_sql] -> (sql) - [:sql_output_table] -> (table), stmt:{}",
                columnGuidCollection,
                statement);
        return sessionTemplate.selectObjectList(statement);
    }

    /**
     * 查询作用的SQL
     *
     * @param columnGuidCollection columnGuidCollection
     * @return sql guid
     */
    @Override
    public List<String> traverseAffectSqlList(Collection<String> columnGuidCollection) {
        if (CollectionUtils.isEmpty(columnGuidCollection)) {
            return Collections.emptyList();
        }

        // A single column_affect_sql hop yields SQL guids; traverseAffectSqlGuidEdgeList runs the
        // same hop but returns edges.
        String statement = AlephWrappers.traversal(columnGuidCollection)
                .outE(COLUMN_AFFECT_SQL.edgeType())
                .render();

        log.info("(column:{}) - [:column_affect_sql] -> (sql), stmt:{}",
                columnGuidCollection,
                statement);
        return sessionTemplate.selectObjectList(statement);
    }

    /**
     * 查询作用的 SQL E
     *
     * @param columnGuidCollection columnGuidCollection
     * @return e
     */
    @Override
    public List<Model.E<Object, String, String>> traverseAffectSqlGuidEdgeList(Collection<String> columnGuidCollection) {
        if (CollectionUtils.isEmpty(columnGuidCollection)) {
            return Collections.emptyList();
        }

        String statement = AlephWrappers.traversal(columnGuidCollection)
                .outE(COLUMN_AFFECT_SQL.edgeType())
                .E(T.it())
                .render();

        log.info("(column:{}) - [:column_affect_sql] -> (sql), stmt:{}",
                columnGuidCollection,
                statement);
        // These edges are returned as fetched, without the reversal used for INPUT in
        // traverseProcessGuidEdgeList.
        return sessionTemplate.selectEdgeList(statement);
    }

    /**
     * 查询字段对应输入的Process
     *
     * @param columnGuidCollection columnGuidCollection
     * @return inputGuid
     */
    @Override
    public List<String> traverseInputProcessGuid(Collection<String> columnGuidCollection) {
        if (CollectionUtils.isEmpty(columnGuidCollection)) {
            return Collections.emptyList();
        }

        Traversal t = AlephWrappers.traversal(columnGuidCollection);
        // Same hop as the OUTPUT branch of traverseProcessGuidList: the processes these columns
        // feed into, reached over outgoing column_input_process edges.
        String statement = t.outE(COLUMN_INPUT_PROCESS.edgeType()).render();
        log.info("(column:{}) <- [:column_input_process] - (process), stmt:{}", columnGuidCollection, statement);
        return sessionTemplate.selectObjectList(statement);
    }

    /**
     * 查询字段对应输出的Process
     *
     * @param columnGuidCollection columnGuidCollection
     * @return output Guid
     */
    @Override
    public List<String> traverseOutputProcessGuid(Collection<String> columnGuidCollection) {
        if (CollectionUtils.isEmpty(columnGuidCollection)) {
            return Collections.emptyList();
        }

        Traversal t = AlephWrappers.traversal(columnGuidCollection);
        // Same hop as the INPUT branch of traverseProcessGuidList: the processes that produce
        // these columns, reached over incoming process_output_column edges.
        String statement = t.inE(PROCESS_OUTPUT_COLUMN.edgeType()).render();
        log.info("(column:{}) - [:process_output_column] -> (column), stmt:{}", columnGuidCollection, statement);
        return sessionTemplate.selectObjectList(statement);
    }

    /**
     * 查询字段所属的Table
     *
     * @param columnGuidCollection 字段guid
     * @return 表guid
     */
    @Override
    public List<String> traverseTableGuidList(Collection<String> columnGuidCollection) {
        if (CollectionUtils.isEmpty(columnGuidCollection)) {
            return Collections.emptyList();
        }

        // One incoming table_have_column hop reaches the table vertices that hold each column; a
        // table shared by several input columns may appear more than once.
        String statement = AlephWrappers.traversal(columnGuidCollection)
                .inE(TABLE_HAVE_COLUMN.edgeType())
                .render();
        log.info("(column:{}) <- [:table_have_column] - (table), stmt:{}", columnGuidCollection, statement);
        return sessionTemplate.selectObjectList(statement);
    }

    /**
     * traverseTableGuidEdgeList
     *
     * @param columnGuidCollection columnGuidCollection
     * @return edge
     */
    @Override
    public List<Model.E<Object, String, String>> traverseTableGuidEdgeList(Collection<String> columnGuidCollection) {
        if (CollectionUtils.isEmpty(columnGuidCollection)) {
            return Collections.emptyList();
        }

        String statement = AlephWrappers.traversal(columnGuidCollection)
                .inE(TABLE_HAVE_COLUMN.edgeType())
                .E(T.it())
                .render();
        log.info("(column:{}) <- [:table_have_column] - (table), stmt:{}", columnGuidCollection, statement);
        // Edges are returned in the stored table-to-column orientation, with no reversal applied.
        return sessionTemplate.selectEdgeList(statement);
    }
}
