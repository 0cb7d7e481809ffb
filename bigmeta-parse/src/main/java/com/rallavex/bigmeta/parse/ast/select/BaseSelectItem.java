/*
 * Base for the items of a select list. Each subclass sets selectItemType in its constructor.
 * Through fillInByChild it registers its output columns in the current scope and stores the
 * original columns they come from.
 */
package com.rallavex.bigmeta.parse.ast.select;

import com.rallavex.bigmeta.parse.ast.BaseNode;
import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.trace.OriginalColumn;
import com.rallavex.bigmeta.parse.enums.SelectItemType;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import java.util.List;

public abstract class BaseSelectItem extends BaseNode {

  /**
   * 最初不需要设置, 需要遍历到Table才能设置
   */
  private List<OriginalColumn> originalColumnList = ImmutableList.of();

  /**
   * Set by each subclass constructor.
   */
  protected SelectItemType selectItemType;

  public BaseSelectItem(NodePosition nodePosition) {
    super(nodePosition);
  }

  /**
   * 由child rel发起, 补全自己的中间节点信息
   * @param currentScope         当前所在的scope的rel
   * @param childScope        child 的 rel
   */
  public abstract void fillInByChild(BaseScope currentScope, BaseScope childScope);

  @Override
  public boolean equals(Object o) {
    return super.equals(o);
  }

  @Override
  public int hashCode() {
    // The hash covers only the original columns and the item type, so it changes once
    // fillInByChild sets the list.
    return Objects.hashCode(originalColumnList, selectItemType);
  }

  public void setOriginalColumnList(
      List<OriginalColumn> originalColumnList) {
    this.originalColumnList = originalColumnList;
  }

  public List<OriginalColumn> getOriginalColumnList() {
    return originalColumnList;
  }

  public SelectItemType getSelectItemType() {
    return selectItemType;
  }
}
