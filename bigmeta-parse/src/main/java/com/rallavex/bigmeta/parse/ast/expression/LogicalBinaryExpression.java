/*
 * Node joining two operand expressions, with its expression type passed in by the caller. Children
 * are listed left then right. Lineage is the combined origin of both operands, gathered through
 * the base class.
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
public class LogicalBinaryExpression extends BaseExpression {

  private final BaseExpression left;
  private final BaseExpression right;

  @Builder
  public LogicalBinaryExpression(NodePosition nodePosition, ExpressionType type,
      BaseExpression left,
      BaseExpression right) {
    super(nodePosition, type);
    this.left = left;
    this.right = right;
  }

  @Override
  public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
    return visitor.visitLogicalBinaryExpression(this, context);
  }

  @Override
  public List<? extends BaseExpression> getChildren() {
    return ImmutableList.of(left, right);
  }

  @Override
  public ExpressionOrigin genOrigin(BaseScope childScope) {
    // Uses the children form without a function name, so the merged origin carries no added
    // function tag.
    return findFromChildrenExpr(ImmutableList.of(left, right), childScope);
  }
}
