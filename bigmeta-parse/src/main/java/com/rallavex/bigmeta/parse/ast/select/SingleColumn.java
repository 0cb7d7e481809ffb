/*
 * Resolves one expression in a select list, with an optional alias, to a named output column of
 * the current scope. fillInByChild traces the expression's origin against the child scope, picks
 * an output name and registers it. getMatchName applies the same naming rules but skips the
 * collision step.
 */
package com.rallavex.bigmeta.parse.ast.select;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.rallavex.bigmeta.parse.enums.SelectItemType;
import com.rallavex.bigmeta.parse.util.ColumnAliasUtils;

import java.util.Objects;

/**
 * 普通的select元素节点
 */
public class SingleColumn extends BaseSelectItem {
  protected final BaseExpression expression;

  protected IdentifierExpression alias;

  public SingleColumn(NodePosition nodePosition, BaseExpression expression, IdentifierExpression alias) {
    super(nodePosition);
    this.expression = expression;
    this.alias = alias;

    this.selectItemType = SelectItemType.SINGLE;
  }

  @Override
  public void fillInByChild(BaseScope currentScope, BaseScope childScope) {
    // The origin is traced against the child scope before naming, and its merged original columns
    // become this item's original column list.
    ExpressionOrigin expressionOrigin = expression.genOriginThenSet(childScope);
    this.setOriginalColumnList(expressionOrigin.getMergedOriginalList());
    String fieldAlias;
    if (Objects.nonNull(alias)){
      fieldAlias = alias.getOutputName();
    } else if (expression.getExpressionType() == ExpressionType.IDENTIFIER){
      fieldAlias = ((IdentifierExpression)expression).getLastPartName();
    } else {
//          select a + b from test -> _c0
      fieldAlias = expression.getOutputName();
    }
    // A name already held under the current alias goes through wrapAlias, so a second unaliased
    // column a does not overwrite the first.
    if (currentScope.getHoldColumns().contains(currentScope.getAlias(), fieldAlias)){
      fieldAlias = ColumnAliasUtils.wrapAlias(fieldAlias);
    }
    currentScope.addHoldColumn(fieldAlias, expressionOrigin);
  }

  public String getMatchName(){
    if (Objects.nonNull(alias)){
      return alias.getOutputName();
    }else if (expression.getExpressionType() == ExpressionType.IDENTIFIER){
      return ((IdentifierExpression)expression).getLastPartName();
    }else {
      // 函数: 有别名就别名, 无别名_cx
      return expression.getOutputName();
    }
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
