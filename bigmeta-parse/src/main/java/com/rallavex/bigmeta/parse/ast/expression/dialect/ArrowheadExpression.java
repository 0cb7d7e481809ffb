/*
 * Models a binary arrow operator LEFT --> RIGHT whose two operands are its only children, with the
 * operator kind kept as a string. Origin tracing first rejects a missing operand. It then traces
 * both operands together under a self-defined function name built from that operator string.
 * Instances usually come from the builder, which passes every unset field through as null.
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
 * LEFT_EXPR --> RIGHT_EXPR
 */
public class ArrowheadExpression extends BaseExpression {

    private final BaseExpression left;

    private final BaseExpression right;

    /**
     * The operator kind as text. It is not a child and only feeds the function name used in
     * genOrigin.
     */
    private final String arrowheadType;

    public ArrowheadExpression(NodePosition nodePosition, BaseExpression left, BaseExpression right, String arrowheadType) {
        super(nodePosition, ExpressionType.ARROWHEAD);
        this.left = left;
        this.right = right;
        this.arrowheadType = arrowheadType;
    }

    @Override
    public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitArrowheadExpression(this, context);
    }

    /**
     * The order is left then right. ImmutableList.of throws NullPointerException if either operand
     * is null, so both must be set before children are listed.
     */
    @Override
    public List<? extends BaseExpression> getChildren() {
        return ImmutableList.of(left, right);
    }

    /**
     * Unlike the list-based nodes, a missing operand is an error here. It raises
     * IllegalArgumentException, with this node's string form in the message, before any lookup
     * runs.
     */
    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        // left/right
        if (Objects.isNull(left) || Objects.isNull(right)) {
            throw new IllegalArgumentException("left or right is null in ArrowheadExpression ! " + this);
        }
        // The function name comes straight from arrowheadType, so a null type is passed to getName
        // as it is.
        return findFromChildrenExpr(ImmutableList.of(left, right), childScope, FuncType.SELF_DEFINED_FUNC.getName(arrowheadType));
    }

    public static ArrowheadExpression.ArrowheadExpressionBuilder builder() {
        return new ArrowheadExpression.ArrowheadExpressionBuilder();
    }

    public BaseExpression getLeft() {
        return left;
    }

    public BaseExpression getRight() {
        return right;
    }

    public String getArrowheadType() {
        return this.arrowheadType;
    }

    /**
     * Builder mirroring the four constructor arguments. build does no validation, so null operands
     * only surface later, in getChildren or genOrigin.
     */
    public static class ArrowheadExpressionBuilder {
        private NodePosition nodePosition;
        private BaseExpression left;
        private BaseExpression right;
        private String arrowheadType;

        ArrowheadExpressionBuilder() {

        }

        public ArrowheadExpression.ArrowheadExpressionBuilder nodePosition(NodePosition nodePosition) {
            this.nodePosition = nodePosition;
            return this;
        }

        public ArrowheadExpression.ArrowheadExpressionBuilder left(BaseExpression left) {
            this.left = left;
            return this;
        }

        public ArrowheadExpression.ArrowheadExpressionBuilder right(BaseExpression right) {
            this.right = right;
            return this;
        }

        public ArrowheadExpression.ArrowheadExpressionBuilder arrowheadType(String arrowheadType) {
            this.arrowheadType = arrowheadType;
            return this;
        }

        public ArrowheadExpression build() {
            return new ArrowheadExpression(nodePosition, left, right, arrowheadType);
        }

        @Override
        public String toString() {
            return "ArrowheadExpression.ArrowheadExpressionBuilder(nodePosition=" + this.nodePosition + ", left="
                    + this.left + ", right=" + this.right + ", arrowheadType=" + this.arrowheadType + ")";
        }
    }
}
