/*
 * Represents a comparison of one value against a list of condition expressions, with a negation
 * flag and a range qualifier that is set separately. genOrigin traces the value and the conditions
 * on their own, each defaulting to an empty origin when absent, then merges the two and tags the
 * result with the comparison-filter name, plus the negation name when hasNot is set. getChildren
 * exposes the value followed by the conditions in list order, and accept routes visitors to the
 * range-specific visit method. rangeType is outside the constructor and builder, so callers assign
 * it afterwards with setRangeType.
 */
package com.rallavex.bigmeta.parse.ast.expression;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.visitor.BaseExpressionVisitor;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.rallavex.bigmeta.parse.enums.FuncType;
import com.rallavex.bigmeta.parse.util.ExpressionOriginUtils;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.ToString;

@Getter
public class ComparisonRangeExpression extends BaseExpression {
    private final BaseExpression value;

    /**
     * Stored as the reference passed in; a null list is treated by genOrigin as having no
     * conditions.
     */
    private final List<BaseExpression> conditions;

    private boolean hasNot;

    private RangeType rangeType;

    public ComparisonRangeExpression(NodePosition nodePosition, ExpressionType type, BaseExpression value, List<BaseExpression> conditions, boolean hasNot) {
        super(nodePosition, type);
        this.value = value;
        this.conditions = conditions;
        this.hasNot = hasNot;
    }

    @Override
    public <R,C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitComparisonRangeExpression(this, context);
    }

    @Override
    public List<? extends BaseExpression> getChildren() {
        ImmutableList.Builder<BaseExpression> builder = ImmutableList.builder();
        // The value always comes first, then every condition in order. ImmutableList.Builder
        // rejects null elements, so both value and conditions must be present before this is
        // called.
        builder.add(value);
        builder.addAll(conditions);
        return builder.build();
    }

    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        // Starting both origins as empty lets a missing value or a missing condition list
        // contribute nothing to the merge instead of failing.
        ExpressionOrigin valueOrigin = ExpressionOrigin.empty();
        if (Objects.nonNull(value)) {
            // The single value is traced with the single-child lookup and the list with the
            // children lookup; neither receives function names here, because the filter names are
            // applied once at the merge below.
            valueOrigin = findFromSingleChildExpr(value, childScope);
        }
        ExpressionOrigin conditionsOrigin = ExpressionOrigin.empty();
        if (Objects.nonNull(conditions)) {
            conditionsOrigin = findFromChildrenExpr(conditions, childScope);
        }

        // For example, with hasNot true the merged origin of value and conditions is tagged
        // FILTER_COMP and FILTER_NOT; with hasNot false it is tagged FILTER_COMP only.
        if (hasNot) {
            return ExpressionOriginUtils.mergeOrigin(ImmutableList.of(valueOrigin, conditionsOrigin), FuncType.FILTER_COMP.getName(), FuncType.FILTER_NOT.getName());
        } else {
            return ExpressionOriginUtils.mergeOrigin(ImmutableList.of(valueOrigin, conditionsOrigin), FuncType.FILTER_COMP.getName());
        }
    }

    public void setRangeType(RangeType rangeType) {
        this.rangeType = rangeType;
    }

    /**
     * A separate enum from ComparisonExpression.RangeType even though it has the same constants,
     * so values of one type cannot be assigned to the other.
     */
    public enum RangeType {
        ANY,
        ALL,
        SOME
    }

    public static ComparisonRangeExpressionBuilder builder() {
        return new ComparisonRangeExpressionBuilder();
    }

    /**
     * Builder covering every constructor argument but not rangeType; unset fields are passed on as
     * null, or false for hasNot.
     */
    @ToString
    public static class ComparisonRangeExpressionBuilder {
        private NodePosition nodePosition;
        private ExpressionType type;
        private BaseExpression value;
        private List<BaseExpression> conditions;
        private boolean hasNot;

        ComparisonRangeExpressionBuilder() {
        }

        public ComparisonRangeExpressionBuilder nodePosition(NodePosition nodePosition) {
            this.nodePosition = nodePosition;
            return this;
        }

        public ComparisonRangeExpressionBuilder type(ExpressionType type) {
            this.type = type;
            return this;
        }

        public ComparisonRangeExpressionBuilder value(BaseExpression value) {
            this.value = value;
            return this;
        }

        public ComparisonRangeExpressionBuilder conditions(List<BaseExpression> conditions) {
            this.conditions = conditions;
            return this;
        }

        public ComparisonRangeExpressionBuilder hasNot(boolean hasNot) {
            this.hasNot = hasNot;
            return this;
        }

        public ComparisonRangeExpression build() {
            return new ComparisonRangeExpression(this.nodePosition, this.type, this.value, this.conditions, this.hasNot);
        }

    }
}
