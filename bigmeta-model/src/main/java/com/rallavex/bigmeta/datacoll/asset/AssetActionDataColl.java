/*
 * Holds one asset's data-collection expression, several result stages and the final action result,
 * which a caller sets before use. jointExpression wraps one element under a new root node.
 * getRelationAssets reports the distinct asset ids found in actionResult and throws
 * BigMetaException with SYSTEM_ERROR when that result is null.
 */
package com.rallavex.bigmeta.datacoll.asset;

import com.rallavex.bigmeta.base.BaseEntity;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.DataOpCollType;
import com.rallavex.bigmeta.datacoll.dataopcoll.RootDataOpColl;
import com.rallavex.bigmeta.lineage.AssetId;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class AssetActionDataColl extends BaseEntity {

  private AssetId assetId;
  /**
   * Combination mode for the collections; it starts as intersection unless set otherwise.
   */
  private DataOpCollType dataOpCollType = DataOpCollType.INTERSECTION;

  private BaseDataColl actionExpression;
  private BaseDataColl sortActionResult;
  private BaseDataColl noiseActionResult;
  private BaseDataColl unStandardizationActionResult;
  private BaseDataColl actionResult;

  public void jointExpression(BaseDataColl element) {
    // Each call builds a fresh root with this single child, so any earlier expression is replaced,
    // not extended.
    RootDataOpColl rootDataOpColl = new RootDataOpColl();
    rootDataOpColl.addChild(element);
    this.actionExpression = rootDataOpColl;
  }

  /**
   * Passing through a set drops duplicates but does not keep the original id order.
   */
  public List<AssetId> getRelationAssets() {
    if (actionResult == null) {
      throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR, new Object[]{"运算结果不能为空"});
    }
    // de-duplicate the asset ids
    return actionResult.getAssetIds().stream().collect(Collectors.toSet()).stream()
        .collect(Collectors.toList());
  }
}
