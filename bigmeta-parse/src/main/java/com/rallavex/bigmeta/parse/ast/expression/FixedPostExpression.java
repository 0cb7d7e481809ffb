/*
 * Represents a single-operand postfix test whose expression type is supplied by the caller,
 * together with a negation flag. Visitors reach it through accept, its only child is the operand,
 * and genOrigin traces that operand's origin tagged with the FILTER_IS function name. The negation
 * flag has a generated setter, so it can change after the node is built.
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

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
public class FixedPostExpression extends BaseExpression {
    private final BaseExpression left;

    /**
     * Unlike left, this flag can be changed after construction through the Lombok-generated
     * setHasNot.
     */
    @Setter
    private boolean hasNot;

    public FixedPostExpression(NodePosition nodePosition, ExpressionType type, BaseExpression left, boolean hasNot) {
        super(nodePosition, type);
        this.left = left;
        this.hasNot = hasNot;
    }

    @Override
    public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitFixedPostExpression(this, context);
    }

    @Override
    public List<? extends BaseExpression> getChildren() {
        // Single-element list; ImmutableList.of rejects null, so left must be set before this is
        // called.
        return ImmutableList.of(left);
    }

    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        // Uses the same single-operand list as getChildren and tags the origin with FILTER_IS
        // only.
        return findFromChildrenExpr(ImmutableList.of(left), childScope, FuncType.FILTER_IS.getName());
    }

    public static FixedPostExpressionBuilder builder() {
        return new FixedPostExpressionBuilder();
    }

    /**
     * Builder covering all four constructor arguments; any field never set is passed on as null,
     * or false for hasNot.
     */
    @ToString
    public static class FixedPostExpressionBuilder {
        private NodePosition nodePosition;
        private ExpressionType type;
        private BaseExpression left;
        private boolean hasNot;

        FixedPostExpressionBuilder() {
        }

        public FixedPostExpressionBuilder nodePosition(NodePosition nodePosition) {
            this.nodePosition = nodePosition;
            return this;
        }

        public FixedPostExpressionBuilder type(ExpressionType type) {
            this.type = type;
            return this;
        }

        public FixedPostExpressionBuilder left(BaseExpression left) {
            this.left = left;
            return this;
        }

        public FixedPostExpressionBuilder hasNot(boolean hasNot) {
            this.hasNot = hasNot;
            return this;
        }

        public FixedPostExpression build() {
            return new FixedPostExpression(this.nodePosition, this.type, this.left, this.hasNot);
        }
    }
}
