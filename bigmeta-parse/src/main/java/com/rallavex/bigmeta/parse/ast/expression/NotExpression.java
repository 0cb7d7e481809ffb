/*
 * Wraps one operand expression, and its type is fixed as NOT_EXPRESSION by the constructor. It
 * exposes the operand as its only child. Lineage is taken from that operand and tagged with the
 * FILTER_NOT function name.
 */
package com.rallavex.bigmeta.parse.ast.expression;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.visitor.BaseExpressionVisitor;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.rallavex.bigmeta.parse.enums.FuncType;
import com.google.common.collect.ImmutableList;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

@Getter
public class NotExpression extends BaseExpression {

  private final BaseExpression expression;

  @Builder
  public NotExpression(NodePosition nodePosition, BaseExpression expression) {
    super(nodePosition, ExpressionType.NOT_EXPRESSION);
    this.expression = expression;
  }

  @Override
  public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
    return visitor.visitNotExpression(this, context);
  }

  @Override
  public List<? extends BaseExpression> getChildren() {
    return ImmutableList.of(expression);
  }

  @Override
  public ExpressionOrigin genOrigin(BaseScope childScope) {
    return findFromSingleChildExpr(this.expression, childScope, FuncType.FILTER_NOT.getName());
  }
}
