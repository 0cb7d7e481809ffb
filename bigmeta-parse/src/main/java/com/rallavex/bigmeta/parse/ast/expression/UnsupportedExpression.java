/*
 * Stands for an expression the parser does not model, through one shared instance with no
 * position. It has no children and no lineage. Visitors receive it through their own dedicated
 * callback.
 */
package com.rallavex.bigmeta.parse.ast.expression;

import com.rallavex.bigmeta.parse.ast.expression.visitor.BaseExpressionVisitor;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class UnsupportedExpression extends BaseExpression {

  /**
   * Created eagerly, so of() always returns this same object.
   */
  private static final UnsupportedExpression INSTANCE = new UnsupportedExpression();

  private UnsupportedExpression() {
    super(null, ExpressionType.UNSUPPORTED);
  }

  public static UnsupportedExpression of() {
    return INSTANCE;
  }

  @Override
  public ExpressionOrigin genOrigin(BaseScope childScope) {
    return ExpressionOrigin.empty();
  }

  @Override
  public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
    return visitor.visitUnsupportedExpression(this, context);
  }

  @Override
  public List<? extends BaseExpression> getChildren() {
    return ImmutableList.of();
  }

}
