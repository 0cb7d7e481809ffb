/*
 * Resolves a table-generating function call in a select list, whose output may have several
 * aliases, to columns of the current scope. fillInByChild may prepend a fixed prefix to the
 * function's name. It then either gives every alias the same origin, traced from the whole call,
 * or hands off to a SpecialUdtfEnum constant for names listed there, which maps each alias to a
 * single argument.
 */
package com.rallavex.bigmeta.parse.ast.select;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.FunctionExpression;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.enums.FuncType;
import com.rallavex.bigmeta.parse.enums.SelectItemType;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.apache.commons.lang3.EnumUtils;

/**
 * 例如udtf(explode(split(title, ' ')))
 */
public class UdtfColumn extends BaseSelectItem {

  private static final String UDTF_FUNC_FLAG = "udtf";

  private final FunctionExpression functionExpression;

  // 表别名和列名别名
  // 因为udtf有可能输出多个列, 而关联父表时可能需要一个, 因此都在这里了
  private final List<IdentifierExpression> aliasList;

  // 为false时不给函数名加udtf前缀
  private final boolean needUdtfPrefix;

  public UdtfColumn(NodePosition nodePosition, @NonNull FunctionExpression functionExpression, @NonNull List<IdentifierExpression> aliasList, boolean needUdtfPrefix) {
    super(nodePosition);
    this.functionExpression = functionExpression;
    this.aliasList = aliasList;
    this.needUdtfPrefix = needUdtfPrefix;
    this.selectItemType = SelectItemType.UDTF;
  }

  public UdtfColumn(NodePosition nodePosition, @NonNull FunctionExpression functionExpression, @NonNull List<IdentifierExpression> aliasList) {
    this(nodePosition, functionExpression, aliasList, true);
  }

  @Override
  public void fillInByChild(BaseScope currentScope, BaseScope childScope) {
    // 特殊处理TRANS_ARRAY等udtf;

    SpecialUdtfEnum specialUdtfEnum = EnumUtils.getEnumIgnoreCase(SpecialUdtfEnum.class, functionExpression.getName());
    // The case-insensitive lookup runs before renaming, because a dotted name cannot match an enum
    // constant. The rename changes the function expression in place, so each further call prefixes
    // it again.
    if (needUdtfPrefix){
      functionExpression.setName(
          UDTF_FUNC_FLAG + "." + functionExpression.getName());
    }
    if (Objects.isNull(specialUdtfEnum)){
      ExpressionOrigin expressionOrigin = functionExpression.genOrigin(childScope);
      setOriginalColumnList(expressionOrigin.getMergedOriginalList());
      // Every alias gets the same origin, since the whole call feeds all outputs.
      aliasList.forEach(alias -> {
        currentScope.addHoldColumn(alias.getName(), expressionOrigin);
      });
    } else {
      specialUdtfEnum.fillInByChild(currentScope, childScope, this);
    }
  }

  public FunctionExpression getFunctionExpression() {
    return functionExpression;
  }

  public List<IdentifierExpression> getAliasList() {
    return aliasList;
  }

  enum SpecialUdtfEnum{
    TRANS_ARRAY{
      @Override
      void fillInByChild(BaseScope currentScope, BaseScope childScope, UdtfColumn udtfColumn) {
        List<ExpressionOrigin> expressionOriginList =  udtfColumn.functionExpression.getArguments().stream()
            .map(x -> x.findFromSingleChildExpr(x, childScope, FuncType.SELF_DEFINED_FUNC.getName(udtfColumn.functionExpression.getName())))
            .collect(Collectors.toList());
        for (int i = 0;i < udtfColumn.aliasList.size();i++){
          // Alias i takes the origin of argument i+2, skipping the first two arguments. With two
          // aliases and four arguments, the aliases map to arguments 2 and 3. Fewer than
          // aliasList.size()+2 arguments throws IndexOutOfBoundsException. This path leaves
          // originalColumnList unchanged.
          currentScope.addHoldColumn(udtfColumn.aliasList.get(i).getName(), expressionOriginList.get(i+2));
        }
      }

    };
    abstract void fillInByChild(BaseScope currentScope, BaseScope childScope, UdtfColumn udtfColumn);
  }

}
