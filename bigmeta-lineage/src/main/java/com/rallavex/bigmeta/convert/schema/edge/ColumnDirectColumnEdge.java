/*
 * Models a column-to-column direct edge of type COLUMN_DIRECT_COLUMN that carries a list of SQL
 * statement guids. Equality covers the base edge fields plus that list.
 */
package com.rallavex.bigmeta.convert.schema.edge;

import com.rallavex.bigmeta.convert.schema.base.BaseEdge;
import com.rallavex.bigmeta.convert.schema.base.EdgeType;
import com.google.common.base.Objects;

import java.util.List;

public class ColumnDirectColumnEdge extends BaseEdge {
  // 记录这条边有几个 sql 语句的贡献
  private List<String> sqlGuids;

  /**
   * The field holds the caller's list reference as is, with no copy made here.
   */
  public ColumnDirectColumnEdge(String srcGuid, String dstGuid, List<String> sqlGuids) {
    super(srcGuid, dstGuid, EdgeType.COLUMN_DIRECT_COLUMN);
    this.sqlGuids = sqlGuids;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    ColumnDirectColumnEdge that = (ColumnDirectColumnEdge) o;
    // List equality is order-sensitive: ["a","b"] and ["b","a"] make two edges unequal even when
    // both endpoints match.
    return Objects.equal(sqlGuids, that.sqlGuids);
  }

  @Override
  public int hashCode() {
    // The hash includes the list. Adding to it, or calling setSqlGuids, while the edge is in a
    // HashSet or is a HashMap key changes its hash code.
    return Objects.hashCode(super.hashCode(), sqlGuids);
  }

  public List<String> getSqlGuids() {
    return sqlGuids;
  }

  public void setSqlGuids(List<String> sqlGuids) {
    this.sqlGuids = sqlGuids;
  }
}
