/*
 * Decides whether two asset actions are related by intersecting the asset ids of their results. It
 * records the outcome and a readable basis expression. main is a standalone check of
 * List.retainAll.
 */
package com.rallavex.bigmeta.datacoll.asset;

import com.rallavex.bigmeta.base.BaseEntity;
import com.rallavex.bigmeta.datacoll.RelationDecideResultType;
import com.rallavex.bigmeta.lineage.AssetId;
import com.rallavex.bigmeta.lineage.table.TableId;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class AssetRelationDecideDataColl extends BaseEntity {

  private List<AssetActionDataColl> actionDataCollList = new ArrayList<>();

  private RelationDecideResultType result;

  private String basis;

  /**
   * Needs at least two entries, each with actionResult set, or getRelationAssets throws. Only the
   * first two entries are compared.
   */
  public void decide() {
    List<List<AssetId>> relationAssetId = actionDataCollList.stream().map(item -> item.getRelationAssets()).collect(Collectors.toList());
    List<AssetId> leftAssetIds = relationAssetId.get(0);
    List<AssetId> rightAssetIds = relationAssetId.get(1);
    // Keeps only the left ids that also appear on the right. For example, left [a1, a2] and right
    // [a2] leaves [a2], giving HAVE_RELATION.
    leftAssetIds.retainAll(rightAssetIds);

    if (leftAssetIds.isEmpty()) {
      this.result = RelationDecideResultType.NO_RELATION;
    }else {
      this.result = RelationDecideResultType.HAVE_RELATION;
    }

    // Basis is the two result expressions joined by the intersection sign.
    this.basis = String.format("(%s)∩(%s)", actionDataCollList.get(0).getActionResult().expression(), actionDataCollList.get(1).getActionResult().expression());
  }

  public static void main(String[] args) {

    List<AssetId> assetIds1 = new ArrayList<>();
    assetIds1.add(new TableId("a1"));
    assetIds1.add(new TableId("a2"));

    List<AssetId> assetIds2 = new ArrayList<>();
    assetIds2.add(new TableId("a2"));

    // Prints true, because removing a1 changes the list.
    boolean result = assetIds1.retainAll(assetIds2);
    System.out.println(result);
  }
}
