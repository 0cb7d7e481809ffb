/*
 * Holds an ordered list of source-to-destination asset id pairs; Lombok @Data generates the
 * accessors, equals, hashCode and toString for both classes.
 */
package com.rallavex.bigmeta.assetaffectanalyse;

import com.rallavex.bigmeta.lineage.AssetId;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class AssetAffectedPath {


    /**
     * Starts as an empty list, so callers can add pairs without a null check.
     */
    private List<AssetPath> assetPaths = new ArrayList<>();

    @Data
    public static class AssetPath {
        private AssetId srcAssetId;
        private AssetId dstAssetId;
    }


}
