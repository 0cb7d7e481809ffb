/*
 * Models COALESCE(expr1, ..., exprN). Every argument is a child, in the order given, and origin
 * tracing follows all of them under the self-defined "coalesce" function name. A null argument
 * list yields an empty origin, whereas getChildren requires a non-null list. Instances come from
 * the constructor or the builder.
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
 * COALESCE(expr1, ..., exprN)
 */
public class CoalesceExpression extends BaseExpression {

    /**
     * arguments
     */
    private final List<BaseExpression> arguments;

    public CoalesceExpression(NodePosition nodePosition, List<BaseExpression> arguments) {
        super(nodePosition, ExpressionType.COALESCE);
        this.arguments = arguments;
    }

    @Override
    public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitCoalesceExpression(this, context);
    }

    @Override
    public List<? extends BaseExpression> getChildren() {
        // Children keep argument order: COALESCE(a, b, 0) gives [a, b, 0]. Guava's builder throws
        // on a null list or a null element.
        ImmutableList.Builder<BaseExpression> builder = ImmutableList.builder();
        builder.addAll(arguments);
        return builder.build();
    }

    /**
     * Starts from an empty origin and only replaces it when an argument list exists. The arguments
     * are then traced together in a single lookup.
     */
    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        ExpressionOrigin argumentsOrigin = ExpressionOrigin.empty();
        if (Objects.nonNull(arguments)) {
            argumentsOrigin = findFromChildrenExpr(arguments, childScope, FuncType.SELF_DEFINED_FUNC.getName("coalesce"));
        }

        return argumentsOrigin;
    }

    public static CoalesceExpressionBuilder builder() {
        return new CoalesceExpressionBuilder();
    }

    public List<BaseExpression> getArguments() {
        return this.arguments;
    }

    /**
     * Fluent builder. build passes unset fields to the constructor as null without checking them.
     */
    public static class CoalesceExpressionBuilder {
        private NodePosition nodePosition;
        private List<BaseExpression> arguments;

        CoalesceExpressionBuilder() {

        }

        public CoalesceExpressionBuilder nodePosition(NodePosition nodePosition) {
            this.nodePosition = nodePosition;
            return this;
        }

        public CoalesceExpressionBuilder arguments(List<BaseExpression> arguments) {
            this.arguments = arguments;
            return this;
        }

        public CoalesceExpression build() {
            return new CoalesceExpression(nodePosition, arguments);
        }

        @Override
        public String toString() {
            return "CoalesceExpression.CoalesceExpressionBuilder(nodePosition=" + this.nodePosition + ", arguments="
                    + this.arguments + ")";
        }
    }
}
