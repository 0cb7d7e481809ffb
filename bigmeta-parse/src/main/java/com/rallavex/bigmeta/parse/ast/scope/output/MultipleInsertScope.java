/*
 * Groups several child scopes under one parent. Its hold columns are the union of its children's,
 * and it contributes no expressions of its own.
 */
package com.rallavex.bigmeta.parse.ast.scope.output;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.visitor.BaseScopeVisitor;
import com.rallavex.bigmeta.parse.enums.SqlType;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
public class MultipleInsertScope extends BaseScope {
    
    @Setter
    private SqlType sqlType = SqlType.MULTIPLE_INSERT_INTO;
    
    public MultipleInsertScope(NodePosition position) {
        super(position);
    }
    
    @Override
    public <R, C> R accept(BaseScopeVisitor<R, C> visitor, C context) {
        return visitor.visitMultipleInsertScope(this, context);
    }
    
    /**
     * Copies each child's cells in child order. When two children hold the same row and column
     * keys, the later child's origin replaces the earlier one.
     */
    @Override
    public void fillInHoldColumns(BaseScope... childScopes) {
        Arrays.stream(childScopes).forEach(childScope -> this.getHoldColumns().putAll(childScope.getHoldColumns()));
    }
    
    @Override
    public List<BaseExpression> collectExpressions() {
        return Lists.newArrayList();
    }
}
