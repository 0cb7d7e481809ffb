/*
 * Placeholder operator with no children: its mutators do nothing, expression() yields the literal
 * text null and getAssetIds() an empty list.
 */
package com.rallavex.bigmeta.datacoll.dataopcoll;

import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.lineage.AssetId;

import java.util.ArrayList;
import java.util.List;

/**
 * 空算子无下层算子
 */
public class NullDataOpColl extends BaseDataColl {
    @Override
    public DataOpCollType getType() {
        return DataOpCollType.NULL;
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
        // Returns null rather than an empty list, so callers walking children must check for null
        // before iterating.
        return null;
    }

    @Override
    public String expression() {
        return "null";
    }

    @Override
    public List<AssetId> getAssetIds() {
        return new ArrayList<>();
    }

    @Override
    public void modifyChild(BaseDataColl oldDataColl, BaseDataColl newDataColl) {

    }
}
