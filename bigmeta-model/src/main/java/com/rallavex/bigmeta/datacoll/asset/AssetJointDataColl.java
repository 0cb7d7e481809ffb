/*
 * Pairs an asset with the asset on its joint line and the collection obtained by joining them.
 * joint only stores the given result.
 */
package com.rallavex.bigmeta.datacoll.asset;

import com.rallavex.bigmeta.base.BaseEntity;
import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.lineage.AssetId;

import lombok.Data;

@Data
public class AssetJointDataColl extends BaseEntity {

  private AssetId assetId;
  private AssetId jointLineAssetId;
  private BaseDataColl jointDataCollResult;

  public void joint(BaseDataColl jointDataCollResult) {
    this.jointDataCollResult = jointDataCollResult;
  }
}
