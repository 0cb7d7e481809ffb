/*
 * Represents a reserved keyword used as a function, tagged RESERVED_FUNCTION, and carries only the
 * function name as a string. It is a leaf node: it has no children and yields an empty origin, so
 * it adds nothing to origin tracing. Visitors reach it through
 * visitReservedKeywordForFunctionExpression.
 */
package com.rallavex.bigmeta.parse.ast.expression.dialect;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.visitor.BaseExpressionVisitor;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * 可作为函数使用的特殊keyword，ExpressionType为RESERVED_FUNCTION。
 * 可通过getFunctionName()获取函数名。
 * */
public class ReservedKeywordForFunctionExpression extends BaseExpression {
    private final String functionName;
    public ReservedKeywordForFunctionExpression(NodePosition position, String functionName) {
        super(position, ExpressionType.RESERVED_FUNCTION);
        this.functionName = functionName;
    }

    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        // Returns an empty origin without consulting childScope, because the node holds no child
        // expressions to trace from.
        return ExpressionOrigin.empty();
    }

    @Override
    public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitReservedKeywordForFunctionExpression(this, context);
    }

    @Override
    public List<? extends BaseExpression> getChildren() {
        return ImmutableList.of();
    }

    public String getFunctionName() {
        return functionName;
    }
}
