/*
 * Leaf node holding a literal's text. It has no children and contributes no column lineage, so
 * genOrigin always returns an empty origin. Its output name is the text itself.
 */
package com.rallavex.bigmeta.parse.ast.expression;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.visitor.BaseExpressionVisitor;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.google.common.collect.ImmutableList;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

@Getter
public class LiteralExpression extends BaseExpression {

  private final String value;

  @Builder
  public LiteralExpression(NodePosition nodePosition, ExpressionType type, String value) {
    super(nodePosition, type);
    this.value = value;
  }

  @Override
  public ExpressionOrigin genOrigin(BaseScope childScope) {
    return ExpressionOrigin.empty();
  }

  @Override
  public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
    return visitor.visitLiteral(this, context);
  }

  @Override
  public List<? extends BaseExpression> getChildren() {
    return ImmutableList.of();
  }

  @Override
  public String getOutputName() {
    // String.valueOf turns a null value into the text "null" instead of throwing.
    return String.valueOf(value);
  }
}
