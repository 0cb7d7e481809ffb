/*
 * Represents a binary comparison node in the expression tree, holding a left operand, a right
 * operand and a negation flag. Visitors reach it through accept, and tree walks get its operands
 * through getChildren. Lineage tracing in genOrigin combines the origins of both operands and tags
 * them with the comparison-filter name, adding the negation name when hasNot is set. The range
 * qualifier is not a constructor or builder argument, so it stays null until setRangeType is
 * called after the node is built.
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
public class ComparisonExpression extends BaseExpression {
    private final BaseExpression left;

    private final BaseExpression right;

    /**
     * Unlike the operands this field is mutable, and it is only ever assigned through
     * setRangeType, so it reads as null on a freshly built node.
     */
    private RangeType rangeType;

    private final boolean hasNot;

    public ComparisonExpression(NodePosition nodePosition, ExpressionType type, BaseExpression left, BaseExpression right, boolean hasNot) {
        super(nodePosition, type);
        this.left = left;
        this.right = right;
        this.hasNot = hasNot;
    }

    @Override
    public <R,C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitComparisonExpression(this, context);
    }

    @Override
    public List<? extends BaseExpression> getChildren() {
        ImmutableList.Builder<BaseExpression> builder = ImmutableList.builder();
        // Either operand may be null, and a null one is simply left out because
        // ImmutableList.Builder rejects null elements; a node with only a left operand yields a
        // one-element list.
        if (Objects.nonNull(left)) {
            builder.add(left);
        }
        if (Objects.nonNull(right)) {
            builder.add(right);
        }
        return builder.build();
    }

    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        // ImmutableList.of rejects null elements, so unlike getChildren both operands must be set
        // here. With hasNot true the origin carries both FILTER_COMP and FILTER_NOT names;
        // otherwise it carries only FILTER_COMP.
        if (hasNot) {
            return findFromChildrenExpr(ImmutableList.of(left, right), childScope, FuncType.FILTER_COMP.getName(), FuncType.FILTER_NOT.getName());
        } else {
            return findFromChildrenExpr(ImmutableList.of(left, right), childScope, FuncType.FILTER_COMP.getName());
        }
    }

    public void setRangeType(RangeType rangeType) {
        this.rangeType = rangeType;
    }

    /**
     * Qualifier stored alongside the comparison; the builder cannot set it, so it is applied with
     * setRangeType once the node exists.
     */
    public enum RangeType {
        ANY,
        ALL,
        SOME
    }

    public static ComparisonExpressionBuilder builder() {
        return new ComparisonExpressionBuilder();
    }

    /**
     * Builder covering every constructor argument but not rangeType; any field never set is passed
     * on as null, or false for hasNot.
     */
    @ToString
    public static class ComparisonExpressionBuilder {
        private NodePosition nodePosition;
        private ExpressionType type;
        private BaseExpression left;
        private BaseExpression right;
        private boolean hasNot;

        ComparisonExpressionBuilder() {
        }

        public ComparisonExpressionBuilder nodePosition(NodePosition nodePosition) {
            this.nodePosition = nodePosition;
            return this;
        }

        public ComparisonExpressionBuilder type(ExpressionType type) {
            this.type = type;
            return this;
        }

        public ComparisonExpressionBuilder left(BaseExpression left) {
            this.left = left;
            return this;
        }

        public ComparisonExpressionBuilder right(BaseExpression right) {
            this.right = right;
            return this;
        }

        public ComparisonExpressionBuilder hasNot(boolean hasNot) {
            this.hasNot = hasNot;
            return this;
        }

        public ComparisonExpression build() {
            return new ComparisonExpression(this.nodePosition, this.type, this.left, this.right, this.hasNot);
        }

    }
}
