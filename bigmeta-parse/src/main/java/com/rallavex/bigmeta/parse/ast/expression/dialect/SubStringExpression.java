/*
 * Represents substring(base FROM from [FOR for]), typed SUBSTRING. The base and from operands are
 * fixed at construction, while the optional for operand is attached later through
 * setForExpression. getChildren always lists only base and from. genOrigin adds the for operand
 * when it is set, so origin tracing sees two or three operands under the subString function name.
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
 * 1. substring 表达式：baseExpression FROM fromExpression [FOR forExpression]
 */
public class SubStringExpression extends BaseExpression{
    private final BaseExpression baseExpression;
    private final BaseExpression fromExpression;

    /**
     * Stays null unless setForExpression is called; null means there is no FOR clause.
     */
    private BaseExpression forExpression;

    public SubStringExpression(NodePosition position, BaseExpression baseExpression, BaseExpression fromExpression) {
        super(position, ExpressionType.SUBSTRING);
        this.baseExpression = baseExpression;
        this.fromExpression = fromExpression;
    }

    @Override
    public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
        return visitor.visitSubStringExpression(this, context);
    }

    @Override
    public List<? extends BaseExpression> getChildren() {
        return ImmutableList.of(this.baseExpression, this.fromExpression);
    }

    @Override
    public ExpressionOrigin genOrigin(BaseScope childScope) {
        // Validated first so that a missing operand fails with an IllegalArgumentException naming
        // this node, before ImmutableList.of can throw a NullPointerException on it.
        if (Objects.isNull(this.baseExpression) || Objects.isNull(this.fromExpression)) {
            throw new IllegalArgumentException("baseExpression or fromExpression is null in SubStringExpression ! " + this);
        }
        // For example, SUBSTRING(s FROM 2 FOR 3) traces s, 2 and 3, while SUBSTRING(s FROM 2)
        // falls through to getChildren and traces s and 2.
        if (Objects.nonNull(this.forExpression)) {
            return findFromChildrenExpr(ImmutableList.of(this.baseExpression, this.fromExpression, this.forExpression),
                childScope, FuncType.SELF_DEFINED_FUNC.getName("subString"));
        }

        return findFromChildrenExpr(this.getChildren(), childScope,
            FuncType.SELF_DEFINED_FUNC.getName("subString"));
    }

    public BaseExpression getBaseExpression() {
        return baseExpression;
    }

    public BaseExpression getFromExpression() {
        return fromExpression;
    }

    public BaseExpression getForExpression() {
        return forExpression;
    }

    public void setForExpression(BaseExpression forExpression) {
        this.forExpression = forExpression;
    }
}
