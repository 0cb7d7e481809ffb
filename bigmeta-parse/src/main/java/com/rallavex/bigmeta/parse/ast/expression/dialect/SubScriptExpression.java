/*
 * Represents a subscript access that reads an element of value at index, typed SUB_SCRIPT. Both
 * operands are set once, through the constructor or through the fluent builder, whose build passes
 * its fields straight to the constructor. getChildren lists value before index. genOrigin rejects
 * a missing operand before tracing origin from both children under the subScript function name.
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
 * @Description
 * 1. Subscript 下标取数表达式
 */
public class SubScriptExpression extends BaseExpression{
    private final BaseExpression value;
    private final BaseExpression index;


    public SubScriptExpression(NodePosition nodePosition, BaseExpression value, BaseExpression index) {
        super(nodePosition, ExpressionType.SUB_SCRIPT);
        this.value = value;
        this.index = index;
    }

    @Override
    public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitSubScriptExpression(this, context);
    }

    @Override
    public List<? extends BaseExpression> getChildren() {
        return ImmutableList.of(this.value, this.index);
    }

    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        // This check runs before getChildren because Guava's ImmutableList.of would otherwise
        // throw a bare NullPointerException. A missing operand instead fails with an
        // IllegalArgumentException that names this node through its toString.
        if (Objects.isNull(this.value) || Objects.isNull(this.index)) {
            throw new IllegalArgumentException("value or index is null in SubScriptExpression ! " + this);
        }
        return findFromChildrenExpr(this.getChildren(), childScope,
            FuncType.SELF_DEFINED_FUNC.getName("subScript"));
    }

    public static SubScriptExpressionBuilder builder() {
        return new SubScriptExpressionBuilder();
    }

    public static class SubScriptExpressionBuilder {
        private NodePosition nodePosition;
        private BaseExpression value;
        private BaseExpression index;

        /**
         * Package-private, so code outside this package can obtain a builder only through
         * builder().
         */
        SubScriptExpressionBuilder() {
        }

        public SubScriptExpressionBuilder nodePosition(NodePosition nodePosition) {
            this.nodePosition = nodePosition;
            return this;
        }

        public SubScriptExpressionBuilder value(BaseExpression value) {
            this.value = value;
            return this;
        }

        public SubScriptExpressionBuilder index(BaseExpression index) {
            this.index = index;
            return this;
        }

        /**
         * Unset fields arrive as null, and nothing fails until getChildren or genOrigin touches
         * the missing operand.
         */
        public SubScriptExpression build() {
            return new SubScriptExpression(nodePosition, value, index);
        }

        @Override
        public String toString() {
            // Builds the text from each field's own string form, so an unset operand prints as
            // null.
            return "SubScriptExpression.SubScriptExpressionBuilder(nodePosition=" + this.nodePosition + ", value=" + this.value + ", index=" + this.index + ")";
        }
    }

    public BaseExpression getValue() {
        return value;
    }

    public BaseExpression getIndex() {
        return index;
    }
}
