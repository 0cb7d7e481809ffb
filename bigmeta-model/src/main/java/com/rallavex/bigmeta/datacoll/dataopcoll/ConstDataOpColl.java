/*
 * Leaf operator wrapping one AssetId: it reports type CONSTANT, renders its expression as the
 * asset's name and contributes just that asset to asset collection. All child-management methods
 * do nothing, so it never has children.
 */
package com.rallavex.bigmeta.datacoll.dataopcoll;

import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.lineage.AssetId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class ConstDataOpColl extends BaseDataColl {
    /**
     * May be null: equalsWithAsset then gives false, expression() throws NullPointerException and
     * getAssetIds() returns a list holding one null.
     */
    private AssetId assetId;

    @Override
    public DataOpCollType getType() {
        return DataOpCollType.CONSTANT;
    }

    @Override
    public void addChild(BaseDataColl child) {

    }

    @Override
    public void addChildren(List<BaseDataColl> children) {

    }

    @Override
    public void deleteChild(BaseDataColl child) {

    }

    @Override
    public void removeChildren() {

    }

    @Override
    public List<BaseDataColl> getChildren() {
        // A fresh empty list on each call, so adding to it changes nothing here.
        return new ArrayList<>();
    }

    @Override
    public String expression() {
        return assetId.getName();
    }

    @Override
    public List<AssetId> getAssetIds() {
        return Arrays.asList(assetId);
    }

    @Override
    public void modifyChild(BaseDataColl oldDataColl, BaseDataColl newDataColl) {

    }

    /**
     * Compares only the id strings, not full AssetId equality; a null AssetId on either side gives
     * false.
     */
    public boolean equalsWithAsset(AssetId assetId) {
        if (this.assetId == null || assetId == null) {
            return false;
        }
        if (StringUtils.equals(this.assetId.getId(), assetId.getId())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ConstDataOpColl that = (ConstDataOpColl) o;
        // equals and hashCode both rest only on assetId, which keeps them consistent with each
        // other.
        return Objects.equals(this.assetId, that.assetId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(assetId);
    }

    public ConstDataOpColl(AssetId assetId) {
        this.assetId = assetId;
    }

    public AssetId getAssetId() {
        return assetId;
    }

    public void setAssetId(AssetId assetId) {
        this.assetId = assetId;
    }
}
