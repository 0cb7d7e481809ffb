/*
 * Represents a two-operand node whose expression type the constructor always fixes to
 * DISTINCT_FROM, so neither the constructor nor the builder accepts a type. Visitors reach it
 * through accept, and tree walks see both operands in left-then-right order. genOrigin requires
 * both operands and tags their combined origin with the FILTER_IS function name.
 */
package com.rallavex.bigmeta.parse.ast.expression;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.visitor.BaseExpressionVisitor;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.rallavex.bigmeta.parse.enums.FuncType;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.ToString;

@Getter
public class DistinctFromExpression extends BaseExpression {

    private final BaseExpression left;

    private final BaseExpression right;

    private boolean hasNot;

    public DistinctFromExpression(NodePosition position, BaseExpression left, BaseExpression right, boolean hasNot) {
        super(position, ExpressionType.DISTINCT_FROM);
        this.left = left;
        this.right = right;
        this.hasNot = hasNot;
    }

    @Override
    public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitDistinctFromExpression(this, context);
    }

    @Override
    public List<? extends BaseExpression> getChildren() {
        // ImmutableList.of throws NullPointerException on a null element, so a node missing either
        // operand fails here.
        return ImmutableList.of(left, right);
    }

    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        // Checked up front so that a missing operand fails with a message that includes this node,
        // rather than with a bare NullPointerException from ImmutableList.of.
        if (Objects.isNull(left) || Objects.isNull(right)) {
            throw new IllegalArgumentException("left or right is null in DistinctFromExpression ! " + this);
        }
        // The combined origin of both operands carries the FILTER_IS name alone, with no
        // comparison or negation name.
        return findFromChildrenExpr(ImmutableList.of(left, right), childScope, FuncType.FILTER_IS.getName());
    }

    public static DistinctFromExpressionBuilder builder() {
        return new DistinctFromExpressionBuilder();
    }

    /**
     * Builder whose position setter feeds the constructor's position argument; it has no type
     * setter because the type is fixed to DISTINCT_FROM.
     */
    @ToString
    public static class DistinctFromExpressionBuilder {
        private NodePosition position;
        private BaseExpression left;
        private BaseExpression right;
        private boolean hasNot;

        DistinctFromExpressionBuilder() {
        }

        public DistinctFromExpressionBuilder position(NodePosition position) {
            this.position = position;
            return this;
        }

        public DistinctFromExpressionBuilder left(BaseExpression left) {
            this.left = left;
            return this;
        }

        public DistinctFromExpressionBuilder right(BaseExpression right) {
            this.right = right;
            return this;
        }

        public DistinctFromExpressionBuilder hasNot(boolean hasNot) {
            this.hasNot = hasNot;
            return this;
        }

        public DistinctFromExpression build() {
            return new DistinctFromExpression(this.position, this.left, this.right, this.hasNot);
        }

    }

}
