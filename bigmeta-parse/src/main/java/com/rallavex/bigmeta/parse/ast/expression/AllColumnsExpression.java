/*
 * Represents a star select item, bare or qualified by a prefix, as a leaf with no children and no
 * expression type. Its own origin is always empty, so resolving the columns a star stands for has
 * to happen outside genOrigin.
 */
package com.rallavex.bigmeta.parse.ast.expression;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.visitor.BaseExpressionVisitor;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Star expression, in SQL, it looks like "a.*" or "*"
 */
public class AllColumnsExpression extends BaseExpression {
    /**
     * Null when the star is unqualified, which the second constructor leaves it as; toString
     * relies on that to print "*" instead of "a.*".
     */
    private String prefix;

    public AllColumnsExpression(NodePosition nodePosition, String prefix) {
        super(nodePosition, null);
        this.prefix = prefix;
    }

    public AllColumnsExpression(NodePosition nodePosition) {
        super(nodePosition, null);
    }

    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        return ExpressionOrigin.empty();
    }

    @Override
    public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitStarExpression(this, context);
    }

    @Override
    public List<? extends BaseExpression> getChildren() {
        return ImmutableList.of();
    }

    @Override
    public String toString() {
        return prefix == null ? "*" : prefix + ".*";
    }

    public String getPrefix() {
        return prefix;
    }
}
