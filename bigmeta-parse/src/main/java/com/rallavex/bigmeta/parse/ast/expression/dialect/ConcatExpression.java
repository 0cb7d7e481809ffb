/*
 * Models the binary concatenation LEFT || RIGHT, with its two operands as its only children.
 * Origin tracing requires both operands and follows them together under the self-defined "concat"
 * function name. Instances come from the constructor or the builder.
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
 * LEFT_EXPR || RIGHT_EXPR
 */
public class ConcatExpression extends BaseExpression {

    private final BaseExpression left;

    private final BaseExpression right;

    public ConcatExpression(NodePosition nodePosition, BaseExpression left, BaseExpression right) {
        super(nodePosition, ExpressionType.CONCAT);
        this.left = left;
        this.right = right;
    }

    @Override
    public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitConcatExpression(this, context);
    }

    /**
     * The order is left then right. ImmutableList.of throws NullPointerException if either operand
     * is null.
     */
    @Override
    public List<? extends BaseExpression> getChildren() {
        return ImmutableList.of(left, right);
    }

    /**
     * Both operands are required. A missing one raises IllegalArgumentException, with this node's
     * string form in the message, before any lookup.
     */
    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        // left/right
        if (Objects.isNull(left) || Objects.isNull(right)) {
            throw new IllegalArgumentException("left or right is null in ConcatExpression ! " + this);
        }
        // Both operands are traced in one call, so their origins come back as a single result
        // under the "concat" name.
        return findFromChildrenExpr(ImmutableList.of(left, right), childScope, FuncType.SELF_DEFINED_FUNC.getName("concat"));
    }

    public static ConcatExpressionBuilder builder() {
        return new ConcatExpressionBuilder();
    }

    public BaseExpression getLeft() {
        return left;
    }

    public BaseExpression getRight() {
        return right;
    }

    /**
     * Builder mirroring the constructor. Nothing is checked at build time, so null operands only
     * fail later, in getChildren or genOrigin.
     */
    public static class ConcatExpressionBuilder {
        private NodePosition nodePosition;
        private BaseExpression left;
        private BaseExpression right;

        ConcatExpressionBuilder() {

        }

        public ConcatExpressionBuilder nodePosition(NodePosition nodePosition) {
            this.nodePosition = nodePosition;
            return this;
        }

        public ConcatExpressionBuilder left(BaseExpression left) {
            this.left = left;
            return this;
        }

        public ConcatExpressionBuilder right(BaseExpression right) {
            this.right = right;
            return this;
        }

        public ConcatExpression build() {
            return new ConcatExpression(nodePosition, left, right);
        }

        @Override
        public String toString() {
            return "ConcatExpression.ConcatExpressionBuilder(nodePosition=" + this.nodePosition + ", left="
                    + this.left + ", right=" + this.right + ")";
        }
    }
}
