/*
 * Represents a position expression with a left and a right operand, typed as
 * ExpressionType.POSITION. Both operands are set once, either through the constructor or through
 * the fluent builder, whose build call passes the collected fields straight to the constructor
 * without checks. getChildren exposes left then right. genOrigin first rejects a missing operand,
 * then traces origin from both children under the position function name.
 */
package com.rallavex.bigmeta.parse.ast.expression.dialect;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.visitor.BaseExpressionVisitor;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.rallavex.bigmeta.parse.enums.FuncType;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;

/**
 * @Description
 * 1. position表达式
 */
public class PositionExpression extends BaseExpression{
    private final BaseExpression left;
    private final BaseExpression right;

    public PositionExpression(NodePosition nodePosition, BaseExpression left, BaseExpression right) {
        super(nodePosition, ExpressionType.POSITION);
        this.left = left;
        this.right = right;
    }

    @Override
    public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitPositionExpression(this, context);
    }

    @Override
    public List<? extends BaseExpression> getChildren() {
        return ImmutableList.of(this.left, this.right);
    }

    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        // This check runs before getChildren because Guava's ImmutableList.of throws a bare
        // NullPointerException on a null element. Checking first turns that case into an
        // IllegalArgumentException whose message includes this node's toString.
        if (Objects.isNull(this.left) || Objects.isNull(this.right)) {
            throw new IllegalArgumentException("left or right is null in PositionExpression ! " + this);
        }
        return findFromChildrenExpr(this.getChildren(), childScope,
            FuncType.SELF_DEFINED_FUNC.getName("position"));
    }

    public static PositionExpressionBuilder builder() {
        return new PositionExpressionBuilder();
    }

    public static class PositionExpressionBuilder {
        private NodePosition nodePosition;
        private BaseExpression left;
        private BaseExpression right;

        /**
         * Package-private, so code outside this package can obtain a builder only through
         * builder().
         */
        PositionExpressionBuilder() {
        }

        public PositionExpressionBuilder nodePosition(NodePosition nodePosition) {
            this.nodePosition = nodePosition;
            return this;
        }

        public PositionExpressionBuilder left(BaseExpression left) {
            this.left = left;
            return this;
        }

        public PositionExpressionBuilder right(BaseExpression right) {
            this.right = right;
            return this;
        }

        /**
         * Any field that was never set stays null and is passed through as null. The missing
         * operand only surfaces later, when getChildren or genOrigin runs.
         */
        public PositionExpression build() {
            return new PositionExpression(nodePosition, left, right);
        }

        @Override
        public String toString() {
            return "PositionExpression.PositionExpressionBuilder(nodePosition=" + this.nodePosition + ", left=" + this.left + ", right=" + this.right + ")";
        }
    }

    public BaseExpression getLeft() {
        return left;
    }

    public BaseExpression getRight() {
        return right;
    }
}
