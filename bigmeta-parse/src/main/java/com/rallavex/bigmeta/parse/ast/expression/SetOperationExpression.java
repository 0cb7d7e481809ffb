/*
 * Holds the operand expressions of a set operation in order, with one operator string between each
 * neighbouring pair. The type is fixed as ARRAY. Children are the operands only, and lineage
 * combines every operand's origin under a function tag named "set_operation".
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
import java.util.Objects;

import lombok.Getter;

@Getter
public class SetOperationExpression extends BaseExpression {


  private final List<String> setOperators;
  private final List<BaseExpression> arguments;

  public SetOperationExpression(NodePosition nodePosition,
      List<BaseExpression> arguments,
      List<String> setOperators) {
    super(nodePosition, ExpressionType.ARRAY);
    // For example, three arguments need two operators. The check runs only when JVM assertions are
    // enabled.
    assert setOperators.size() == arguments.size() - 1;
    this.arguments = arguments;
    this.setOperators = setOperators;
  }

  @Override
  public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
    return visitor.visitSetOperationExpression(this, context);
  }

  @Override
  public List<? extends BaseExpression> getChildren() {
    // Copies the operands into an immutable list; the operator strings are not children.
    ImmutableList.Builder<BaseExpression> builder = ImmutableList.builder();
    builder.addAll(arguments);
    return builder.build();
  }

  @Override
  public ExpressionOrigin genOrigin(BaseScope childScope) {
    ExpressionOrigin argumentsOrigin = ExpressionOrigin.empty();
    // A null argument list leaves the origin empty.
    if (Objects.nonNull(arguments)) {
      argumentsOrigin = findFromChildrenExpr(arguments, childScope,
          FuncType.SELF_DEFINED_FUNC.getName("set_operation"));
    }
    return argumentsOrigin;
  }
}
