/*
 * Visits the root scope of a parsed statement and, for each of its output columns, builds a
 * Caliber from three parts: an expression from CaliberExpressionScopeVisitor, the SQL from
 * CaliberSqlVisitor, and the function names gathered from the output scope's origins. For insert
 * and create-as, names come from the target scope and expressions from its first child, the query;
 * for a bare select or union, one scope serves as both. Output and query columns are paired by
 * position. The finished map is keyed by output name in output order and is handed to
 * SqlParseResult once all columns are done.
 */
package com.rallavex.bigmeta.lineage.visitor;

import com.rallavex.bigmeta.lineage.model.Caliber;
import com.rallavex.bigmeta.lineage.model.SqlParseResult;
import com.rallavex.bigmeta.lineage.visitor.context.CaliberExpressionBuildContext;
import com.rallavex.bigmeta.lineage.visitor.context.CaliberSqlBuildContext;
import com.rallavex.bigmeta.parse.ast.common.BaseColumn;
import com.rallavex.bigmeta.parse.ast.common.BaseTable;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ProjectScope;
import com.rallavex.bigmeta.parse.ast.scope.input.UnionScope;
import com.rallavex.bigmeta.parse.ast.scope.output.CreateAsScope;
import com.rallavex.bigmeta.parse.ast.scope.output.InsertScope;
import com.rallavex.bigmeta.parse.ast.scope.visitor.BaseScopeVisitor;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.ast.trace.OriginalColumn;
import com.rallavex.bigmeta.parse.util.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 口径抽取: for each output column of a statement, its caliber — the expression that computes it
 * written over physical table columns (CaliberExpressionScopeVisitor), the SQL that selects it
 * (CaliberSqlVisitor) and the functions applied on the way. Fills SqlParseResult.caliber by output
 * column name; a column whose caliber cannot be built is left out.
 */
public class CaliberVisitor extends BaseScopeVisitor<Void, SqlParseResult> {

    private static final Logger logger = LoggerFactory.getLogger(CaliberVisitor.class);

    @Override
    public Void visitInsertScope(InsertScope insertScope, SqlParseResult context) {
        // Only the first child is read as the query; an insert with no children throws here, and
        // that exception is outside fill's per-column catch.
        fill(insertScope, insertScope.getChildren().get(0), context);
        return null;
    }

    @Override
    public Void visitCreateAsScope(CreateAsScope createAsScope, SqlParseResult context) {
        fill(createAsScope, createAsScope.getChildren().get(0), context);
        return null;
    }

    @Override
    public Void visitProjectScope(ProjectScope projectScope, SqlParseResult context) {
        // At the root a select is both output and query, so every name pairs with itself by
        // position.
        fill(projectScope, projectScope, context);
        return null;
    }

    @Override
    public Void visitUnionScope(UnionScope unionScope, SqlParseResult context) {
        fill(unionScope, unionScope, context);
        return null;
    }

    private void fill(BaseScope outputScope, BaseScope queryScope, SqlParseResult result) {
        Map<String, Caliber> calibers = new LinkedHashMap<>();
        // Columns are paired by their position in the two key sets, not by name: with INSERT INTO
        // t(a, b) SELECT x, y, index 0 pairs a with x and index 1 pairs b with y.
        List<String> outputColumns = new ArrayList<>(outputScope.getHoldColumns().columnKeySet());
        List<String> queryColumns = new ArrayList<>(queryScope.getHoldColumns().columnKeySet());
        for (int i = 0; i < outputColumns.size(); i++) {
            String outputColumn = outputColumns.get(i);
            try {
                // When the query has fewer columns than the output, the output column's own name
                // is used instead, and the column gets a table with an empty name.
                BaseColumn baseColumn = new BaseColumn(i < queryColumns.size() ? queryColumns.get(i) : outputColumn);
                baseColumn.setBaseTable(new BaseTable(""));
                Caliber caliber = new Caliber();
                // Fresh visitors are made for each column, and the index i tells them which select
                // item to follow.
                caliber.setExpression(new CaliberExpressionScopeVisitor().visit(queryScope, new CaliberExpressionBuildContext(baseColumn, i)));
                caliber.setSql(new CaliberSqlVisitor().visit(queryScope, new CaliberSqlBuildContext(i)));
                caliber.setFunctions(functions(outputScope, outputColumn));
                calibers.put(outputColumn, caliber);
            } catch (Exception e) {
                LogUtils.warn(logger, "[CALIBER] caliber of column {} not built: {}", outputColumn, e.toString());
            }
        }
        result.setCaliber(calibers);
    }

    /**
     * Walks every origin in the column's slice of holdColumns, skipping null origins and empty
     * merged lists, and unions each original column's processing functions; the LinkedHashSet
     * drops repeats and keeps first-seen order.
     */
    private static Set<String> functions(BaseScope outputScope, String column) {
        Set<String> functions = new LinkedHashSet<>();
        for (ExpressionOrigin origin : outputScope.getHoldColumns().column(column).values()) {
            if (Objects.isNull(origin) || CollectionUtils.isEmpty(origin.getMergedOriginalList())) {
                continue;
            }
            for (OriginalColumn originalColumn : origin.getMergedOriginalList()) {
                if (CollectionUtils.isNotEmpty(originalColumn.getProcessFuncSet())) {
                    functions.addAll(originalColumn.getProcessFuncSet());
                }
            }
        }
        return functions;
    }
}
