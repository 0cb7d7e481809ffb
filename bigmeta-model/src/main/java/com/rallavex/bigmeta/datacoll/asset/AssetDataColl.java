/*
 * Pairs an asset id with its data-collection tree. It can gather every constant node in that tree
 * by walking it level by level.
 */
package com.rallavex.bigmeta.datacoll.asset;

import com.rallavex.bigmeta.base.BaseEntity;
import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.ConstDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.NullDataOpColl;
import com.rallavex.bigmeta.lineage.AssetId;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.collections4.CollectionUtils;

@Data
@NoArgsConstructor
public class AssetDataColl extends BaseEntity {

  private AssetId assetId;
  private BaseDataColl dataColl;

  public AssetDataColl(AssetId assetId, BaseDataColl dataColl) {
    this.assetId = assetId;
    this.dataColl = dataColl;
  }

  /**
   * Breadth-first walk: each pass scans the current level and queues the children of the
   * non-constant nodes. For example, root with children [Const A, X], where X has child Const B,
   * yields [A, B].
   */
  public List<ConstDataOpColl> getConstDataOpCollList() {
    BaseDataColl dstDataColl = getDataColl();
    // A Null root stands for an empty collection, so no constants are reported.
    if (dstDataColl instanceof NullDataOpColl) {
      return new ArrayList<>();
    }

    List<ConstDataOpColl> constDataOpCollList = new ArrayList<>();
    List<BaseDataColl> whileAnalyseDataColls = new ArrayList<>();
    whileAnalyseDataColls.add(dstDataColl);

    // walk the tree level by level, collecting constant nodes
    while (CollectionUtils.isNotEmpty(whileAnalyseDataColls)) {
      List<BaseDataColl> temp = new ArrayList<>();
      for (BaseDataColl dataColl : whileAnalyseDataColls) {
        // Constant nodes are collected as leaves, so their children are never visited.
        if (dataColl instanceof ConstDataOpColl) {
          constDataOpCollList.add((ConstDataOpColl) dataColl);
          continue;
        }

        // Null entries and childless nodes end their branch without error.
        if (dataColl == null || CollectionUtils.isEmpty(dataColl.getChildren())) {
          continue;
        }

        temp.addAll(dataColl.getChildren());
      }

      // The loop stops once a level contributes no children.
      whileAnalyseDataColls = temp;
    }
    return constDataOpCollList;
  }
}
