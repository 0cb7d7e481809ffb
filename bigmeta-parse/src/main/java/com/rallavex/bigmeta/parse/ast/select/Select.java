/*
 * Holds the select items of one SELECT clause, keeping the exact list passed to the constructor.
 */
package com.rallavex.bigmeta.parse.ast.select;

import com.rallavex.bigmeta.parse.ast.BaseNode;
import com.rallavex.bigmeta.parse.ast.NodePosition;

import java.util.List;

public class Select extends BaseNode {

  private final List<BaseSelectItem> selectItems;

  public Select(NodePosition nodePosition, List<BaseSelectItem> selectItems) {
    super(nodePosition);
    this.selectItems = selectItems;
  }

  public List<BaseSelectItem> getSelectItems() {
    return selectItems;
  }
}
