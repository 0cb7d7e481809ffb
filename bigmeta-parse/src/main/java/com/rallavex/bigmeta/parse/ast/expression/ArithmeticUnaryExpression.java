/*
 * Models a single-operand arithmetic node holding one child and the ExpressionType passed in. Its
 * origin is the child's origin with the merged columns tagged with the arithmetic function name,
 * so the lineage shows which columns pass through the operation.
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

public class ArithmeticUnaryExpression extends BaseExpression {

    private final BaseExpression value;

    public ArithmeticUnaryExpression(NodePosition nodePosition, ExpressionType type, BaseExpression value) {
        super(nodePosition, type);
        this.value = value;
    }

    @Override
    public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitArithmeticUnaryExpression(this, context);
    }

    @Override
    public List<? extends BaseExpression> getChildren() {
        // ImmutableList.of throws NullPointerException for a null element, so a missing operand
        // fails here even though genOrigin tolerates it.
        return ImmutableList.of(value);
    }

    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        // findFromSingleChildExpr returns an empty origin for a null value. Otherwise it generates
        // and stores the child's origin, merges its original columns and appends EXPR_ARITHMETIC
        // to each copy, keeping the child's alias list as it is.
        return findFromSingleChildExpr(value, childScope, FuncType.EXPR_ARITHMETIC.getName());
    }


    public static ArithmeticUnaryExpressionBuilder builder() {
        return new ArithmeticUnaryExpressionBuilder();
    }

    public  BaseExpression getValue() {
        return value;
    }

    public static class ArithmeticUnaryExpressionBuilder {
        private NodePosition nodePosition;
        private ExpressionType type;
        private BaseExpression value;

        ArithmeticUnaryExpressionBuilder() {
        }

        public ArithmeticUnaryExpressionBuilder nodePosition(NodePosition nodePosition) {
            this.nodePosition = nodePosition;
            return this;
        }

        public ArithmeticUnaryExpressionBuilder type(ExpressionType type) {
            this.type = type;
            return this;
        }

        public ArithmeticUnaryExpressionBuilder value(BaseExpression value) {
            this.value = value;
            return this;
        }

        /**
         * Nothing is validated, so a builder with no value produces a node whose genOrigin is
         * empty and whose getChildren throws.
         */
        public ArithmeticUnaryExpression build() {
            return new ArithmeticUnaryExpression(nodePosition, type, value);
        }

        public String toString() {
            return "ArithmeticUnaryExpression.ArithmeticUnaryExpressionBuilder(nodePosition=" + this.nodePosition + ", type=" + this.type + ", value=" + this.value + ")";
        }
    }
}
