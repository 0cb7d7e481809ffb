/*
 * Models a two-operand arithmetic node holding a left child, a right child and the ExpressionType
 * given at construction. Its origin is built by asking both children for their origins, with each
 * child storing its own along the way. Those origins are merged with the arithmetic function name
 * added, so the lineage of a + b lists the columns of both sides tagged as arithmetic. The nested
 * builder only collects the same four values and calls the constructor.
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

public class ArithmeticBinaryExpression extends BaseExpression {
    private final BaseExpression left;
    private final BaseExpression right;



    public ArithmeticBinaryExpression(NodePosition nodePosition,  ExpressionType type, BaseExpression left, BaseExpression right) {
        super(nodePosition, type);
        this.left = left;
        this.right = right;
    }

    @Override
    public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitArithmeticBinaryExpression(this, context);
    }

    /**
     * Guava's ImmutableList.of rejects null elements, so this throws NullPointerException when
     * either operand is missing.
     */
    @Override
    public List<? extends BaseExpression> getChildren() {
        return ImmutableList.of(left, right);
    }

    /**
     * Both operands are required here: a missing one fails at once with the node's text in the
     * message instead of producing a partial origin. Each child's genOriginThenSet runs before the
     * merge, so after this call left and right also carry their own stored origins.
     */
    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        if (Objects.isNull(left) || Objects.isNull(right)) {
            throw new IllegalArgumentException("left or right is null in ArithmeticBinaryExpression ! " + this);
        }
        return findFromChildrenExpr(ImmutableList.of(left, right), childScope, FuncType.EXPR_ARITHMETIC.getName());

    }

    /**
     * JSON-like rendering of the two operands only; the expression type is not printed.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        sb.append("\"left\":")
                .append(left);
        sb.append(",\"right\":")
                .append(right);
        sb.append('}');
        return sb.toString();
    }

    public static ArithmeticBinaryExpressionBuilder builder() {
        return new ArithmeticBinaryExpressionBuilder();
    }

    public BaseExpression getLeft() {
        return left;
    }

    public BaseExpression getRight() {
        return right;
    }

    public static class ArithmeticBinaryExpressionBuilder {
        private NodePosition nodePosition;
        private ExpressionType type;
        private BaseExpression left;
        private BaseExpression right;

        ArithmeticBinaryExpressionBuilder() {
        }

        public ArithmeticBinaryExpressionBuilder nodePosition(NodePosition nodePosition) {
            this.nodePosition = nodePosition;
            return this;
        }

        public ArithmeticBinaryExpressionBuilder type(ExpressionType type) {
            this.type = type;
            return this;
        }

        public ArithmeticBinaryExpressionBuilder left(BaseExpression left) {
            this.left = left;
            return this;
        }

        public ArithmeticBinaryExpressionBuilder right(BaseExpression right) {
            this.right = right;
            return this;
        }

        /**
         * No field is checked, so an unset left or right only shows up later, in getChildren or
         * genOrigin.
         */
        public ArithmeticBinaryExpression build() {
            return new ArithmeticBinaryExpression(nodePosition, type, left, right);
        }

        public String toString() {
            return "ArithmeticBinaryExpression.ArithmeticBinaryExpressionBuilder(nodePosition=" + this.nodePosition + ", type=" + this.type + ", left=" + this.left + ", right=" + this.right + ")";
        }
    }
}
