/*
 * Combines the outputs of two or more child scopes position by position into one scope whose
 * column names come from the first child. Each child's hold columns are recast as per-column
 * origins that point back at that child, then merged pairwise under the union function name.
 */
package com.rallavex.bigmeta.parse.ast.scope.input;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.visitor.BaseScopeVisitor;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.enums.FuncType;
import com.rallavex.bigmeta.parse.enums.SqlType;
import com.rallavex.bigmeta.parse.util.ExpressionOriginUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import lombok.Getter;

@Getter
public class UnionScope extends BaseScope {

  private final List<String> unionTypes;

  public UnionScope(NodePosition position, List<String> unionTypes, String alias) {
    super(position);
    this.unionTypes = unionTypes;
    this.alias = alias;
    this.sqlType = SqlType.SELECT;
  }

  /**
   * Column names and result length both follow the first child, because the reduce keeps origin1's
   * size: later children with extra columns are cut off, and shorter ones are padded. For three
   * children of two columns, index 0 merges child1[0] with child2[0], then that result with
   * child3[0]; if child2 had one column, index 1 merges child1[1] with an empty origin.
   */
  @Override
  public void fillInHoldColumns(BaseScope... childScopes) {
    Preconditions.checkArgument(childScopes.length > 1, "union scope num must beyond 1");
    BaseScope firstUnion = childScopes[0];
    List<String> columnList = Lists.newArrayList(firstUnion.getHoldColumns().columnKeySet());
    Optional<List<ExpressionOrigin>> expressionOriginListOptional = Stream.of(childScopes)
      .map(this::resetFromScope)
      .reduce((origin1, origin2) -> IntStream.range(0, origin1.size())
        .boxed()
        .map(i -> {
          if (i < origin2.size()) {
            return ExpressionOriginUtils.mergeOrigin(
              ImmutableList.of(origin1.get(i), origin2.get(i)), FuncType.EXPR_UNION.getName());
          } else {
            ExpressionOrigin expressionOrigin = new ExpressionOrigin(new ArrayList<>());
            return ExpressionOriginUtils.mergeOrigin(
              ImmutableList.of(origin1.get(i), expressionOrigin), FuncType.EXPR_UNION.getName());
          }
        })
        .collect(Collectors.toCollection(ArrayList::new)));
    // The length check above guarantees at least two elements, so the reduce always yields a value
    // and get() cannot fail.
    List<ExpressionOrigin> expressionOrigins = expressionOriginListOptional.get();
    // Pairing by index relies on the first child's cells coming in the same order as its distinct
    // column names.
    for (int i = 0; i < columnList.size(); i++) {
      addHoldColumn(columnList.get(i), expressionOrigins.get(i));
    }
  }

  /**
   * Returns origins in cell order, each referencing the child with just that cell's column name
   * and carrying the cell's merged original list.
   */
  private List<ExpressionOrigin> resetFromScope(BaseScope child) {
    return child.getHoldColumns().cellSet().stream()
      // 每个ExpressionOrigin应该单独对应一个column
      .map(x -> new ExpressionOrigin(ImmutableMap.of(child, ImmutableSet.of(Objects.requireNonNull(x.getColumnKey()))),
        x.getValue().getMergedOriginalList())).collect(Collectors.toList());
  }

  @Override
  public <R, C> R accept(BaseScopeVisitor<R, C> visitor, C context) {
    return visitor.visitUnionScope(this, context);
  }

  /**
   * Has no expressions of its own; it concatenates each child's collected expressions in child
   * order.
   */
  @Override
  public List<BaseExpression> collectExpressions() {
    List<BaseExpression> expressions = Lists.newArrayList();
    this.getChildren().forEach(child -> expressions.addAll(child.collectExpressions()));
    return expressions;
  }

  @Override
  public void setAlias(String newAlias) {
    super.resetAlias(newAlias);
  }
}
