/*
 * Models a column reference that may be qualified, keeping the last part as name and everything
 * before it as both a part list and a dot-joined prefix. The two setters keep those prefix forms
 * in step. genOrigin resolves the reference against the held columns of the scope it is given,
 * which are looked up by qualifier and column name together. An unqualified name gathers matches
 * under every qualifier and can fall back to an alias in the parent select list. A qualified name
 * needs an exact qualifier and column match, or it yields an empty origin.
 */
package com.rallavex.bigmeta.parse.ast.expression;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.ast.expression.visitor.BaseExpressionVisitor;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ProjectScope;
import com.rallavex.bigmeta.parse.ast.select.BaseSelectItem;
import com.rallavex.bigmeta.parse.ast.select.SingleColumn;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.ast.trace.OriginalColumn;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.rallavex.bigmeta.parse.enums.SelectItemType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Getter
public class IdentifierExpression extends BaseExpression {

  /**
   * Last part of the reference, for example "c" in db.t.c.
   */
  private final String name;
  private List<String> prefixPart;
  /**
   * Dot-joined form of prefixPart; it stays null while no prefix was given.
   */
  private String prefix;
  @Setter
  private String suffix;

  public IdentifierExpression(NodePosition nodePosition, ExpressionType type, String name) {
    super(nodePosition, type);
    this.name = name;
  }

  @Builder
  public IdentifierExpression(NodePosition nodePosition, ExpressionType type, String name,
      List<String> prefixPart) {
    super(nodePosition, type);
    this.name = name;
    setPrefixPart(prefixPart);
  }

  /**
   * Splits a full part list, so ["db","t","c"] gives name "c" and prefix "db.t". A one-element
   * list leaves the prefix null, and an empty list throws at get(-1).
   */
  public IdentifierExpression(NodePosition nodePosition, ExpressionType type,
      List<String> partList) {
    super(nodePosition, type);
    this.name = partList.get(partList.size() - 1);
    setPrefixPart(partList.subList(0, partList.size() - 1));
  }

  @Override
  public <R, C> R accept(BaseExpressionVisitor<R, C> visitor, C context) {
    return visitor.visitIdentifier(this, context);
  }

  @Override
  public List<? extends BaseExpression> getChildren() {
    return ImmutableList.of();
  }

  @Override
  public ExpressionOrigin genOrigin(BaseScope childScope) {
    if (StringUtils.isEmpty(prefix)) {
      // Returns the origins held under this column name for every qualifier, so a name present in
      // two tables yields two entries, and both are merged below.
      Map<String, ExpressionOrigin> rowRefExpressionOrigin = childScope.getHoldColumns()
          .column(name);
      // unresolved unqualified name: try an alias of the enclosing select list
      if (rowRefExpressionOrigin.isEmpty() && CollectionUtils.isNotEmpty(
          childScope.getParent())) {
        // Only the first parent is examined, and it is cast to ProjectScope. Items match only when
        // their alias output name equals name exactly.
        ProjectScope currentScope = (ProjectScope) childScope.getParent().get(0);
        List<BaseSelectItem> selectItems = currentScope.getSelect().getSelectItems();
        for (BaseSelectItem selectItem : selectItems) {
          if (selectItem.getSelectItemType() != SelectItemType.SINGLE) {
            continue;
          }
          SingleColumn singleColumn = (SingleColumn) selectItem;
          if (Objects.nonNull(singleColumn.getAlias()) && singleColumn.getAlias().getOutputName()
              .equals(name)) {
            // The first matching alias wins, and lineage comes from that select item's original
            // columns.
            return new ExpressionOrigin(ImmutableMap.of(childScope, ImmutableSet.of(name)),
                singleColumn.getOriginalColumnList());
          }
        }
      }
      // When nothing matched, the origin is still keyed by name but carries an empty column list.
      List<OriginalColumn> originalColumnList = rowRefExpressionOrigin.values().stream()
          .flatMap(origin -> origin.getMergedOriginalList().stream()).collect(Collectors.toList());
      return new ExpressionOrigin(ImmutableMap.of(childScope, ImmutableSet.of(name)),
          originalColumnList);
    } else {
      List<OriginalColumn> originalColumns = null;
      String childAlias = null;
      if (StringUtils.isNotEmpty(name)) {
        String columnName = name;
        String tableAlias = prefix;
        // Both parts must match one held entry, so prefix "db.t" is looked up as a single
        // qualifier string, not split.
        if (childScope.getHoldColumns().contains(tableAlias, columnName)) {
          originalColumns = Objects.requireNonNull(
              childScope.getHoldColumns().get(tableAlias, columnName)).getMergedOriginalList();
          // With prefix "t" and name "id", this gives "t.id".
          childAlias = String.join(".", tableAlias, columnName);
        }
      }
      // An empty name or an unheld qualifier and column pair gives an empty origin.
      return Objects.nonNull(childAlias) ?
          new ExpressionOrigin(ImmutableMap.of(childScope, ImmutableSet.of(childAlias)),
              originalColumns) : ExpressionOrigin.empty();
    }
  }

  @Override
  public String getOutputName() {
    // Gives "t.id" when a prefix is set, and just "id" otherwise.
    String outputName = name;
    if (StringUtils.isNotEmpty(prefix)) {
      outputName = prefix + "." + name;
    }
    return outputName;
  }

  public String getLastPartName() {
    return name;
  }

  public void setPrefixPart(List<String> prefixPart) {
    // A null or empty list leaves both prefix fields unchanged. For example, ["db","t"] builds
    // "db.t." and the trailing dot is cut to "db.t".
    if (CollectionUtils.isNotEmpty(prefixPart)) {
      this.prefixPart = prefixPart;
      StringBuilder prefixStringBuilder = new StringBuilder();
      for (String prefix : prefixPart) {
        prefixStringBuilder.append(prefix).append(".");
      }
      String prefix = prefixStringBuilder.toString();
      this.prefix = prefix.substring(0, prefix.length() - 1);
    }
  }

  public void setPrefix(String newPrefix) {
    this.prefix = newPrefix;
    // Splits on a literal dot, so "a.b" gives ["a","b"]; a null newPrefix throws.
    this.prefixPart = Lists.newArrayList(newPrefix.split("\\."));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    IdentifierExpression that = (IdentifierExpression) o;
    // Compares only name and the two prefix forms, so node position and type are ignored.
    return Objects.equals(name, that.name) && Objects.equals(prefixPart, that.prefixPart)
        && Objects.equals(prefix, that.prefix);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, prefixPart, prefix);
  }

  public MultiplePartName toMultiplePartName() {
    // Re-splits the dotted output name into a multi-part name at this node's position.
    return MultiplePartName.splitFrom(getPosition(), getOutputName());
  }
}
