/*
 * Models a CAST of one child expression to a named data type, with the expression type fixed to
 * CAST. Its origin is the child's origin with the merged columns tagged by the cast function name.
 * The target type is kept only as a string and plays no part in lineage.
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

public class CastExpression extends BaseExpression {

    private final BaseExpression expression;
    /**
     * Target type text as given; nothing here parses or checks it.
     */
    private final String dataType;


    public CastExpression(NodePosition nodePosition, BaseExpression expression, String dataType) {
        super(nodePosition, ExpressionType.CAST);
        this.expression = expression;
        this.dataType = dataType;
    }

    @Override
    public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitCast(this, context);
    }

    @Override
    public List<? extends BaseExpression> getChildren() {
        // ImmutableList.of rejects null, so a missing inner expression throws here, while
        // genOrigin returns an empty origin for it.
        return ImmutableList.of(expression);
    }

    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        // The child's alias list passes through unchanged; only the original columns are merged
        // and copied with FUNC_CAST appended.
        return findFromSingleChildExpr(expression, childScope, FuncType.FUNC_CAST.getName());
    }

    public static CastExpressionBuilder builder() {
        return new CastExpressionBuilder();
    }

    public  BaseExpression getExpression() {
        return expression;
    }

    public String getDataType() {
        return dataType;
    }

    /**
     * Has no type setter because the constructor always sets CAST.
     */
    public static class CastExpressionBuilder {
        private NodePosition nodePosition;
        private BaseExpression expression;
        private String dataType;

        CastExpressionBuilder() {
        }

        public CastExpressionBuilder nodePosition(NodePosition nodePosition) {
            this.nodePosition = nodePosition;
            return this;
        }

        public CastExpressionBuilder expression(BaseExpression expression) {
            this.expression = expression;
            return this;
        }

        public CastExpressionBuilder dataType(String dataType) {
            this.dataType = dataType;
            return this;
        }

        public CastExpression build() {
            return new CastExpression(nodePosition, expression, dataType);
        }

        public String toString() {
            return "CastExpression.CastExpressionBuilder(nodePosition=" + this.nodePosition + ", expression=" + this.expression + ", dataType=" + this.dataType + ")";
        }
    }
}
