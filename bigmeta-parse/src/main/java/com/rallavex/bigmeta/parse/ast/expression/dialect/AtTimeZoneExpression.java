/*
 * Models value AT TIME ZONE specifier, where only the value is a child expression and the zone is
 * plain text. Origin tracing follows that single value under the self-defined "atTimeZone"
 * function name, and the specifier adds nothing to the origin. There is no builder, so instances
 * come from the constructor.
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

public class AtTimeZoneExpression extends BaseExpression {

    private final BaseExpression value;

    /**
     * Held as text only. It is not among the children, so visitors walking getChildren never reach
     * it.
     */
    private final String timeZoneSpecifier;

    public AtTimeZoneExpression(NodePosition nodePosition, BaseExpression value, String timeZoneSpecifier) {
        super(nodePosition, ExpressionType.AT_TIME_ZONE);
        this.value = value;
        this.timeZoneSpecifier = timeZoneSpecifier;
    }

    @Override
    public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitAtTimeZoneExpression(this, context);
    }

    @Override
    public List<? extends BaseExpression> getChildren() {
        // ImmutableList.of rejects null, so value must be set before children are requested.
        return ImmutableList.of(value);
    }

    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        return findFromSingleChildExpr(value, childScope, FuncType.SELF_DEFINED_FUNC.getName("atTimeZone"));
    }

    public BaseExpression getValue() {
        return value;
    }

    public String getTimeZoneSpecifier() {
        return this.timeZoneSpecifier;
    }


}
