/*
 * Models a FILTER (WHERE condition) clause as a node whose single child is the condition. Origin
 * tracing follows that condition under the self-defined "filter" function name. There is no
 * builder, so instances come from the constructor.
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

/**
 * FILTER(WHERE filter)
 */
public class FilterExpression extends BaseExpression {

    private final BaseExpression filter;

    public FilterExpression(NodePosition position, BaseExpression filter) {
        super(position, ExpressionType.FILTER);
        this.filter = filter;
    }

    @Override
    public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitFilterExpression(this, context);
    }

    /**
     * ImmutableList.of rejects null, so filter must be set before children are listed.
     */
    @Override
    public List<? extends BaseExpression> getChildren() {
        return ImmutableList.of(filter);
    }

    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        return findFromSingleChildExpr(filter, childScope, FuncType.SELF_DEFINED_FUNC.getName("filter"));
    }

    public BaseExpression getFilter() {
        return filter;
    }
}
