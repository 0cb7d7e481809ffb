/*
 * Wraps a table-valued function call as an input scope. Its column aliases and column definitions
 * are attached afterwards through setters, not at construction. It offers the function expression
 * to expression collection but does not build hold columns from child scopes.
 */
package com.rallavex.bigmeta.parse.ast.scope.input;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.common.CreationColumn;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.FunctionExpression;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.visitor.BaseScopeVisitor;
import com.google.common.collect.Lists;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Getter
public class TableFunctionScope extends BaseScope {
    private final FunctionExpression functionExpression;
    @Setter
    private List<String> columnAliasList;
    @Setter
    private List<CreationColumn> columnDefinitionList;

    @Builder
    public TableFunctionScope(NodePosition position, @NonNull FunctionExpression functionExpression) {
        super(position);
        this.functionExpression = functionExpression;
    }

    @Override
    public void fillInHoldColumns(BaseScope... childScopes) {
        throw new UnsupportedOperationException("unsupported operation");
    }

    @Override
    public <R, C> R accept(BaseScopeVisitor<R, C> visitor, C context) {
        return visitor.visitTableFunctionScope(this, context);
    }

    /**
     * Returns a fresh mutable list holding only the function expression, so callers can add to it
     * without changing this scope.
     */
    @Override
    public List<BaseExpression> collectExpressions() {
        return Lists.newArrayList(functionExpression);
    }
}
