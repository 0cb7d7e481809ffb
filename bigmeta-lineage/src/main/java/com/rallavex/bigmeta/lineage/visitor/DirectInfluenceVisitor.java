/*
 * Visits the root scope of a parsed statement and records, for each column in its holdColumns, the
 * table scan columns behind it. The scan columns come from the merged original lists of that
 * column's expression origins. Insert, create-as, project and union scopes are each read from
 * their own holdColumns, not from a child scope. The results go into the result's directInfluence
 * map and its outputColumns list.
 */
package com.rallavex.bigmeta.lineage.visitor;

import com.rallavex.bigmeta.lineage.model.SqlParseResult;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ProjectScope;
import com.rallavex.bigmeta.parse.ast.scope.input.UnionScope;
import com.rallavex.bigmeta.parse.ast.scope.output.CreateAsScope;
import com.rallavex.bigmeta.parse.ast.scope.output.InsertScope;
import com.rallavex.bigmeta.parse.ast.scope.visitor.BaseScopeVisitor;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.ast.trace.OriginalColumn;
import com.rallavex.bigmeta.parse.ast.trace.TableScanColumn;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Direct influence of a statement: for each output column of its root scope, the scanned table
 * columns whose values flow into it. Fills SqlParseResult.outputColumns (in output order) and
 * SqlParseResult.directInfluence.
 */
public class DirectInfluenceVisitor extends BaseScopeVisitor<Void, SqlParseResult> {

    @Override
    public Void visitInsertScope(InsertScope insertScope, SqlParseResult context) {
        // This differs from CaliberVisitor: the insert's own holdColumns give both the names and
        // the sources, and its child query is not visited.
        fill(insertScope, context);
        return null;
    }

    @Override
    public Void visitCreateAsScope(CreateAsScope createAsScope, SqlParseResult context) {
        fill(createAsScope, context);
        return null;
    }

    @Override
    public Void visitProjectScope(ProjectScope projectScope, SqlParseResult context) {
        fill(projectScope, context);
        return null;
    }

    @Override
    public Void visitUnionScope(UnionScope unionScope, SqlParseResult context) {
        fill(unionScope, context);
        return null;
    }

    private void fill(BaseScope scope, SqlParseResult result) {
        List<String> outputColumns = new ArrayList<>();
        for (Map.Entry<String, Map<String, ExpressionOrigin>> column : scope.getHoldColumns().columnMap().entrySet()) {
            String name = column.getKey();
            outputColumns.add(name);
            // computeIfAbsent reuses any set already stored under the name, so sources are added
            // to it rather than replaced. A column with no usable origins still ends up with an
            // empty set.
            Set<TableScanColumn> sources = result.getDirectInfluence().computeIfAbsent(name, k -> new LinkedHashSet<>());
            for (ExpressionOrigin origin : column.getValue().values()) {
                // A null origin or a null list is skipped; an empty list just adds nothing.
                if (Objects.isNull(origin) || Objects.isNull(origin.getMergedOriginalList())) {
                    continue;
                }
                for (OriginalColumn originalColumn : origin.getMergedOriginalList()) {
                    // Repeated scan columns collapse according to TableScanColumn's equals, and
                    // first-seen order is kept.
                    sources.add(originalColumn.getTableScanColumn());
                }
            }
        }
        // The names are listed in the iteration order of holdColumns' column map, which is the
        // same order used to fill directInfluence.
        result.setOutputColumns(outputColumns);
    }
}
