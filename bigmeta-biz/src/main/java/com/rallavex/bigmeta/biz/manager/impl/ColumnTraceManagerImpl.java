/*
 * Traces a column upstream through a lineage graph: each caliber links its input columns to one
 * output column, and each caliber has an SQL and a task. trace2Source searches breadth-first, one
 * level per round, asking the graph for the calibers that output the current frontier columns
 * (fetchCaliberContextFromColumn) and then for those calibers' input columns
 * (fetchColumnContextFromCaliber). Two maps keyed by guid hold every column and caliber seen, and
 * the search fills in the links between them. When a stop condition picks an end column, the links
 * are used to walk back downstream from that column to the start column.
 */
package com.rallavex.bigmeta.biz.manager.impl;

import com.rallavex.aleph.core.annotation.Property;
import com.rallavex.aleph.core.binding.AlephWrappers;
import com.rallavex.aleph.core.condition.common.T;
import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.aleph.core.session.AlephSessionTemplate;
import com.rallavex.bigmeta.biz.manager.ColumnTraceManager;
import com.rallavex.bigmeta.biz.manager.dto.CaliberTraceContext;
import com.rallavex.bigmeta.biz.manager.dto.ColumnTraceDTO;
import com.rallavex.bigmeta.biz.manager.handler.BreakTraceHandler;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.BizErrorCode;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import javax.annotation.Resource;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;

/**
 * The graph session is the only state kept between calls; each trace2Source call builds its own
 * maps.
 */
@Slf4j
public class ColumnTraceManagerImpl implements ColumnTraceManager {

    @Resource
    private AlephSessionTemplate sessionTemplate;

    @Override
    public String directCaliberExpression(String columnId, CaliberTraceContext caliberTraceContext) {
        return null;
    }

    @Override
    public List<ColumnTraceDTO> trace(String targetColumnId, BreakTraceHandler handler, int maxLevel) {
        return null;
    }

    /**
     * 此方法只查找上游
     *
     * @param column 溯源开始列
     */
    public void trace2Source(String column, BreakHandler breakHandler) {
        // The start column has no output calibers, so the downstream walk later stops at it.
        ColumnContext rootContext = new ColumnContext();
        // 起始时只知道自身的guid
        rootContext.setColumnGuid(column);
        // 保存查询到所有的信息
        Map<String, ColumnContext> columnContextMap = Maps.newHashMap();
        Map<String, CaliberContext> caliberContextMap = Maps.newHashMap();
        columnContextMap.put(rootContext.columnGuid, rootContext);
        // 保存下一轮要查询的column
        Set<String> frontierColumnGuidSet = new HashSet<>();
        // The frontier holds only columns not queried before; each round replaces its contents.
        frontierColumnGuidSet.add(rootContext.columnGuid);

        // 选取的结束节点
        ColumnContext endColumnContext = null;
        // 最大迭代深度 截止
        int maxDepth = 100;
        for (int i = 0; i < maxDepth; i++) {
            // Round i asks for calibers whose output column is in the frontier, so each round
            // climbs one level upstream.
            List<CaliberContext> caliberContexts = fetchCaliberContextFromColumn(frontierColumnGuidSet);
            if (CollectionUtils.isEmpty(caliberContexts)) {
                log.info("溯源已结束, 截止溯源column: [{}]", String.join(",", frontierColumnGuidSet));
                // The frontier is a HashSet, so this takes whichever guid comes first in iteration
                // order; with several frontier columns the end column is arbitrary. In round 0 it
                // is the start column itself.
                String firstColumnGuid = null;
                for (String visitedColumnGuid : frontierColumnGuidSet) {
                    firstColumnGuid = visitedColumnGuid;
                    break;
                }
                // 选取唯一的column
                endColumnContext = columnContextMap.get(firstColumnGuid);
                break;
            } else {
                // 填充caliber guid 为下一次查询准备条件
                Set<String> caliberGuidSet = Sets.newHashSet();
                // Every caliber returned must output a column already in columnContextMap, because
                // the query began from the frontier; any other result aborts the trace.
                for (CaliberContext caliberContext : caliberContexts) {
                    String outColumnGuid = caliberContext.getOutputColumn();
                    String caliberGuid = caliberContext.getCaliberGuid();

                    ColumnContext outPutColumnContext = columnContextMap.get(outColumnGuid);
                    if (null == outPutColumnContext) {
                        log.error("获取口径失败, 查询到口径输出列并不在上游中,口径id:[{}], 输出列id:[{}]", caliberGuid, outColumnGuid);
                        throw new BigMetaException(BizErrorCode.COLUMNS_DOES_NOT_EXIST);
                    }
                    // 补充column信息
                    if (null == outPutColumnContext.inputCalibers) {
                        outPutColumnContext.inputCalibers = Sets.newHashSet();
                    }
                    // inputCalibers records which calibers feed this column; it is filled here but
                    // not read later in this method.
                    outPutColumnContext.inputCalibers.add(caliberGuid);

                    // 填充上下文map
                    caliberContextMap.put(caliberGuid, caliberContext);
                    caliberGuidSet.add(caliberGuid);
                }

                // 查询口径的输入列
                List<ColumnContext> columnContexts = fetchColumnContextFromCaliber(caliberGuidSet);
                if (CollectionUtils.isEmpty(columnContexts)) {
                    log.error("获取口径 输入列失败: [{}]", String.join(",", caliberGuidSet));
                    throw new BigMetaException(BizErrorCode.COLUMNS_DOES_NOT_EXIST);
                }
                // 清空之前的visitedColumnVidSet 用于保存下次要查询的id
                frontierColumnGuidSet.clear();
                // 填充columnContextMap
                boolean needContinue = true;
                // Each input row names the caliber that found it (queryCaliber); that caliber must
                // have been recorded in this round. Only the first row for a column guid is stored
                // in the map and added to the frontier, so a column reached again is not queried
                // twice.
                for (ColumnContext columnContext : columnContexts) {
                    String columnGuid = columnContext.columnGuid;
                    String caliberGuid = columnContext.queryCaliber;
                    CaliberContext caliberContext = caliberContextMap.get(caliberGuid);
                    if (null == caliberContext) {
                        log.error("获取口径失败, 查询到列口径并不在上游中,口径id:[{}], 列id:[{}]", caliberGuid, columnGuid);
                        throw new BigMetaException(BizErrorCode.COLUMNS_DOES_NOT_EXIST);
                    }

                    // 补充口径信息
                    if (null == caliberContext.inputColumns) {
                        caliberContext.inputColumns = Sets.newHashSet();
                    }
                    caliberContext.inputColumns.add(columnGuid);

                    // 补充column信息
                    if (null == columnContext.outputCalibers) {
                        columnContext.outputCalibers = Sets.newHashSet();
                    }
                    // outputCalibers is the downstream link that the walk after the loop follows
                    // back toward the start column.
                    columnContext.outputCalibers.add(caliberGuid);

                    // 在终止条件内部
                    if (i == (maxDepth - 1) || breakHandler.canBreak(columnContext)) {
                        // 设置结束节点
                        endColumnContext = columnContext;
                        // 打断循环
                        needContinue = false;
                        // This row becomes the end column when the handler accepts it, or
                        // unconditionally on the last allowed round (i == 99 with maxDepth 100).
                        // In that case the first input row of round 99 is chosen and the remaining
                        // rows are not linked.
                        break;
                    }
                    // 该列之前遍历过? 防止重复查询
                    if (null == columnContextMap.get(columnGuid)) {
                        // 填充上下文map
                        columnContextMap.put(columnGuid, columnContext);
                        // 放入下次要查询的set
                        frontierColumnGuidSet.add(columnGuid);
                    }

                }
                if (!needContinue) {
                    break;
                }
                // An empty frontier means every input column of this round was already known. The
                // search then ends at the first input column's stored context.
                if (frontierColumnGuidSet.isEmpty()) {
                    log.info("溯源已结束, 本轮输入列均已遍历");
                    endColumnContext = columnContextMap.get(columnContexts.get(0).columnGuid);
                    break;
                }
            }
        }

        // Only reachable if the loop ran all rounds without picking an end column.
        if (null == endColumnContext) {
            log.error("获取口径失败 无法命中终止条件");
            throw new BigMetaException(BizErrorCode.COLUMNS_DOES_NOT_EXIST);
        }

        // 从endColumn 沿输出口径向下游收集列


        List<ColumnContext> list = Lists.newArrayList();
        // Walks downstream from the end column to build the chain, ending at the column with no
        // output calibers.
        while (true) {
            list.add(endColumnContext);

            Set<String> outputCalibers = endColumnContext.outputCalibers;
            if (CollectionUtils.isEmpty(outputCalibers)) {
                break;
            }
            // 随便选出
            String firstCaliberGuid = null;
            // When a column feeds several calibers, the first one in HashSet order is followed, so
            // only one path is collected.
            for (String outPutCaliber : outputCalibers) {
                firstCaliberGuid = outPutCaliber;
                break;
            }
            CaliberContext caliberContext = caliberContextMap.get(firstCaliberGuid);
            if (null == caliberContext) {
                log.error("获取口径失败,口径无法查询,口径id:[{}]", firstCaliberGuid);
                throw new BigMetaException(BizErrorCode.COLUMNS_DOES_NOT_EXIST);
            }
            // The caliber's output column must already be in the map, since the search reached
            // this caliber from it.
            String outPutColumn = caliberContext.outputColumn;
            ColumnContext outPutColumnContext = columnContextMap.get(outPutColumn);
            if (null == outPutColumnContext) {
                log.error("获取口径失败,列信息无法查询,列id:[{}]", outPutColumn);
                throw new BigMetaException(BizErrorCode.COLUMNS_DOES_NOT_EXIST);
            }
            endColumnContext = outPutColumnContext;
        }

        for (int i = list.size() - 1; i >= 0; i--) {

        }

    }

    /**
     * 查询以给定列为输出的口径及其sql、task
     * @param columnGuidSet 输出列guid
     * @return (output_column, caliber_guid, sql_guid, task_guid)
     */
    List<CaliberContext> fetchCaliberContextFromColumn(Set<String> columnGuidSet) {
        // Three traversals are joined with a pipe. Each later statement starts from ids the
        // previous one yields via $-., and carries earlier fields forward so that every final row
        // holds output_column, caliber_guid, sql_guid and task_guid.
        StringJoiner stringJoiner = new StringJoiner(" | ");
        // (output_column, caliber_guid)
        stringJoiner.add(AlephWrappers.traversal(columnGuidSet)
                .inE("caliber_output_column")
                .inV(T.selectAs("id", "output_column"))
                .outV(T.selectAs("id", "caliber_guid"))
                .render());

        // (caliber_guid, sql_guid)
        stringJoiner.add(AlephWrappers.traversal("$-.caliber_guid")
                .inE("sql_generate_caliber")
                .inV(T.selectAs("id", "caliber_guid"))
                .outV(T.selectAs("id", "sql_guid"))
                .render() + ", $-.output_column as output_column");

        // (task_guid, sql_guid)
        stringJoiner.add(AlephWrappers.traversal("$-.sql_guid")
                .inE("task_have_sql")
                .inV(T.selectAs("id", "sql_guid"))
                .outV(T.selectAs("id", "task_guid"))
                .render() + ", $-.output_column as output_column, $-.caliber_guid as caliber_guid");
        // Rows are bound to CaliberContext through the names in its @Property annotations.
        return sessionTemplate.selectList(stringJoiner.toString(), CaliberContext.class);
    }

    /**
     * 查询口径的输入列及其所属表
     * @param caliberGuidSet 口径guid
     * @return (column_guid, query_caliber, table_guid, table_type)
     */
    List<ColumnContext> fetchColumnContextFromCaliber(Set<String> caliberGuidSet) {
        // Two piped traversals: first each caliber's input columns, then each column's owning
        // table and type, with query_caliber carried forward.
        StringJoiner stringJoiner = new StringJoiner(" | ");
        // (column_guid, query_caliber)
        stringJoiner.add(AlephWrappers.traversal(caliberGuidSet)
                .inE("caliber_input_column")
                .inV(T.selectAs("id", "query_caliber"))
                .outV(T.selectAs("id", "column_guid"))
                .render());

        // (table_guid, table_type)
        stringJoiner.add(AlephWrappers.traversal("$-.column_guid")
                .inE("table_have_column")
                .inV(T.selectAs("id", "column_guid"))
                .outV(T.selectAs("id", "table_guid"), T.selectAs("type", "table_type"))
                .render() + ", $-.query_caliber as query_caliber");
        // Each row becomes a ColumnContext whose queryCaliber names the caliber that led to it.
        return sessionTemplate.selectList(stringJoiner.toString(), ColumnContext.class);
    }

    /**
     * Checked once per input column found during the upward search; returning true makes that
     * column the end of the trace.
     */
    interface BreakHandler {
        boolean canBreak(ColumnContext columnContext);
    }

    /**
     * Holds one column vertex as read from the graph, plus the caliber links that trace2Source
     * adds.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    static class ColumnContext extends Model.V<String> {

        @Property("column_guid")
        private String columnGuid;

        @Property("table_guid")
        private String tableGuid;

        @Property("table_type")
        private String tableType;

        /**
         * These two sets are not bound to graph properties; they stay null until trace2Source
         * first adds to them.
         */
        private Set<String> inputCalibers;

        private Set<String> outputCalibers;

        /**
         * Set only when the column is loaded as a caliber input; the start column leaves it null.
         */
        @Property("query_caliber")
        private String queryCaliber;

    }

    /**
     * Holds one caliber with its output column, SQL and task as returned by the caliber query.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    static class CaliberContext extends Model.V<String> {

        @Property("output_column")
        private String outputColumn;

        /**
         * Filled by trace2Source with the guids of the input columns found for this caliber; not
         * read from the graph.
         */
        private Set<String> inputColumns;

        @Property("sql_guid")
        private String sqlGuid;

        @Property("task_guid")
        private String taskGuid;

        /**
         * Key of caliberContextMap in trace2Source.
         */
        @Property("caliber_guid")
        private String caliberGuid;

        private String express;

    }
}
