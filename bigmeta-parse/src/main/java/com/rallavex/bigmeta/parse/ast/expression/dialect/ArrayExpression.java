/*
 * Models an array constructor expression whose arguments are its only children. Origin tracing
 * follows each argument under the self-defined "array" function name. A null argument list gives
 * an empty origin, while getChildren needs the list to be present.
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
 * ARRAY_COL
 *
 */
public class ArrayExpression extends BaseExpression {

    /**
     * arguments
     */
    private final List<BaseExpression> arguments;

    public ArrayExpression(NodePosition nodePosition, List<BaseExpression> arguments) {
        super(nodePosition, ExpressionType.ARRAY);
        this.arguments = arguments;
    }

    @Override
    public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitArrayExpression(this, context);
    }

    /**
     * Keeps argument order. Guava's builder throws on a null list or a null element, so arguments
     * must be set before children are requested.
     */
    @Override
    public List<? extends BaseExpression> getChildren() {
        ImmutableList.Builder<BaseExpression> builder = ImmutableList.builder();
        builder.addAll(arguments);
        return builder.build();
    }

    /**
     * With no argument list, no lookup runs and the empty default is returned. Otherwise all
     * arguments are traced together in one call.
     */
    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        ExpressionOrigin argumentsOrigin = ExpressionOrigin.empty();
        if (Objects.nonNull(arguments)) {
            argumentsOrigin = findFromChildrenExpr(arguments, childScope, FuncType.SELF_DEFINED_FUNC.getName("array"));
        }

        return argumentsOrigin;
    }

    public List<BaseExpression> getArguments() {
        return this.arguments;
    }
}
