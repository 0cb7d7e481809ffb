/*
 * Models a CASE expression with an optional operand, a list of WHEN branches and an optional ELSE
 * value. Its origin is the merge of three partial origins: the operand's as it is, the WHEN
 * branches' merged without extra tags, and the ELSE value's tagged with the CASE-THEN function
 * name. Parts that are absent contribute empty origins. Generating the origin also stores an
 * origin on every child it visits.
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

public class CaseExpression extends BaseExpression {

    private final BaseExpression operand;
    private final List<WhenExpression> whenExpressions;
    /**
     * Not final, unlike the other parts, because setDefaultValue can replace the ELSE branch after
     * construction; the new value is used by the next getChildren or genOrigin call.
     */
    private BaseExpression defaultValue;

    public CaseExpression(NodePosition nodePosition, ExpressionType expressionType, BaseExpression operand, List<WhenExpression> whenExpressions
            , BaseExpression defaultValue) {
        super(nodePosition, expressionType);
        this.operand = operand;
        this.whenExpressions = whenExpressions;
        this.defaultValue = defaultValue;
    }

    @Override
    public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitCaseExpression(this, context);
    }

    @Override
    public List<? extends BaseExpression> getChildren() {
        // Children come in source order: the operand if present, each WHEN branch, then the
        // default if present. whenExpressions must not be null, since the builder's addAll throws
        // on a null list; an empty list is allowed.
        ImmutableList.Builder<BaseExpression> builder = ImmutableList.builder();
        if (Objects.nonNull(operand)) {
            builder.add(operand);
        }
        builder.addAll(whenExpressions);
        if (Objects.nonNull(defaultValue)) {
            builder.add(defaultValue);
        }

        return builder.build();
    }

    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        ExpressionOrigin operandExpressionOrigin = ExpressionOrigin.empty();
        // The WHEN branches are processed first, then the operand, then the default. No function
        // name is passed for the branches, so their origins are merged without extra tags at this
        // level.
        ExpressionOrigin whenClauseOrigins = findFromChildrenExpr(whenExpressions, childScope);
        ExpressionOrigin defaultValueExpressionOrigin = ExpressionOrigin.empty();

        if (Objects.nonNull(operand)){
            operandExpressionOrigin = findFromSingleChildExpr(operand, childScope);
        }

        if (Objects.nonNull(defaultValue)) {
            // Only the ELSE value gets EXPR_CASE_THEN here, through the single-name path of
            // findFromSingleChildExpr.
            defaultValueExpressionOrigin = findFromSingleChildExpr(defaultValue, childScope, FuncType.EXPR_CASE_THEN.getName());
        }

        // With no operand and no ELSE, as in CASE WHEN x > 0 THEN y END, the two empty origins
        // still go into the merge alongside the branches' origin.
        return ExpressionOriginUtils.mergeOrigin(ImmutableList.of(operandExpressionOrigin, whenClauseOrigins, defaultValueExpressionOrigin));
    }


    public static CaseExpressionBuilder builder() {
        return new CaseExpressionBuilder();
    }

    public  BaseExpression getOperand() {
        return operand;
    }

    public  List<WhenExpression> getWhenExpressions() {
        return whenExpressions;
    }

    public  BaseExpression getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(BaseExpression defaultValue) {
        this.defaultValue = defaultValue;
    }

    public static class CaseExpressionBuilder {
        private NodePosition nodePosition;
        private ExpressionType type;
        private BaseExpression operand;
        private List<WhenExpression> whenExpressions;
        private BaseExpression defaultValue;

        CaseExpressionBuilder() {
        }

        public CaseExpressionBuilder nodePosition(NodePosition nodePosition) {
            this.nodePosition = nodePosition;
            return this;
        }

        public CaseExpressionBuilder type(ExpressionType type) {
            this.type = type;
            return this;
        }

        public CaseExpressionBuilder operand(BaseExpression operand) {
            this.operand = operand;
            return this;
        }

        public CaseExpressionBuilder whenExpressions(List<WhenExpression> whenExpressions) {
            this.whenExpressions = whenExpressions;
            return this;
        }

        public CaseExpressionBuilder defaultValue(BaseExpression defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public CaseExpression build() {
            return new CaseExpression(nodePosition, type, operand, whenExpressions, defaultValue);
        }

        public String toString() {
            return "CaseExpression.CaseExpressionBuilder(nodePosition=" + this.nodePosition + ", type=" + this.type + ", operand=" + this.operand + ", whenExpressions=" + this.whenExpressions + ", defaultValue=" + this.defaultValue + ")";
        }
    }


}
