/*
 * Represents an expression paired with an alias, as in expression AS alias. The wrapped expression
 * is the only child that visitors and tree walks see, and origin tracing uses that child alone, so
 * the alias never takes part in tracing. The wrapped expression is fixed at construction, while
 * the alias stays mutable through setAlias.
 */
package com.rallavex.bigmeta.parse.ast.expression.dialect;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.expression.visitor.BaseExpressionVisitor;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * @Description
 * 1. 支持 expression as alias 类型的expression
 */
public class NamedExpression extends BaseExpression {
    private final BaseExpression expression;
    /**
     * Not final, because setAlias can replace it after construction. It is also left out of
     * getChildren.
     */
    private IdentifierExpression alias;

    public NamedExpression(NodePosition position, BaseExpression expression, IdentifierExpression alias) {
        // Passes null as the expression type, so no ExpressionType constant is attached to this
        // node.
        super(position, null);
        this.expression = expression;
        this.alias = alias;
    }

    @Override
    public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitNamedExpression(this, context);
    }

    @Override
    public List<? extends BaseExpression> getChildren() {
        return ImmutableList.of(this.expression);
    }

    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        return findFromSingleChildExpr(this.getExpression(), childScope);
    }

    public BaseExpression getExpression() {
        return expression;
    }

    public IdentifierExpression getAlias() {
        return alias;
    }
    
    public void setAlias(IdentifierExpression alias) {
        this.alias = alias;
    }
}
