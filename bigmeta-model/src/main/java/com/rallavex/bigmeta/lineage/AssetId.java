/*
 * Identifies a lineage asset by its guid, type, name and path.
 */
package com.rallavex.bigmeta.lineage;

public interface AssetId {

    /**
     * 资源guid
     */
    String getId();

    AssetType getType();

    String getName();

    String getPath();
}
