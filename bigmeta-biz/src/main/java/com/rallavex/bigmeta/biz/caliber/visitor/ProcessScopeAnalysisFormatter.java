/*
 * Turns a parsed query scope tree into the JOIN, WHERE and GROUP BY text of a process caliber,
 * with column references rewritten to label.column form. visitUnionScope visits each union branch
 * and joins their non-empty pieces line by line. visitProjectScope renders its first child through
 * the ScopeProcessingStrategy enum, then rewrites WHERE and GROUP BY through the shared column
 * parser. The ProcessAnalysisContext carries the state between these steps. Scanning a table
 * records alias mappings and column-guid-to-label entries that the column rewriting reads later,
 * so the FROM side has to be processed before the conditions.
 */
package com.rallavex.bigmeta.biz.caliber.visitor;

import com.rallavex.bigmeta.biz.manager.dto.ProcessAnalysisContext;
import com.rallavex.bigmeta.biz.manager.dto.ProcessFilterConditionDTO;
import com.rallavex.bigmeta.biz.manager.dto.ProcessTableDTO;
import com.rallavex.bigmeta.lineage.visitor.CaliberSqlVisitor;
import com.rallavex.bigmeta.lineage.visitor.context.CaliberSqlBuildContext;
import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.input.JoinScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ProjectScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ScanScope;
import com.rallavex.bigmeta.parse.ast.scope.input.UnionScope;
import com.rallavex.bigmeta.parse.ast.scope.visitor.BaseScopeVisitor;
import com.rallavex.bigmeta.parse.ast.selectClause.JoinOn;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.rallavex.bigmeta.parse.enums.JoinType;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * process 口径仅支持 单个 select、多个 select 之间使用 UNION/UNION ALL 连接
 */
public class ProcessScopeAnalysisFormatter extends BaseScopeVisitor<ProcessFilterConditionDTO, ProcessAnalysisContext> {

    /**
     * Shared rewriters used by every call. The column parser turns condition identifiers into
     * label.column text, and the table parser renders table references. Both take their per-query
     * lookups from the context argument.
     */
    private static final ProcessScopeFilterExpressionColumnNameParser COLUMN_PROPERTY_NAME_REPLACEMENT = new ProcessScopeFilterExpressionColumnNameParser();
    private static final ProcessExpressionTableNameParser TABLE_PROPERTY_NAME_REPLACEMENT = new ProcessExpressionTableNameParser();
    private static final CaliberSqlVisitor SQL_VISITOR = new CaliberSqlVisitor();
    /**
     * Prefix placed before rendered derived-table SQL in the join text, giving output such as
     * "[subQuery](SELECT ...)".
     */
    private static final String SUB_QUERY_LABEL = "[subQuery]";


    @Override
    public ProcessFilterConditionDTO visitProjectScope(ProjectScope projectScope, ProcessAnalysisContext context) {
        ProcessFilterConditionDTO filterConditionDTO = new ProcessFilterConditionDTO();
        // The join text is built first on purpose: processing the FROM scope fills the alias map
        // and the guid-to-label map that the WHERE and GROUP BY rewriting reads. Swapping the
        // order would leave one-part column names without their label.
        filterConditionDTO.setJoinExpression(getJoinExpressionAndReplaceName(projectScope, context));
        filterConditionDTO.setWhereExpression(getWhereExpressionAndReplaceName(projectScope, context));
        filterConditionDTO.setGroupByExpression(getGroupByExpressionAndReplaceName(projectScope, context));
        return filterConditionDTO;
    }

    @Override
    public ProcessFilterConditionDTO visitUnionScope(UnionScope unionScope, ProcessAnalysisContext context) {
        // Every branch is visited with the same context, so alias and label entries recorded by
        // one branch stay visible to later branches. Each non-empty piece gets a trailing newline.
        // For example, WHERE texts "WHERE a=1" and "WHERE b=2" give "WHERE a=1\nWHERE b=2\n". If
        // every branch is empty, the result is "".
        StringBuilder finalJoinStrBuilder = new StringBuilder();
        StringBuilder finalWhereStrBuilder = new StringBuilder();
        StringBuilder finalGroupByStrBuilder = new StringBuilder();
        for (BaseScope child : unionScope.getChildren()) {
            ProcessFilterConditionDTO childrenFilterCondition = visit(child, context);
            if (StringUtils.isNotEmpty(childrenFilterCondition.getWhereExpression())) {
                finalWhereStrBuilder.append(childrenFilterCondition.getWhereExpression()).append("\n");
            }
            if (StringUtils.isNotEmpty(childrenFilterCondition.getJoinExpression())) {
                finalJoinStrBuilder.append(childrenFilterCondition.getJoinExpression()).append("\n");
            }
            if (StringUtils.isNotEmpty(childrenFilterCondition.getGroupByExpression())) {
                finalGroupByStrBuilder.append(childrenFilterCondition.getGroupByExpression()).append("\n");
            }
        }

        return ProcessFilterConditionDTO.builder()
                .joinExpression(finalJoinStrBuilder.toString())
                .whereExpression(finalWhereStrBuilder.toString())
                .groupByExpression(finalGroupByStrBuilder.toString())
                .build();
    }


    /**
     * Returns "" when there is no WHERE clause; otherwise returns "WHERE " followed by the
     * rewritten condition.
     */
    private String getWhereExpressionAndReplaceName(ProjectScope projectScope, ProcessAnalysisContext context) {
        StringBuilder whereExpression = new StringBuilder();
        if (Objects.nonNull(projectScope.getWhere())) {
            whereExpression.append("WHERE").append(" ").append(replaceColumnPropertyName(projectScope.getWhere().getExpression(), context));
        }

        return whereExpression.toString();
    }

    private String getGroupByExpressionAndReplaceName(ProjectScope projectScope, ProcessAnalysisContext context) {
        StringBuilder groupByExpression = new StringBuilder();
        if (Objects.nonNull(projectScope.getGroupBy())) {
            List<BaseExpression> groupItemExpressionList = projectScope.getGroupBy().getGroupItems();
            // 此时必定有 group by items
            groupByExpression.append("GROUP BY").append(" ").append(replaceColumnPropertyName(groupItemExpressionList.get(0), context));
            // Remaining items are comma-joined with no spaces, so items a and t.c can become
            // "GROUP BY T1.a,T2.c" once both resolve.
            for (int i = 1; i < groupItemExpressionList.size(); i++) {
                groupByExpression.append(",").append(replaceColumnPropertyName(groupItemExpressionList.get(i), context));
            }
        }
        return groupByExpression.toString();
    }

    private String getJoinExpressionAndReplaceName(ProjectScope projectScope, ProcessAnalysisContext context) {
        // The first child is processed even when it is not a join, because a plain table scan
        // still records its column labels in the context; only the returned text is dropped. The
        // call throws IllegalArgumentException for a scope class with no strategy, and the project
        // scope must have at least one child.
        BaseScope baseScope = projectScope.getChildren().get(0);
        String joinExpressionResult = ScopeProcessingStrategy.findScopeProcessor(baseScope, context).apply(baseScope, context);
        // 仅处理 JoinScope，其他scope类型全部忽略
        if (!(baseScope instanceof JoinScope)) {
            return "";
        }
        return joinExpressionResult;
    }

    /**
     * scope process strategy enum
     */
    public enum ScopeProcessingStrategy implements BiFunction<BaseScope, ProcessAnalysisContext, String> {

        /**
         * Each constant renders one scope class as FROM-clause text. The constant is looked up by
         * the scope's exact runtime class through SCOPE_PROCESS_ENUMMAP.
         */
        JOIN_SCOPE(JoinScope.class) {
            @Override
            public String apply(BaseScope scope, ProcessAnalysisContext context) {
                StringBuilder builder = new StringBuilder();
                List<JoinOn> joinOnList = ((JoinScope) scope).getJoinOnList();
                List<BaseScope> joinItemList = scope.getChildren();
                // Children and ON clauses are paired with an offset of one: child i (i ≥ 1) uses
                // joinOnList[i-1]. For example, children a, b, c give "a X JOIN b ON c1 Y JOIN c
                // ON c2 ", with a space after every part.
                for (int i = 0; i < joinItemList.size(); i++) {
                    if (i == 0) {
                        builder.append(subScopeStrategyRechoose(joinItemList.get(i), context)).append(" ");
                    } else {
                        JoinOn joinOn = joinOnList.get(i - 1);
                        builder.append(getJoinNameByJoinType(joinOn.getJoinType())).append(" ")
                                .append(subScopeStrategyRechoose(joinItemList.get(i), context)).append(" ")
                                .append("ON").append(" ")
                                .append(replaceColumnPropertyName(joinOn.getExpression(), context)).append(" ");
                    }

                }
                return builder.toString();
            }
        },
        SCAN_SCOPE(ScanScope.class) {
            @Override
            public String apply(BaseScope scope, ProcessAnalysisContext context) {
                NodePosition position = ((ScanScope) scope).getTableName().getPosition();
                String tableName = ((ScanScope) scope).getTableName().toString();
                // The table name is split on dots so its last segment can be compared with the
                // alias. For "db.orders", alias "o" takes the alias branch; alias "orders", or no
                // alias, takes the label branch.
                String[] scopeTableNameArr = tableName.split("\\.");
                // 可能存在表别名，额外判断逻辑
                // 表别名与表名末段不同时，向 tableAliasMap 放入别名与表名的映射
                if (!StringUtils.isEmpty(scope.getAlias()) && !scope.getAlias().equals(scopeTableNameArr[scopeTableNameArr.length - 1])) {
                    // This branch records alias → full table name, and only when the full name
                    // exactly equals a process table's name. It adds no column-guid labels, so
                    // qualified references such as "o.amt" are resolved later through the alias
                    // map.
                    for (ProcessTableDTO processTableDTO : context.getProcessTableDTOList()) {
                        if (processTableDTO.getTableName().equals(tableName)) {
                            context.getTableAliasMap().put(scope.getAlias(), tableName);
                            break;
                        }
                    }
                    return TABLE_PROPERTY_NAME_REPLACEMENT.visit(new IdentifierExpression(position, ExpressionType.SCOPE, position.getText()), context);
                }
                // Only the first table that matches, by full name or by last segment, is used. Its
                // held column guids are mapped to its label, overwriting any earlier label for the
                // same guid. For example, scope "orders" matches process table "db.orders".
                for (ProcessTableDTO processTableDTO : context.getProcessTableDTOList()) {
                    String[] tableNameArr = processTableDTO.getTableName().split("\\.");
                    // 按照全量表名相等，或者表名部分相等 来过滤
                    if (processTableDTO.getTableName().equals(tableName) || scopeTableNameArr[scopeTableNameArr.length - 1].equals(tableNameArr[tableNameArr.length - 1])) {
                        // 记录该表持有的每个 columnGuid 对应的表 label
                        for (String columnGuid : processTableDTO.getHoldingColumnGuidSet()) {
                            context.getCanNoUsedPrefixColumnName().put(columnGuid, processTableDTO.getTableLabel());
                        }
                        break;
                    }
                }
                return TABLE_PROPERTY_NAME_REPLACEMENT.visit(new IdentifierExpression(position, ExpressionType.SCOPE, position.getText()), context);
            }
        },
        PROJECT_SCOPE(ProjectScope.class) {
            @Override
            public String apply(BaseScope scope, ProcessAnalysisContext ign) {
                // The context argument is ignored. The subquery is rendered by the caliber SQL
                // visitor with a fresh build context, so its inner columns are not relabelled. The
                // output is "[subQuery](<sql>)AS alias", or has no suffix when the alias is empty.
                CaliberSqlBuildContext sqlBuildContext = new CaliberSqlBuildContext(0);
                String subQuery = SQL_VISITOR.visitProjectScope((ProjectScope) scope, sqlBuildContext);
                return SUB_QUERY_LABEL + "(" + subQuery + ")" + (StringUtils.isEmpty(scope.getAlias()) ? "" : "AS " + scope.getAlias());
            }
        },
        UNION_SCOPE(UnionScope.class) {
            @Override
            public String apply(BaseScope scope, ProcessAnalysisContext context) {
                StringBuilder builder = new StringBuilder("(");
                List<String> unionTypes = ((UnionScope) scope).getUnionTypes();
                List<BaseScope> scopeChildren = scope.getChildren();
                // Scan and join branches are emitted as their original source text; other branches
                // go through the strategy map. Branch i ≥ 1 is preceded by unionTypes[i-1], which
                // gives output such as "(a UNION ALL b )AS u".
                for (int i = 0; i < scopeChildren.size(); i++) {
                    BaseScope unionSubScope = scopeChildren.get(i);
                    if (i == 0) {
                        builder.append(unionSubScope instanceof ScanScope || unionSubScope instanceof JoinScope ? unionSubScope.getPosition().getText() : subScopeStrategyRechoose(unionSubScope, context)).append(" ");
                    } else {
                        builder.append(unionTypes.get(i - 1)).append(" ").append(unionSubScope instanceof ScanScope || unionSubScope instanceof JoinScope ? unionSubScope.getPosition().getText() : subScopeStrategyRechoose(unionSubScope, context)).append(" ");
                    }
                }
                return builder.append(")").append(StringUtils.isEmpty(scope.getAlias()) ? "" : "AS " + scope.getAlias()).toString();
            }
        };

        final Class<? extends BaseScope> scopeClazz;

        ScopeProcessingStrategy(Class<? extends BaseScope> scopeClazz) {
            this.scopeClazz = scopeClazz;
        }

        public String subScopeStrategyRechoose(BaseScope joinSubScope, ProcessAnalysisContext context) {
            // Resolving the processor also sets the context's current scope to this child before
            // it is rendered.
            BiFunction<BaseScope, ProcessAnalysisContext, String> scopeProcessor = ScopeProcessingStrategy.findScopeProcessor(joinSubScope, context);
            if (scopeProcessor == null) {
                return "";
            }
            return scopeProcessor.apply(joinSubScope, context);
        }

        /**
         * 按 scope 的具体类型查找处理策略，并记录当前访问的 scope
         */
        public static BiFunction<BaseScope, ProcessAnalysisContext, String> findScopeProcessor(BaseScope scope, ProcessAnalysisContext context) {
            // The lookup uses the exact getClass(), so a subclass of a supported scope is
            // rejected. The current scope is set only after the check passes.
            if (!SCOPE_PROCESS_ENUMMAP.containsKey(scope.getClass())) {
                throw new IllegalArgumentException("Scope type" + scope.getClass().getName() + " does not supported yet.");
            }
            context.setCurVisitScope(scope);
            return SCOPE_PROCESS_ENUMMAP.get(scope.getClass());
        }

        public Class<? extends BaseScope> getScopeClazz() {
            return scopeClazz;
        }

        /**
         * Built from values() once every constant exists. toMap throws on a duplicate key, so each
         * constant must name a distinct scope class.
         */
        static final Map<Class<? extends BaseScope>, ScopeProcessingStrategy> SCOPE_PROCESS_ENUMMAP = Arrays.stream(ScopeProcessingStrategy.values()).collect(Collectors.toMap(ScopeProcessingStrategy::getScopeClazz, Function.identity()));
    }


    /**
     * 替换 JOIN ON， WHERE， GROUP BY后面的字段为 表别名.字段名 格式
     */
    private static String replaceColumnPropertyName(BaseExpression baseExpression, ProcessAnalysisContext context) {
        return COLUMN_PROPERTY_NAME_REPLACEMENT.visit(baseExpression, context);
    }

    private static String getJoinNameByJoinType(JoinType joinType) {
        // A constant name such as A_B becomes the keyword text "A B".
        return joinType.name().replace("_", " ");
    }


}
