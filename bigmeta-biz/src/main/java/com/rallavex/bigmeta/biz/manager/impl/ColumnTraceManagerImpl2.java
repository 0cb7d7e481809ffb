/*
 * Traces a column's lineage back through the calibers (process entities) that write it, and
 * returns a flat list of ColumnTraceDTO nodes, one per traced column, in depth-first pre-order.
 * The public trace entry builds an empty CaliberTraceContext. The recursive trace calls
 * directCaliberExpression, which queries the graph for the calibers writing the column, joins
 * their expressions with UNION, and fills the context's physics, constant, task and function sets
 * through buildDirectCaliberExpress. trace turns those sets into one DTO, then recurses into each
 * physics column with fresh per-node sets. The traced-column set, expression cache and break
 * handler are shared across the whole run.
 */
package com.rallavex.bigmeta.biz.manager.impl;

import com.alibaba.fastjson.JSON;
import com.rallavex.aleph.core.binding.AlephWrappers;
import com.rallavex.aleph.core.condition.common.T;
import com.rallavex.aleph.core.session.AlephSessionTemplate;
import com.rallavex.bigmeta.base.TenantId;
import com.rallavex.bigmeta.biz.caliber.visitor.CaliberTraceFormatter;
import com.rallavex.bigmeta.biz.manager.ColumnTraceManager;
import com.rallavex.bigmeta.biz.manager.dto.CaliberContext;
import com.rallavex.bigmeta.biz.manager.dto.CaliberTraceContext;
import com.rallavex.bigmeta.biz.manager.dto.ColumnContext;
import com.rallavex.bigmeta.biz.manager.dto.ColumnTraceDTO;
import com.rallavex.bigmeta.biz.manager.handler.BreakTraceHandler;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.convert.enums.TableType;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDefaultDO;
import com.rallavex.bigmeta.parse.build.antlr.postgresql.PostgreSQLStatementParser;
import com.rallavex.bigmeta.service.EntityDefaultService;
import com.rallavex.bigmeta.service.req.EntityDefaultRequest;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ColumnTraceManagerImpl2 implements ColumnTraceManager {
    private static final Logger log = LoggerFactory.getLogger(ColumnTraceManagerImpl2.class);

    /**
     * Runs the piped graph statements built by the two query methods and maps the rows onto
     * CaliberContext and ColumnContext.
     */
    @Resource
    private AlephSessionTemplate sessionTemplate;

    /**
     * Loads Task and Process entity JSON by guid, used for task names and for caliber expressions
     * and function lists.
     */
    @Resource
    private EntityDefaultService entityDefaultService;

    /**
     * A single static instance serves every expression rewrite; the trace context is passed in on
     * each visit call.
     */
    public static final CaliberTraceFormatter formatter = new CaliberTraceFormatter();



    /**
     * Every set and the expression cache start empty, and the context carries this manager as its
     * ColumnTraceManager before tracing starts at level 0.
     */
    @Override
    public List<ColumnTraceDTO> trace(String targetColumnId, BreakTraceHandler handler, int maxLevel) {
        CaliberTraceContext traceContext = new CaliberTraceContext();
        traceContext.setTracedColumnSet(Sets.newHashSet());
        traceContext.setBreakTraceHandler(handler);
        traceContext.setColumnTraceManager(this);
        traceContext.setFunctions(Sets.newHashSet());
        traceContext.setPhysicsColumnSet(Sets.newHashSet());
        traceContext.setTaskIdSet(Sets.newHashSet());
        traceContext.setExpressCacheMap(Maps.newHashMap());
        traceContext.setConstantColumnSet(Sets.newHashSet());
        return trace(targetColumnId, traceContext, 0, maxLevel);
    }


    /**
     * 递归溯源
     *
     * @param targetColumnId 目标列
     * @param traceContext 溯源参数
     * @param currentLevel 当前递归层级
     * @param maxLevel 最大递归层级
     */
    public List<ColumnTraceDTO> trace(String targetColumnId, CaliberTraceContext traceContext, int currentLevel, int maxLevel) {
        log.info("开始溯源,column: [{}], level:[{}]", targetColumnId, currentLevel);
        List<ColumnTraceDTO> result = Lists.newArrayList();

        // Depth stops at maxLevel or 20, whichever is lower. For example, maxLevel 50 still yields
        // only levels 0 to 19, and maxLevel 0 returns an empty list.
        if (currentLevel >= maxLevel || currentLevel >= 20) {
            log.info("递归层次大等于最大递归,溯源停止,column:[{}], maxLevel:[{}]", targetColumnId, maxLevel);

            return result;
        }


        // The break handler is skipped at level 0, so a start column that is itself a break point
        // still gets its own node.
        if (null != traceContext.getBreakTraceHandler()
            && traceContext.getBreakTraceHandler().canBreak(targetColumnId)
            && currentLevel != 0) {
            log.info("溯源已结束, 溯源到中断表,column: [{}]", targetColumnId);
            return result;
        }

        // Fills traceContext's physics, constant, task and function sets as a side effect, and
        // trace reads them below. On a cache hit nothing is added, so a child with fresh sets gets
        // no inputs and no children.
        String directCaliberExpress = directCaliberExpression(targetColumnId, traceContext);
        // A column with no caliber still gets its qualified name as its expression, so it yields a
        // leaf node rather than stopping here.
        if (StringUtils.isBlank(directCaliberExpress)) {
            log.info("targetColumnId:[{}] 对应的表达式为空,directCaliberExpress:[{}]", targetColumnId, directCaliberExpress);
            return result;
        }

        ColumnTraceDTO columnTraceDTO = new ColumnTraceDTO();

        Set<String> inputColumns = Sets.newHashSet();
        Set<String> inputTables = Sets.newHashSet();
        Set<String> topInputColumns = Sets.newHashSet();

        // Inputs include both physics columns and constant-output columns, but only the physics
        // set drives recursion below.
        if (CollectionUtils.isNotEmpty(traceContext.getPhysicsColumnSet())) {
            topInputColumns.addAll(traceContext.getPhysicsColumnSet());
        }
        if (CollectionUtils.isNotEmpty(traceContext.getConstantColumnSet())) {
            topInputColumns.addAll(traceContext.getConstantColumnSet());
        }
        // For example, the column "p0.p1.p2.s.t.c" adds "s.t.c" to inputColumns and "s.t" to
        // inputTables.
        for (String physicsColumn : topInputColumns) {
            String inputColumn = buildColumn(physicsColumn);
            String inputTable = buildTable(physicsColumn);
            inputColumns.add(inputColumn);
            inputTables.add(inputTable);
        }

        //任务名
        Set<String> taskNames = Sets.newHashSet();
        // Task ids come from every caliber that produced this column and are looked up in one
        // batch; entities without a JSON name add no task name.
        if (CollectionUtils.isNotEmpty(traceContext.getTaskIdSet())) {
            List<EntityDefaultDO> entityDefaultDOList = entityDefaultService.selectEntityDefaultList(TenantId.DEFAULT_TENANT_ID, "Task", new ArrayList<>(traceContext.getTaskIdSet()));
            if (CollectionUtils.isNotEmpty(entityDefaultDOList)) {
                for (EntityDefaultDO entityDefaultDO : entityDefaultDOList) {
                    ObjectNode entityDefaultJson = entityDefaultDO.getJson();
                    if (Objects.nonNull(entityDefaultJson) && entityDefaultJson.has("name")) {
                        taskNames.add(entityDefaultJson.get("name").asText());
                    }
                }
            }
        }

        columnTraceDTO.setInputColumns(inputColumns);
        columnTraceDTO.setInputTables(inputTables);

        columnTraceDTO.setOutputColumns(Sets.newHashSet(buildColumn(targetColumnId)));
        columnTraceDTO.setOutputTables(Sets.newHashSet(buildTable(targetColumnId)));
        columnTraceDTO.setFunctions(traceContext.getFunctions());

        columnTraceDTO.setExpress(directCaliberExpress);
        // Level is the recursion depth, which is 0 for the requested column.
        columnTraceDTO.setLevel(currentLevel);
        columnTraceDTO.setTaskIds(traceContext.getTaskIdSet());
        columnTraceDTO.setTaskNames(taskNames);
        result.add(columnTraceDTO);


        // Each physics input gets its own context whose per-node sets start empty, so a child DTO
        // lists only its own inputs. Sharing the cache and traced-column set lets a column already
        // expanded in another branch be served from cache, and lets cycles be caught across
        // branches.
        if (CollectionUtils.isNotEmpty(traceContext.getPhysicsColumnSet())) {
            for (String physicsColumnId : traceContext.getPhysicsColumnSet()) {
                CaliberTraceContext newCtx = new CaliberTraceContext();
                newCtx.setColumnTraceManager(traceContext.getColumnTraceManager());
                newCtx.setTracedColumnSet(traceContext.getTracedColumnSet());
                newCtx.setBreakTraceHandler(traceContext.getBreakTraceHandler());
                newCtx.setExpressCacheMap(traceContext.getExpressCacheMap());
                newCtx.setFunctions(Sets.newHashSet());
                newCtx.setPhysicsColumnSet(Sets.newHashSet());
                newCtx.setTaskIdSet(Sets.newHashSet());
                newCtx.setConstantColumnSet(Sets.newHashSet());
                // Children are appended right after their parent, which gives depth-first
                // pre-order.
                result.addAll(trace(physicsColumnId, newCtx, currentLevel + 1, maxLevel));
            }
        }

        return result;
    }

    /**
     * 口径表达式溯源
     */
    @Override
    public String directCaliberExpression(String targetColumnId, CaliberTraceContext traceContext) {
        log.info("开始口径表达式溯源,targetColumnId:[{}], physicsColumnSet:[{}]", targetColumnId, JSON.toJSONString(traceContext.getPhysicsColumnSet()));
        // Only a non-blank cached value counts as a hit, so a blank entry is queried again.
        if (StringUtils.isNotBlank(traceContext.getExpressCacheMap().get(targetColumnId))) {
            log.info("targetColumnId:[{}]已在缓存中,直接返回缓存数据", targetColumnId);
            return traceContext.getExpressCacheMap().get(targetColumnId);
        }

        //查询 出targetColumnId对应的口径集合
        List<CaliberContext> caliberContexts = queryCaliberByOutputColumnId(targetColumnId);
        // No caliber writes this column, so its expression is its own qualified name, such as
        // "s.t.c", cached so later lookups skip the graph query.
        if (CollectionUtils.isEmpty(caliberContexts)) {
            log.info("溯源已结束, 截止溯源column: [{}]", targetColumnId);
            String defaultExpression = defaultExpression(targetColumnId);
            traceContext.getExpressCacheMap().put(targetColumnId, defaultExpression);
            return defaultExpression;
        }

        //循环依赖 校验
        if (traceContext.getTracedColumnSet().contains(targetColumnId)) {
            log.info("targetColumnId:[{}]存在环的问题", targetColumnId);
            // On a cycle, the raw caliber expressions are returned unexpanded and uncached, and no
            // context set is touched.
            return getOriginalUnionExpression(caliberContexts);
        }
        // The column is marked before its expression is built. Re-entering it before its result is
        // cached hits the cycle check above, while a finished column returns from the cache first.
        traceContext.getTracedColumnSet().add(targetColumnId);

        //压缩表达式
        StringBuilder compressedExpression = new StringBuilder();
        // Each caliber's expression is expanded separately and the results are joined. For
        // example, calibers A and B give "A' UNION B'", which is then cached under the target
        // column.
        for (int i = 0; i < caliberContexts.size(); i++) {
            traceContext.getTaskIdSet().add(caliberContexts.get(i).getTaskId());

            //收集函数
            if (CollectionUtils.isNotEmpty(caliberContexts.get(i).getFunctions())) {
                traceContext.getFunctions().addAll(caliberContexts.get(i).getFunctions());
            }

            if (i > 0) {
                compressedExpression.append(" UNION ");
            }

            compressedExpression.append(buildDirectCaliberExpress(targetColumnId, caliberContexts.get(i).getCaliberGuid(), caliberContexts.get(i).getExpress(),traceContext));
        }
        String express = compressedExpression.toString();
        traceContext.getExpressCacheMap().put(targetColumnId, express);
        return express;
    }

    /**
     * Joins the expressions exactly as stored, with no temp-table expansion; an empty list gives
     * "".
     */
    private String getOriginalUnionExpression(List<CaliberContext> caliberContexts) {
        if (CollectionUtils.isEmpty(caliberContexts)) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        for (int i = 0; i < caliberContexts.size(); i++) {
            if (i > 0) {
                result.append(" UNION ");
            }
            result.append(caliberContexts.get(i).getExpress());
        }
        return result.toString();
    }

    /**
     * Sorts the caliber's input columns into the context and returns its expression, rewritten by
     * the formatter only when some input belongs to a temp table.
     */
    private String buildDirectCaliberExpress(String targetColumnId,String caliberId, String expression,CaliberTraceContext ctx) {
        List<ColumnContext> columnContexts = queryColumnByOutputCaliberId(caliberId);
        // A caliber with no input columns is a constant. The target column, not the caliber, goes
        // into the constant set, so trace lists it as an input without recursing.
        if (CollectionUtils.isEmpty(columnContexts)) {
            log.error("口径没有任何输入列,该口径为常量, 口径id: [{}]", caliberId);
            ctx.getConstantColumnSet().add(targetColumnId);
            return expression;
        }

        Set<String> physicsColumnSet = ctx.getPhysicsColumnSet();
        Set<String> tempColumnIdSet = Sets.newHashSet();

        for (ColumnContext columnContext : columnContexts) {
            // Any table type other than TEMP_TABLE, including null, counts as physical, and those
            // columns go to the physics set for later recursion.
            if (!TableType.TEMP_TABLE.name().equals(columnContext.getTableType())) {
                physicsColumnSet.add(columnContext.getColumnGuid());
            } else {
                tempColumnIdSet.add(columnContext.getColumnGuid());
            }
        }

        if (tempColumnIdSet.isEmpty()) {
            // 不含有临时列
            log.info("caliberId:[{}] 没有任何输入列属于临时表,直接返回", caliberId);
            return expression;
        }

        log.info("caliberId:[{}] 的输入列属于临时表,临时表的列:[{}],表达式:[{}]", caliberId,JSON.toJSONString(tempColumnIdSet), expression);
        // 含有临时表列

        ctx.setTempColumnSet(tempColumnIdSet);
        // Reset for every caliber with temp inputs, so state left by an earlier caliber of the
        // same column does not carry over.
        ctx.setTracedTempColumnSet(Sets.newHashSet());
        // The expression is parsed into a PostgreSQL expression AST and rewritten by the
        // formatter, using ctx for the temp columns to handle.
        String result = (String) formatter.visit(PostgreSQLStatementParser.buildExpressionAst(expression), ctx);

        // Temp columns the formatter recorded as traced are dropped. When called from
        // directCaliberExpression, the traced-column set already holds the target column, so the
        // removal loop runs.
        if (CollectionUtils.isNotEmpty(ctx.getTempColumnSet())) {
            if (CollectionUtils.isNotEmpty(ctx.getTracedColumnSet())) {
                for (String tracedTempColumn : ctx.getTracedTempColumnSet()) {
                    ctx.getTempColumnSet().remove(tracedTempColumn);
                }
            }

            // 有临时列没有被处理掉
            if (CollectionUtils.isNotEmpty(ctx.getTempColumnSet())) {
                log.info("有临时列没有经过跳过处理,将其作为物理列,caliberId:[{}],临时列集合:[{}],表达式:[{}]", caliberId,JSON.toJSONString(tempColumnIdSet), expression);
                // Remaining temp columns are treated as physical, so trace recurses into them like
                // ordinary inputs.
                ctx.getPhysicsColumnSet().addAll(ctx.getTempColumnSet());
            }
        }
         return result;
    }


    /**
     * 根据column id查询输出该列的口径
     *
     * @param columnId 列id
     * @return 口径列表
     */
    private List<CaliberContext> queryCaliberByOutputColumnId(String columnId) {
        // Two-stage nGQL pipeline. Stage one walks back from the column over process_output_column
        // and sql_contain_process edges to yield caliber_guid and sql_guid. Stage two starts from
        // each piped sql_guid, walks task_have_sql back to its task and carries caliber_guid
        // forward.
        StringJoiner joiner = new StringJoiner(" | ");
        joiner.add(AlephWrappers
                .traversal(columnId)
                .inE("process_output_column")
                .inE("sql_contain_process")
                .inV(T.selectAs("id", "caliber_guid"))
                .outV(T.selectAs("id", "sql_guid"))
                .render());
        // The rendered traversal quotes the placeholder as a literal id, so the quoted form is
        // swapped for the pipe reference $-.sql_guid.
        joiner.add(AlephWrappers
                        .traversal("{{sql_guid}}")
                        .inE("task_have_sql")
                        .inV(T.selectAs("id", "sql_guid"))
                        .outV(T.selectAs("id", "task_guid"))
                        .render()
                        .replace("\"{{sql_guid}}\"", "$-.sql_guid")
                + ", $-.caliber_guid as caliber_guid");

        String statement = joiner.toString();
        LogUtils.info(log, "query caliber used nGQL: {}", statement);
        List<CaliberContext> caliberContexts = sessionTemplate.selectList(statement, CaliberContext.class);

        //补充填充信息
        for (CaliberContext caliberContext : caliberContexts) {
            // Each caliber is enriched from its Process entity. If the entity or its JSON is
            // missing, the caliber is left as the query mapped it.
            EntityDefaultRequest entityDefaultRequest = new EntityDefaultRequest();
            entityDefaultRequest.setGuid(caliberContext.getCaliberGuid());
            entityDefaultRequest.setTypeCode("Process");
            entityDefaultRequest.setTenantId(TenantId.DEFAULT_TENANT_ID);
            EntityDefaultDO entityDefaultDO = entityDefaultService.selectEntityDefault(entityDefaultRequest);
            if (null == entityDefaultDO) {
                continue;
            }
            ObjectNode entityDefaultJson = entityDefaultDO.getJson();
            if (Objects.isNull(entityDefaultJson)) {
                continue;
            }

            //表达式
            if (entityDefaultJson.has("expression")) {
                caliberContext.setExpress(entityDefaultJson.get("expression").asText());
            }

            //函数
            if (entityDefaultJson.has("functions")) {
                String functions = entityDefaultJson.get("functions").asText();
                // Splits on commas without trimming and drops blank pieces. For example, "f1,,f2"
                // gives {f1, f2}, while " f2" would keep its leading space.
                caliberContext.setFunctions(Splitter.on(",").splitToStream(functions)
                    .filter(StringUtils::isNotBlank)
                    .collect(Collectors.toSet()));
            }
        }

        return caliberContexts;
    }

    /**
     * 根据caliberGuid查输入column
     *
     * @param caliberId 口径id
     * @return 输入列列表
     */
    private List<ColumnContext> queryColumnByOutputCaliberId(String caliberId) {
        // Same pipeline shape. Stage one finds the caliber's input columns over incoming
        // column_input_process edges. Stage two maps each piped column_guid through
        // table_have_column to its table guid and type, which buildDirectCaliberExpress uses to
        // spot temp tables.
        StringJoiner joiner = new StringJoiner(" | ");
        joiner.add(AlephWrappers
                .traversal(caliberId)
                .inE("column_input_process")
                .inV(T.selectAs("id", "caliber_guid"))
                .outV(T.selectAs("id", "column_guid"))
                .render());
        joiner.add(AlephWrappers
                .traversal("{{column_guid}}")
                .inE("table_have_column")
                .inV(T.selectAs("id", "column_guid"))
                .outV(T.selectAs("id", "table_guid"), T.selectAs("type", "table_type"))
                .render()
                .replace("\"{{column_guid}}\"", "$-.column_guid"));

        String statement = joiner.toString();
        LogUtils.info(log, "query column used nGQL: {}", statement);
        return sessionTemplate.selectList(statement, ColumnContext.class);
    }


    /**
     * Keeps the fourth to sixth dot-separated parts of a six-part id, so "p0.p1.p2.s.t.c" gives
     * "s.t.c". The assert only runs with assertions enabled, and fewer than six parts throws
     * ArrayIndexOutOfBoundsException.
     */
    private String buildColumn(String columnId) {
        String[] split = columnId.split("\\.");
        assert split.length == 6;
        return split[3] + "." + split[4] + "." + split[5];
    }

    /**
     * Uses the same split but keeps only the fourth and fifth parts, such as "s.t", as the
     * column's table.
     */
    private String buildTable(String columnId) {
        String[] split = columnId.split("\\.");
        assert split.length == 6;
        return split[3] + "." + split[4];
    }

    /**
     * Gives the same text as buildColumn, so a column without a caliber is represented by its own
     * qualified name.
     */
    private String defaultExpression(String columnId) {
        String[] split = columnId.split("\\.");
        assert split.length == 6;
        return split[3] + "." + split[4] + "." + split[5];
    }
}
