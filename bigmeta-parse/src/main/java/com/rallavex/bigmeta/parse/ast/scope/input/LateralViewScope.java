/*
 * Scope for a lateral view that wraps one table-generating function column under the given alias.
 * When its single child is attached, the function column is filled in from that child. Only the
 * function's expression is reported for collection.
 */
package com.rallavex.bigmeta.parse.ast.scope.input;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.visitor.BaseScopeVisitor;
import com.rallavex.bigmeta.parse.ast.select.UdtfColumn;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

public class LateralViewScope extends BaseScope {

    private final UdtfColumn udtfColumn;

    /**
     * The alias is assigned directly here, without the hold-column move that resetAlias performs.
     */
    public LateralViewScope(NodePosition nodePosition, UdtfColumn udtfColumn, String alias) {
        super(nodePosition);
        this.udtfColumn = udtfColumn;
        this.alias = alias;
    }

    @Override
    public <R, C> R accept(BaseScopeVisitor<R, C> visitor, C context) {
        return visitor.visitLateralViewScope(this, context);
    }

    /**
     * fill in udtfColumn´s from
     * only a single child scope is supported.
     *
     * @param childScope extract holdColumn from childScope
     */
    @Override
    public void fillInHoldColumns(BaseScope... childScope) {
        // Requires exactly one child per call. addChildren with two or more scopes throws
        // IllegalArgumentException here, after those children were already linked to this scope.
        Preconditions.checkArgument(childScope.length == 1, "later view scope should only have one child");
        udtfColumn.fillInByChild(this, childScope[0]);
    }

    @Override
    public List<BaseExpression> collectExpressions() {
        // Does not recurse into the child, unlike the join and project scopes.
        return Lists.newArrayList(udtfColumn.getFunctionExpression());
    }

    public UdtfColumn getUdtfColumn() {
        return udtfColumn;
    }
}
