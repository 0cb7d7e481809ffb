/*
 * Models a BETWEEN predicate over a tested value and two bounds, with a flag for the negated form.
 * Its origin merges the origins of all three children and tags them as a filter comparison, adding
 * a negation tag as well when hasNot is set. The lineage therefore shows every column the range
 * filter reads.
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

public class BetweenExpression extends BaseExpression {
    private final BaseExpression value;
    private final BaseExpression max;
    private final BaseExpression min;
    /**
     * True for the NOT BETWEEN form; it only changes which function names genOrigin attaches.
     */
    private final boolean hasNot;



    public BetweenExpression(NodePosition nodePosition, ExpressionType expressionType, BaseExpression value, BaseExpression max, BaseExpression min
                             ,boolean hasNot) {
        super(nodePosition, expressionType);
        this.value = value;
        this.max = max;
        this.min = min;
        this.hasNot = hasNot;
    }

    @Override
    public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitBetweenPredicate(this, context);
    }

    /**
     * ImmutableList.of rejects null, so unlike genOrigin this throws when any of the three parts
     * is missing.
     */
    @Override
    public List<? extends BaseExpression> getChildren() {
        return ImmutableList.of(value, min, max);
    }

    /**
     * If any of the three parts is missing, the result is null rather than an empty origin.
     * genOriginThenSet then stores null, so hasOriginalColumns returns false and
     * getOriginalColumns returns an empty list for this node.
     */
    @Override
    protected ExpressionOrigin genOrigin(BaseScope childScope) {
        if (Objects.isNull(value) || Objects.isNull(max) || Objects.isNull(min)) {
            return null;
        }

        if (hasNot){
            // mergeOrigin receives both names, FILTER_COMP first and FILTER_NOT second, while the
            // plain form below passes FILTER_COMP alone.
            return findFromChildrenExpr(ImmutableList.of(value, max, min), childScope, FuncType.FILTER_COMP.getName(), FuncType.FILTER_NOT.getName());
        }
        return findFromChildrenExpr(ImmutableList.of(value, max, min), childScope, FuncType.FILTER_COMP.getName());
    }

    public static BetweenExpressionBuilder builder() {
        return new BetweenExpressionBuilder();
    }

    public  BaseExpression getValue() {
        return value;
    }

    public  BaseExpression getMax() {
        return max;
    }

    public  BaseExpression getMin() {
        return min;
    }

    public boolean isHasNot() {
        return hasNot;
    }

    public static class BetweenExpressionBuilder {
        private NodePosition nodePosition;
        private ExpressionType type;
        private BaseExpression value;
        private BaseExpression max;
        private BaseExpression min;
        private boolean hasNot;

        BetweenExpressionBuilder() {
        }

        public BetweenExpressionBuilder nodePosition(NodePosition nodePosition) {
            this.nodePosition = nodePosition;
            return this;
        }

        public BetweenExpressionBuilder type(ExpressionType type) {
            this.type = type;
            return this;
        }

        public BetweenExpressionBuilder value(BaseExpression value) {
            this.value = value;
            return this;
        }

        public BetweenExpressionBuilder max(BaseExpression max) {
            this.max = max;
            return this;
        }

        public BetweenExpressionBuilder min(BaseExpression min) {
            this.min = min;
            return this;
        }

        public BetweenExpressionBuilder hasNot(boolean hasNot) {
            this.hasNot = hasNot;
            return this;
        }

        public BetweenExpression build() {
            // The bounds are stored exactly as given to max and min; nothing checks that they are
            // set.
            return new BetweenExpression(nodePosition, type, value, max, min, hasNot);
        }

        public String toString() {
            return "BetweenExpression.BetweenExpressionBuilder(nodePosition=" + this.nodePosition + ", type=" + this.type + ", value=" + this.value + ", max=" + this.max + ", min=" + this.min + ", hasNot=" + this.hasNot + ")";
        }
    }



}
