/*
 * Infers which columns each table scan in a query needs by walking the query's expressions, and
 * falls back to fetched table metadata when that inference cannot be relied on.
 * trySelfFillFromScopeMetadata is the entry point. It treats WHERE, plus JOIN ON and lateral-view
 * UDTF calls, as direct references and HAVING, GROUP BY and ORDER BY as indirect ones, then calls
 * trySelfFillScanScopeMetadata for each unfilled ScanScope, which adds the SELECT expressions and
 * runs traceIdentifier over them all. traceIdentifier writes into sets shared through
 * IdentifierTraceContext: the identifiers some table has claimed, and every identifier seen under
 * its direct or indirect key. A select * or count(*), or a leftover unclaimed identifier that has
 * no prefix or carries a scanned alias, makes every scan filled in the call reload its columns
 * through fillScanScopeByMeta and the batch cache that fillMetadata fills; for joins, hold columns
 * are then rebuilt with lateral views last.
 */
package com.rallavex.bigmeta.parse.build;

import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.CaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.FunctionExpression;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.expression.WhenExpression;
import com.rallavex.bigmeta.parse.ast.expression.WindowExpression;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.input.JoinScope;
import com.rallavex.bigmeta.parse.ast.scope.input.LateralViewScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ProjectScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ScanScope;
import com.rallavex.bigmeta.parse.ast.select.AllColumns;
import com.rallavex.bigmeta.parse.ast.select.BaseSelectItem;
import com.rallavex.bigmeta.parse.ast.select.Select;
import com.rallavex.bigmeta.parse.ast.select.SingleColumn;
import com.rallavex.bigmeta.parse.ast.selectClause.BaseSelectClause;
import com.rallavex.bigmeta.parse.ast.selectClause.SortItem;
import com.rallavex.bigmeta.parse.build.context.BaseParserContext;
import com.rallavex.bigmeta.parse.build.context.IdentifierTraceContext;
import com.rallavex.bigmeta.parse.exception.MissingMetadataException;
import com.rallavex.bigmeta.parse.meta.IMetaFetcher;
import com.rallavex.bigmeta.parse.util.GuidUtil;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class ScopeMetadataFillUtils {
    /**
     * Keys of the identifier map shared through IdentifierTraceContext; traceIdentifier compares
     * its referenceKey with the indirect key, case-insensitively, to decide whether select aliases
     * may count as traced.
     */
    private static final String DIRECT_EXPRESSION_KEY = "direct";
    private static final String INDIRECT_EXPRESSION_KEY = "indirect";

    /**
     * 基于select中的结果来填充On前的JoinScope,即JoinScope中影响上下结果的列信息。
     * 此方法是基于不存在select * 情况下的推测。
     * 如果select 为* 或者 table.*，则回退到从元数据中获取全量列。
     *
     * @param fromScope      ScanScope代表from 下的表，JoinScope代表JoinON前的信息
     * @param projectScope   project中的信息
     * @param metaFetcher    元数据客户端
     * @param parserContext  解析上下文
     */
    public static void trySelfFillFromScopeMetadata(
        BaseScope fromScope,
        ProjectScope projectScope,
        IMetaFetcher metaFetcher,
        BaseParserContext parserContext
    ) {
        // 获取 select 之外，where、having、groupBy、orderBy 中的实际表达式列表

        Set<BaseExpression> directRefExpList = getDirectRefExpList(projectScope);
        // Both sets are fresh and mutable: the join branch adds ON and UDTF expressions to the
        // direct one, and trySelfFillScanScopeMetadata adds the SELECT expressions to it in place.
        Set<BaseExpression> indirectRefExpList = getIndirectRefExpList(projectScope);

        // 已追踪到归属的 identifier
        Set<IdentifierExpression> tracedIdentifiers = new HashSet<>();

        // 按直接/间接引用记录所有使用到的identifier
        Map<String, Set<IdentifierExpression>> allIdentifierExp = new HashMap<>();
        // Both keys are created up front because traceIdentifier adds through get(referenceKey)
        // without a null check, and the size sum below reads both.
        allIdentifierExp.put(DIRECT_EXPRESSION_KEY, new HashSet<>());
        allIdentifierExp.put(INDIRECT_EXPRESSION_KEY, new HashSet<>());
        // Starts true and is only ever lowered, so one failing scan in a join is enough to send
        // every scan filled in this call to metadata.
        Boolean fillSuccess = true;
        // Only scans filled by inference in this call are reset on failure; scans that already had
        // columns keep them.
        List<ScanScope> nowScanScopes = new ArrayList<>();

        // Set only inside the join branch once a child has been filled, which is what lets the
        // later cast of fromScope to JoinScope hold.
        boolean rebuildJoinHoldColumns = false;
        List<LateralViewScope> lateralViewScopes = Lists.newArrayList();
        // 普通的select
        if (fromScope instanceof ScanScope) {
            ScanScope scanScope = (ScanScope) fromScope;
            // 已填充过 meta，忽略此次填充
            if (CollectionUtils.isNotEmpty(scanScope.getColumns())) {
                return;
            }
            IdentifierTraceContext traceContext =
                new IdentifierTraceContext(
                    false,
                    tracedIdentifiers,
                    allIdentifierExp,
                    metaFetcher,
                    parserContext,
                    true
                );
            fillSuccess =
                trySelfFillScanScopeMetadata(
                    scanScope,
                    directRefExpList,
                    indirectRefExpList,
                    projectScope,
                    traceContext
                );
            nowScanScopes.add(scanScope);
        } else if (fromScope instanceof JoinScope) {
            JoinScope joinScope = (JoinScope) fromScope;

            // relation的on关联表达式
            Set<BaseExpression> onExpressions =
                joinScope
                    .getJoinOnList()
                    .stream().map(BaseSelectClause::getExpression)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet());

            List<BaseScope> children = joinScope.getChildren();
            directRefExpList.addAll(onExpressions);

            // This pass runs before any scan is traced so that columns used only inside a UDTF
            // call, such as the argument of a lateral-view function, are already in the direct
            // set.
            for (BaseScope joinBaseScope : children) {
                if (joinBaseScope instanceof LateralViewScope) {
                    LateralViewScope lv = (LateralViewScope) joinBaseScope;
                    directRefExpList.add(lv.getUdtfColumn().getFunctionExpression());
                    lateralViewScopes.add(lv);
                }
            }
            // Lateral views and any other non-scan children are not filled here.
            for (BaseScope joinBaseScope : children) {
                if (!(joinBaseScope instanceof ScanScope)) {
                    continue;
                }
                ScanScope scanScope = (ScanScope) joinBaseScope;
                // 当columns为空时，才需要自动填充,否则使用原有信息。
                if (CollectionUtils.isEmpty(scanScope.getColumns())) {
                    // Each child gets its own context, but all of them share tracedIdentifiers and
                    // allIdentifierExp, so an identifier claimed by one child counts as traced in
                    // the check after the loop.
                    IdentifierTraceContext traceContext =
                        new IdentifierTraceContext(
                            true,
                            tracedIdentifiers,
                            allIdentifierExp,
                            metaFetcher,
                            parserContext,
                            true
                        );
                    Boolean fillSuccessInner =
                        trySelfFillScanScopeMetadata(
                            scanScope,
                            directRefExpList,
                            indirectRefExpList,
                            projectScope,
                            traceContext
                        );
                    // A true result never overwrites an earlier false.
                    if (!fillSuccessInner) {
                        fillSuccess = fillSuccessInner;
                    }
                    nowScanScopes.add(scanScope);
                    rebuildJoinHoldColumns = true;
                }
            }
        }

        // Taken before the removals below, so it counts every distinct identifier seen in all
        // traces.
        Integer allIdentifierExpSize =
            allIdentifierExp.get(DIRECT_EXPRESSION_KEY).size() + allIdentifierExp.get(INDIRECT_EXPRESSION_KEY).size();
        Set<IdentifierExpression> traceDirect = allIdentifierExp.get(DIRECT_EXPRESSION_KEY);
        Set<IdentifierExpression> traceInDirect = allIdentifierExp.get(INDIRECT_EXPRESSION_KEY);

        // 移除已追踪到归属的identifier，剩余的为未能追踪的
        traceDirect.removeAll(tracedIdentifiers);
        traceInDirect.removeAll(tracedIdentifiers);

        List<String> scanAliasList = nowScanScopes.stream().map(BaseScope::getAlias).collect(Collectors.toList());
        // 未追踪的identifier中，前缀属于当前表或无前缀的，视为推断失败

        Set<IdentifierExpression> expCheck = new HashSet<>();
        // For select a from x join y, the unprefixed a equals neither alias, so no scan claims it;
        // it ends up here and forces the fallback. An unclaimed y.c is ignored when y was not
        // filled in this call. The alias test uses getPrefix while the null test uses
        // getPrefixPart.
        expCheck.addAll(
            traceDirect.stream()
                .filter(x -> scanAliasList.contains(x.getPrefix()) || x.getPrefixPart() == null)
                .collect(Collectors.toList())
        );
        expCheck.addAll(
            traceInDirect.stream()
                .filter(x -> scanAliasList.contains(x.getPrefix()) || x.getPrefixPart() == null)
                .collect(Collectors.toList())
        );

        // Fallback happens when a trace failed (select *, t.* or a starred function call) or when
        // some identifier that should belong to a filled scan stayed untraced.
        if (
            !fillSuccess
                || (CollectionUtils.isNotEmpty(expCheck) && allIdentifierExpSize != 0)) {
            // 当自动推断失败时，需要重新从meta中获取。
            for (ScanScope scanScope : nowScanScopes) {

                // Cleared first so that no partly inferred list survives; a recursive-virtual scan
                // is skipped by fillScanScopeByMeta and stays empty.
                scanScope.setColumns(Collections.emptyList());
                fillScanScopeByMeta(scanScope, metaFetcher, parserContext);
                // Regenerates the scan's hold columns from the full metadata column list.
                scanScope.fillByColumns();
            }
        }
        if (rebuildJoinHoldColumns) {
            JoinScope joinScope = (JoinScope) fromScope;
            List<BaseScope> children = joinScope.getChildren();
            for (LateralViewScope lateralViewScope : lateralViewScopes) {
                // Lateral views are taken out of the list handed to fillInHoldColumns, so the
                // join's hold columns come only from its other children.
                children.remove(lateralViewScope);
            }
            joinScope.getHoldColumns().clear();
            joinScope.fillInHoldColumns(children.toArray(new BaseScope[0]));

            // The order matters: each lateral view recomputes its hold columns from the already
            // rebuilt join and is then re-added through addChild, after the other children.
            for (LateralViewScope lateralViewScope : lateralViewScopes) {
                lateralViewScope.getHoldColumns().clear();
                lateralViewScope.fillInHoldColumns(joinScope);
                joinScope.addChild(lateralViewScope);
            }
        }
    }

    /**
     * Loads a scan's full column list from the per-parse metadata cache and fetches all involved
     * tables in one batch on a cache miss. It throws MissingMetadataException, naming the table's
     * full guid, when no columns are found, which includes an empty list returned by the fetch.
     */
    private static void fillScanScopeByMeta(
        ScanScope scanScope,
        IMetaFetcher metaFetcher,
        BaseParserContext parserContext) {
        if (scanScope.isWithRecursiveVirtual()) {
            // 递归时，可以忽略该字段自身填充
            return;
        }

        Map<String, List<String>> tableColumnMap =
            parserContext.getExternalOutput().getAllMeta();
        // 尚未缓存该表的 meta 时，批量拉取

        if (!tableColumnMap.containsKey(scanScope.getTableGuid())) {
            // One miss fetches every input table and the output table together, so later scans in
            // the same parse normally find their table cached.
            fillMetadata(metaFetcher, parserContext);
        }

        List<String> columns =
            tableColumnMap.get(scanScope.getTableGuid());
        if (CollectionUtils.isEmpty(columns)) {
            throw new MissingMetadataException(
                GuidUtil.getTableFullGuid(scanScope.getTableGuid(), parserContext.getParserOptions())
            );
        }
        scanScope.setColumns(columns);
        // 缓存该表的列信息
        parserContext.getExternalOutput().getAllMeta().put(scanScope.getTableGuid(), columns);
    }

    /**
     * Fetches columns for all input tables and the output table in one getBatchColumns call and
     * merges them into the cache, replacing entries under the same key. A null or empty result
     * leaves the cache unchanged. A null metaFetcher throws, because reaching this path means the
     * metadata is required.
     */
    public static void fillMetadata(
        IMetaFetcher metaFetcher,
        BaseParserContext parserContext
    ) {
        Map<String, List<String>> tableColumnMap =
            parserContext.getExternalOutput().getAllMeta();

        Set<MultiplePartName> allTableNames = new HashSet<>();
        allTableNames.addAll(parserContext.getExternalOutput().getInputTableNames());
        // The output table is added beside the inputs; the set holds it once if it is also an
        // input.
        allTableNames.add(parserContext.getExternalOutput().getOutputTableName());

        /**
         * 如果需要查询远程 TableMetaInfo
         * 说明在语法解析时，meta为强诉求。
         */
        if (metaFetcher == null) {
            throw new RuntimeException(
                "need get remote metadata but metaFetcher is null"
            );
        }
        Map<String, List<String>> tableColumns =
            metaFetcher.getBatchColumns(
                allTableNames,
                parserContext.getParserOptions()
            );

        if (MapUtils.isNotEmpty(tableColumns)) {
            tableColumns.forEach((x, y) -> tableColumnMap.put(x, y));
        }
    }

    /**
     * 填充outputScope 填充ScanScope的 meta信息
     *
     * @param scanScope
     */
    public static Boolean trySelfFillScanScopeMetadata(
        ScanScope scanScope,
        Set<BaseExpression> directRefExpList,
        Set<BaseExpression> indirectRefExpList,
        ProjectScope projectScope,
        IdentifierTraceContext traceContext
    ) {
        // Infers one scan's columns from the identifiers attributed to it and returns whether the
        // result can be relied on. Since the SELECT expressions are added into the caller's direct
        // set, later join children see them again, which the set absorbs. A * or t.* item returns
        // false here before any tracing, and the columns stay untouched.
        directRefExpList.addAll(getSelectItemExpression(projectScope, traceContext));

        // select 中的别名，需要将其排除
        Set<String> selectAlias = getSelectAlias(projectScope);

        // 如果select * 情况出现，则immediately终止
        if (!traceContext.getTraceSuccess()) {
            return false;
        }

        Set<String> scanScopeColumns = new HashSet<>();
        // 当多表出现时，需要使用前缀匹配表达是否归属当前表。
        for (BaseExpression baseExpression : directRefExpList) {
            traceIdentifier(
                baseExpression,
                scanScopeColumns,
                scanScope.getAlias(),
                traceContext,
                selectAlias,
                DIRECT_EXPRESSION_KEY
            );
        }

        for (BaseExpression baseExpression : indirectRefExpList) {
            traceIdentifier(
                baseExpression,
                scanScopeColumns,
                scanScope.getAlias(),
                traceContext,
                selectAlias,
                INDIRECT_EXPRESSION_KEY
            );
        }

        if (!scanScope.isWithRecursiveVirtual()) {
            // Recursive virtual scans are traced, so their identifiers still count as claimed, but
            // their columns are not set; column order follows HashSet iteration and is
            // unspecified.
            scanScope.setColumns(new ArrayList<>(scanScopeColumns));
            // 初次装载元数据信息，生成所有HoldColumns
            scanScope.fillByColumns();
        }
        // This can be false even after columns were set, when a count(*) was met during tracing.
        return traceContext.getTraceSuccess();
    }

    /**
     * 直接引用的表达式列表
     */
    public static Set<BaseExpression> getDirectRefExpList(ProjectScope projectScope) {
        // Only the WHERE condition is direct here; JOIN ON and UDTF expressions are added by the
        // caller.
        Set<BaseExpression> expressions = new HashSet<>();

        if (Objects.nonNull(projectScope.getWhere())) {
            expressions.add(projectScope.getWhere().getExpression());
        }

        return expressions;
    }

    /**
     * 间接引用的表达式列表 =
     * groupBy + having + orderBy
     */
    public static Set<BaseExpression> getIndirectRefExpList(ProjectScope projectScope) {
        // Identifiers in these clauses may name select aliases, e.g. ORDER BY total after x.a +
        // y.b AS total, which traceIdentifier then accepts as traced in multi-table queries.
        Set<BaseExpression> expressions = new HashSet<>();
        if (Objects.nonNull(projectScope.getHaving())) {
            expressions.add(projectScope.getHaving().getExpression());
        }

        if (Objects.nonNull(projectScope.getGroupBy())) {
            List<BaseExpression> groupByKeys = projectScope.getGroupBy().getGroupItems();
            expressions.addAll(groupByKeys);
        }

        if (Objects.nonNull(projectScope.getOrderBy())) {
            List<SortItem> orderBy = projectScope.getOrderBy().getSortItems();
            orderBy.forEach(key -> expressions.add(key.getSortKey()));
        }

        return expressions;
    }

    /**
     * A * or t.* item marks the trace failed, but the loop still collects the remaining items; any
     * item that is neither AllColumns nor SingleColumn throws UnsupportedOperationException.
     */
    private static Set<BaseExpression> getSelectItemExpression(
        ProjectScope projectScope,
        IdentifierTraceContext traceContext
    ) {
        Set<BaseExpression> expressions = new HashSet<>();

        Select select = projectScope.getSelect();
        List<BaseSelectItem> selectItems = select.getSelectItems();
        for (BaseSelectItem baseSelectItem : selectItems) {
            // 当存在select xx.* or select * 的情况出现，我们需要链式reference其是否符合前置条件，但无法链式处理，可以直接将其判定为不可以。
            if (baseSelectItem instanceof AllColumns) {
                traceContext.setTraceSuccess(false);
            } else if (baseSelectItem instanceof SingleColumn) {
                SingleColumn singleColumn = (SingleColumn) baseSelectItem;
                expressions.add(singleColumn.getExpression());
            } else {
                throw new UnsupportedOperationException();
            }
        }

        return expressions;
    }

    /**
     * Only aliased SingleColumn items contribute; a plain column or a * adds nothing.
     */
    private static Set<String> getSelectAlias(
        ProjectScope projectScope
    ) {
        Set<String> alias = new HashSet<>();

        Select select = projectScope.getSelect();
        List<BaseSelectItem> selectItems = select.getSelectItems();
        for (BaseSelectItem baseSelectItem : selectItems) {
            if (baseSelectItem instanceof SingleColumn) {
                SingleColumn singleColumn = (SingleColumn) baseSelectItem;
                // 当列存在别名时，我们不能直接找到原始列。
                if (singleColumn.getAlias() != null) {
                    alias.add(singleColumn.getAlias().getName());
                }
            }
        }
        return alias;
    }

    /**
     * Walks an expression tree and adds to scanScopeColumns the names of identifiers attributed to
     * scanScopeName. Every identifier it meets is recorded under referenceKey, whether it was claimed
     * or not. scanScopeName must not be null, because it is dereferenced when an identifier is
     * reached.
     */
    public static void traceIdentifier(
        BaseExpression baseExpression,
        Set<String> scanScopeColumns,
        String scanScopeName,
        IdentifierTraceContext traceContext,
        Set<String> selectAlias,
        String referenceKey
    ) {
        // Lets CASE pass a missing operand, result or ELSE branch without checks of its own.
        if (Objects.isNull(baseExpression)) {
            return;
        }

        switch (baseExpression.getExpressionType()) {
        // Subquery and EXISTS bodies are not entered, so their identifiers are neither claimed nor
        // recorded and cannot trigger the fallback.
        case SCOPE:
        case EXISTS: {
            break;
        }
        case FUNCTION: {
            FunctionExpression functionCall = (FunctionExpression) baseExpression;
            // A starred call such as count(*) fails the whole trace and skips its own arguments
            // and window; tracing of the other expressions still goes on.
            if (functionCall.isHasStar()) {
                // count(*) 不可充分追踪，直接终止。
                traceContext.setTraceSuccess(false);
                return;
            }
            List<BaseExpression> arguments = functionCall.getArguments();
            if (CollectionUtils.isNotEmpty(arguments)) {
                for (BaseExpression argument : arguments) {
                    traceIdentifier(
                        argument,
                        scanScopeColumns,
                        scanScopeName,
                        traceContext,
                        selectAlias,
                        referenceKey
                    );
                }
            }
            WindowExpression windowExpression = functionCall.getWindowExpression();
            // Any exception while tracing the window's PARTITION BY or ORDER BY is rethrown as a
            // RuntimeException that carries the function's source text.
            try {
                if (Objects.nonNull(windowExpression)) {
                    if (CollectionUtils.isNotEmpty(windowExpression.getPartitionBy())) {
                        for (BaseExpression argument : windowExpression.getPartitionBy()) {
                            traceIdentifier(
                                argument,
                                scanScopeColumns,
                                scanScopeName,
                                traceContext,
                                selectAlias,
                                referenceKey
                            );
                        }
                    }
                    if (CollectionUtils.isNotEmpty(windowExpression.getOrderBy())) {
                        for (SortItem sortItem : windowExpression.getOrderBy()) {
                            traceIdentifier(
                                sortItem.getSortKey(),
                                scanScopeColumns,
                                scanScopeName,
                                traceContext,
                                selectAlias,
                                referenceKey
                            );
                        }
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException("window expression error, text = " + functionCall.getPosition().getText());
            }

            break;
        }
        case IDENTIFIER: {
            IdentifierExpression identifier = (IdentifierExpression) baseExpression;
            // 多表时，前缀与当前表别名不一致的identifier不归属当前表；
            // 其中间接引用里命中select别名的，视为已追踪。
            // 单表或前缀一致时，该列归属当前表。

            if (!scanScopeName.equals(identifier.getPrefix()) && traceContext.getExistMultiTable()) {
                // Only indirect references may match a select alias, by prefix (total.f) or by
                // bare name (total); such identifiers count as traced but add no column.
                if (INDIRECT_EXPRESSION_KEY.equalsIgnoreCase(referenceKey)) {
                    if (identifier.getPrefix() != null && selectAlias.contains(identifier.getPrefix())) {
                        traceContext.getHasTracedIdentifier().add(identifier);
                    } else if (identifier.getPrefix() == null && selectAlias.contains(identifier.getName())) {
                        traceContext.getHasTracedIdentifier().add(identifier);
                    }
                }
            } else {
                scanScopeColumns.add(identifier.getName());
                traceContext.getHasTracedIdentifier().add(identifier);
            }
            // Recorded whether claimed or not, since this is what the untraced check in
            // trySelfFillFromScopeMetadata compares against; the key must already exist in the
            // map.
            traceContext.getAllTracedIdentifierExp().get(referenceKey).add(identifier);
            break;
        }
        case CASE: {
            // Visits the operand, then each WHEN condition and its result, then the ELSE value.
            CaseExpression caseExpression = (CaseExpression) baseExpression;
            traceIdentifier(
                caseExpression.getOperand(),
                scanScopeColumns,
                scanScopeName,
                traceContext,
                selectAlias,
                referenceKey
            );
            for (WhenExpression whenExpression : caseExpression.getWhenExpressions()) {
                traceIdentifier(
                    whenExpression.getCondition(),
                    scanScopeColumns,
                    scanScopeName,
                    traceContext,
                    selectAlias,
                    referenceKey
                );
                traceIdentifier(
                    whenExpression.getResult(),
                    scanScopeColumns,
                    scanScopeName,
                    traceContext,
                    selectAlias,
                    referenceKey
                );
            }
            traceIdentifier(
                caseExpression.getDefaultValue(),
                scanScopeColumns,
                scanScopeName,
                traceContext,
                selectAlias,
                referenceKey
            );
            break;
        }
        default: {
            // Every other expression type is traced through its children, so a child-less leaf
            // ends the walk.
            baseExpression.getChildren().forEach(x ->
                traceIdentifier(x, scanScopeColumns, scanScopeName, traceContext, selectAlias, referenceKey)
            );
            break;
        }
        }
    }

}
