/*
 * One WHEN/THEN branch of a CASE, pairing a condition with the result it selects. Both are exposed
 * as children, condition first. Lineage is computed for each part separately under case-when and
 * case-then function names, then merged.
 */
package com.rallavex.bigmeta.parse.ast.expression;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.visitor.BaseExpressionVisitor;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.rallavex.bigmeta.parse.enums.FuncType;
import com.rallavex.bigmeta.parse.util.ExpressionOriginUtils;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Getter;

@Getter
public class WhenExpression extends BaseExpression {

  private final BaseExpression condition;
  private final BaseExpression result;

  @SuppressWarnings("unused")
  @Builder
  public WhenExpression(NodePosition nodePosition, ExpressionType type, BaseExpression condition,
      BaseExpression result) {
    super(nodePosition, type);
    this.condition = condition;
    this.result = result;
  }

  @Override
  public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
    return visitor.visitWhenExpression(this, context);
  }

  @Override
  public List<? extends BaseExpression> getChildren() {
    return ImmutableList.of(condition, result);
  }

  @Override
  public ExpressionOrigin genOrigin(BaseScope childScope) {
    List<ExpressionOrigin> expressionOriginList = new ArrayList<>();
    // The condition and result are tagged with different names, so the merged origin can tell
    // filter lineage from value lineage.
    expressionOriginList.add(findFromSingleChildExpr(this.condition, childScope, FuncType.EXPR_CASE_WHEN.getName()));
    expressionOriginList.add(findFromSingleChildExpr(this.result, childScope, FuncType.EXPR_CASE_THEN.getName()));
    // The merge covers both origins, in condition then result order.
    return ExpressionOriginUtils.mergeOrigin(expressionOriginList);
  }
}
