/*
 * Models a table-to-table direct edge of type TABLE_DIRECT_TABLE that carries a list of SQL
 * statement guids. Equality covers the base edge fields plus that list.
 */
package com.rallavex.bigmeta.convert.schema.edge;

import com.rallavex.bigmeta.convert.schema.base.BaseEdge;
import com.rallavex.bigmeta.convert.schema.base.EdgeType;
import com.google.common.base.Objects;

import java.util.List;

public class TableDirectTableEdge extends BaseEdge {
  // 记录这条边有几个 sql 语句的贡献
  private List<String> sqlGuids;

  public TableDirectTableEdge(String srcGuid, String dstGuid, List<String> sqlGuids) {
    super(srcGuid, dstGuid, EdgeType.TABLE_DIRECT_TABLE);
    this.sqlGuids = sqlGuids;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The getClass() check means an instance never equals an object of another class, including a
    // subclass.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    TableDirectTableEdge that = (TableDirectTableEdge) o;
    // Compares the lists by order and content, so the same guids in a different order give unequal
    // edges.
    return Objects.equal(sqlGuids, that.sqlGuids);
  }

  @Override
  public int hashCode() {
    // The hash includes the mutable list, so changing it while the edge is a hash key changes the
    // hash.
    return Objects.hashCode(super.hashCode(), sqlGuids);
  }

  public List<String> getSqlGuids() {
    return sqlGuids;
  }

  public void setSqlGuids(List<String> sqlGuids) {
    this.sqlGuids = sqlGuids;
  }
}
