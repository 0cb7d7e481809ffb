/*
 * Resolves a star select item against a child scope; the item may be qualified by a prefix and may
 * leave out an except set. fillInByChild reads the child's held columns and gives each kept column
 * a new origin that points back to the child scope. It files these under the current scope's alias
 * and merges origins for repeated column names. It then records the merged original columns on the
 * item and adds everything to the current scope.
 */
package com.rallavex.bigmeta.parse.ast.select;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.enums.SelectItemType;
import com.rallavex.bigmeta.parse.util.ExpressionOriginUtils;
import com.rallavex.bigmeta.parse.util.OriginalColumnUtils;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Table;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class AllColumns extends BaseSelectItem {

  // 前缀,可以是null
  private final String prefix;

  // 例如: SELECT * except(c1, c2.c3) FROM a;  则 excludeSet = {"c1", "c2.c3"}
  private final Set<String> excludeSet;

  public AllColumns(
      NodePosition nodePosition, String prefix, Set<String> excludeSet) {
    super(nodePosition);
    this.prefix = prefix;
    this.excludeSet = excludeSet;
    this.selectItemType = SelectItemType.ALL;
  }

  @Override
  public void fillInByChild(BaseScope currentScope, BaseScope childScope) {
    Table<String, String, ExpressionOrigin> tmpOrigin = HashBasedTable.create();

    Table<String, String, ExpressionOrigin> childOrigin = childScope.getHoldColumns();

    // With a prefix, only that row of the child's column table is read; a non-null but empty
    // prefix still takes this branch and reads row "".
    if (Objects.nonNull(prefix)) {
      // 只取
      childOrigin.row(prefix).entrySet()
          .stream().filter(entry -> !excludeSet.contains(entry.getKey()))
          .forEach(entry -> add2TmpOrigin(tmpOrigin, entry, childScope, currentScope));
    } else {
      // Without a prefix every row is read, so columns from several child tables end up under one
      // alias. excludeSet is matched against the column key only.
      childOrigin.rowMap().forEach((k, v) -> v.entrySet()
          .stream().filter(entry -> !excludeSet.contains(entry.getKey()))
          .forEach(entry -> add2TmpOrigin(tmpOrigin, entry, childScope, currentScope)));
    }

    this.setOriginalColumnList(
        OriginalColumnUtils.merge(
                tmpOrigin.values().stream().flatMap(expr -> expr.getMergedOriginalList().stream()))
            .collect(Collectors.toList()));

    // putAll replaces any column the current scope already holds under the same alias and name.
    currentScope.getHoldColumns().putAll(tmpOrigin);
  }

  private void add2TmpOrigin(Table<String, String, ExpressionOrigin> tmpOrigin,
      Map.Entry<String, ExpressionOrigin> entry, BaseScope childScope, BaseScope currentScope) {
    ExpressionOrigin expressionOrigin = genTargetOrigin(entry, childScope);
    // Two rows with the same column name, such as t1.id and t2.id under SELECT *, both land on
    // (alias, id), so the second is merged with the first instead of replacing it.
    ExpressionOrigin currentOrigin = tmpOrigin.get(currentScope.getAlias(), entry.getKey());
    if (Objects.nonNull(currentOrigin)) {
      expressionOrigin = ExpressionOriginUtils.mergeOrigin(ImmutableList.of(currentOrigin, expressionOrigin));
    }
    tmpOrigin.put(currentScope.getAlias(), entry.getKey(),
        expressionOrigin);
  }

  private ExpressionOrigin genTargetOrigin(Map.Entry<String, ExpressionOrigin> entry,
      BaseScope childScope) {
    // The child-side name is prefix.column when qualified, so prefix t and column id give t.id;
    // otherwise it is just the column.
    String fieldAlias = Objects.nonNull(prefix) ? String.join(".", prefix, entry.getKey())
        : entry.getKey();
    return new ExpressionOrigin(ImmutableMap.of(childScope, ImmutableSet.of(fieldAlias)),
        entry.getValue().getMergedOriginalList());
  }

  @Override
  public String toString() {
    if (StringUtils.isNotEmpty(prefix)) {
      return prefix + ".*";
    }else {
      return "*";
    }
  }

  public String getPrefix() {
    return prefix;
  }

  public Set<String> getExcludeSet() {
    return excludeSet;
  }
}
