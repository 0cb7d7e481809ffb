/*
 * Models an EXTRACT of a mask from a source value, holding both as child expressions. The
 * constructor takes the mask first and the source second. However, getChildren and genOrigin both
 * list the source first, so visitors and origin tracing see [value, identifier]. Origin tracing
 * rejects either part being missing, then follows both under the self-defined "extract" function
 * name. Instances come from the constructor or the builder.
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

public class ExtractExpression extends BaseExpression {

    /**
     * 被截取的 MASK
     */
    private final BaseExpression identifier;

    /**
     * (被截取的MASK的)截取源
     */
    private final BaseExpression value;

    public ExtractExpression(NodePosition position, BaseExpression identifier, BaseExpression value) {
        super(position, ExpressionType.EXTRACT);
        this.identifier = identifier;
        this.value = value;
    }

    @Override
    public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitExtractExpression(this, context);
    }

    /**
     * Lists the source before the mask, the reverse of the constructor's argument order.
     * ImmutableList.of throws if either one is null.
     */
    @Override
    public List<? extends BaseExpression> getChildren() {
        return ImmutableList.of(value, identifier);
    }

    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        // A missing source or mask stops tracing with IllegalArgumentException before any lookup
        // happens.
        if (Objects.isNull(value) || Objects.isNull(identifier)) {
            throw new IllegalArgumentException("value or identifier is null in SubScriptExpression ! " + this);
        }
        // Calls the inherited lookup explicitly through super, using the same source-then-mask
        // order as getChildren.
        return super.findFromChildrenExpr(ImmutableList.of(value, identifier), childScope, FuncType.SELF_DEFINED_FUNC.getName("extract"));
    }

    public static ExtractExpressionBuilder builder() {
        return new ExtractExpressionBuilder();
    }

    public BaseExpression getIdentifier() {
        return identifier;
    }

    public BaseExpression getValue() {
        return value;
    }

    /**
     * Its position field is named position rather than nodePosition. build hands identifier before
     * value, matching the constructor's order, and performs no null checks.
     */
    public static class ExtractExpressionBuilder {
        private NodePosition position;
        private BaseExpression identifier;
        private BaseExpression value;

        ExtractExpressionBuilder() {

        }

        public ExtractExpressionBuilder position(NodePosition position) {
            this.position = position;
            return this;
        }

        public ExtractExpressionBuilder identifier(BaseExpression identifier) {
            this.identifier = identifier;
            return this;
        }

        public ExtractExpressionBuilder value(BaseExpression value) {
            this.value = value;
            return this;
        }

        public ExtractExpression build() {
            return new ExtractExpression(position, identifier, value);
        }

        @Override
        public String toString() {
            return "ExtractExpression.ExtractExpressionBuilder(position=" + this.position + ", identifier="
                    + this.identifier + ", value=" + this.value + ")";
        }
    }
}
