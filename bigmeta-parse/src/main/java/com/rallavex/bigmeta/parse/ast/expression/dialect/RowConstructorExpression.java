/*
 * Represents a row constructor such as ROW(x, y), typed ROW_CONSTRUCTOR, whose element expressions
 * are held as a list in source order. The hasRow flag is only stored and exposed through isHasRow;
 * it changes neither the children nor the origin. genOrigin traces origin from all elements under
 * the row_constructor function name.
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
 * @Description ROW(X,X) 表达式
 */
public class RowConstructorExpression extends BaseExpression {
    private final List<BaseExpression> expressions;
    private final boolean hasRow;

    public RowConstructorExpression(NodePosition position, List<BaseExpression> expressions, boolean hasRow) {
        super(position, ExpressionType.ROW_CONSTRUCTOR);
        this.expressions = expressions;
        this.hasRow = hasRow;
    }

    @Override
    public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitRowConstructorExpression(this, context);
    }

    @Override
    public List<? extends BaseExpression> getChildren() {
        // Copies the elements into a new immutable list, so callers of getChildren cannot alter
        // the node's own list. Guava's builder rejects null elements.
        ImmutableList.Builder<BaseExpression> builder = ImmutableList.builder();
        builder.addAll(this.expressions);
        return builder.build();
    }

    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        ExpressionOrigin argumentsOrigin = ExpressionOrigin.empty();
        // When the list is null, the empty origin is returned and the helper is never called.
        if (Objects.nonNull(this.expressions)) {
            argumentsOrigin = findFromChildrenExpr(this.expressions, childScope,
                FuncType.SELF_DEFINED_FUNC.getName("row_constructor"));
        }
        return argumentsOrigin;
    }

    public List<BaseExpression> getExpressions() {
        return expressions;
    }

    public boolean isHasRow() {
        return hasRow;
    }
}
