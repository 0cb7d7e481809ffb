/*
 * Expression node wrapping a whole nested scope, with children being every expression that scope
 * collects. genOrigin ignores the scope it is given. It merges the origins of all columns held by
 * the nested scope under the sub-query function name. Two boolean flags record existence checks;
 * they can be passed at build time or set later.
 */
package com.rallavex.bigmeta.parse.ast.expression;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.visitor.BaseExpressionVisitor;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.rallavex.bigmeta.parse.enums.FuncType;
import com.rallavex.bigmeta.parse.util.ExpressionOriginUtils;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
public class ScopeExpression extends BaseExpression {

  private final BaseScope scope;

  @Setter
  private boolean hasExists;
  @Setter
  private boolean hasNotExists;

  @Builder
  public ScopeExpression(
      NodePosition nodePosition, ExpressionType type, BaseScope scope) {
    super(nodePosition, type);
    this.scope = scope;
  }

  /**
   * The Boolean parameters are unboxed into primitive fields, so a null argument throws; the
   * builder converts nulls to false before calling this.
   */
  public ScopeExpression(
      NodePosition nodePosition, ExpressionType type, BaseScope scope, Boolean hasExists,
      Boolean hasNotExists) {
    super(nodePosition, type);
    this.scope = scope;
    this.hasExists = hasExists;
    this.hasNotExists = hasNotExists;
  }

  @Override
  public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
    return visitor.visitScopeExpression(this, context);
  }

  @Override
  public List<? extends BaseExpression> getChildren() {
    // Delegates to the nested scope, so the child list reflects whatever that scope holds when
    // called.
    return scope.collectExpressions();
  }

  @Override
  public ExpressionOrigin genOrigin(BaseScope childScope) {
    // Every held column of the nested scope contributes, whatever expression refers to this
    // sub-query.
    return ExpressionOriginUtils.mergeOrigin(scope.getHoldColumns().values(),
        FuncType.EXPR_SUB_QUERY.getName());
  }

  /**
   * Lombok completes this class with the nodePosition, type and scope fields. The two flag setters
   * and build are written here so the flags reach the five-argument constructor.
   */
  public static class ScopeExpressionBuilder {

    private Boolean hasExists;
    private Boolean hasNotExists;

    public ScopeExpressionBuilder hasExists(Boolean hasExists) {
      this.hasExists = hasExists;
      return this;
    }

    public ScopeExpressionBuilder hasNotExists(Boolean hasNotExists) {
      this.hasNotExists = hasNotExists;
      return this;
    }

    public ScopeExpression build() {
      // unset flags default to false
      return new ScopeExpression(nodePosition, type, scope, Boolean.TRUE.equals(hasExists),
          Boolean.TRUE.equals(hasNotExists));
    }
  }
}
