package com.rallavex.bigmeta.lineage.visitor;

import com.rallavex.bigmeta.lineage.model.SqlParseResult;
import com.rallavex.bigmeta.lineage.model.VirtualColumn;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ProjectScope;
import com.rallavex.bigmeta.parse.ast.scope.visitor.BaseScopeVisitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 算子抽取: records the intermediate (virtual) columns of a statement — the output columns of
 * every SELECT inside it — into SqlParseResult.virtualColumns, with the SELECT's alias as table
 * name, its nesting depth as group and the column's place in the select list as position.
 */
public class OperatorExtractVisitor extends BaseScopeVisitor<Void, SqlParseResult> {

    @Override
    public Void visitProjectScope(ProjectScope projectScope, SqlParseResult context) {
        if (Objects.isNull(context.getVirtualColumns())) {
            context.setVirtualColumns(new ArrayList<>());
        }
        List<String> columns = new ArrayList<>(projectScope.getHoldColumns().columnKeySet());
        for (int i = 0; i < columns.size(); i++) {
            context.getVirtualColumns().add(new VirtualColumn(projectScope.getAlias(), columns.get(i))
                    .setGroup(depth(projectScope))
                    .setPosition(i));
        }
        return visitChildren(projectScope, context);
    }

    private static int depth(BaseScope scope) {
        int depth = 0;
        BaseScope current = scope;
        while (current.getParent() != null && !current.getParent().isEmpty()) {
            current = current.getParent().get(0);
            depth++;
        }
        return depth;
    }
}
