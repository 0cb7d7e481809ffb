/*
 * Top-level operator with one child slot: it holds the tree's entry child, forwards asset
 * collection to it and wraps its expression as ROOT(...). Adding replaces the child and sets its
 * parent; deleting clears both the parent link and the slot.
 */
package com.rallavex.bigmeta.datacoll.dataopcoll;

import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.lineage.AssetId;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class RootDataOpColl extends BaseDataColl {

    private BaseDataColl child;

    @Override
    public DataOpCollType getType() {
        return DataOpCollType.ROOT;
    }

    @Override
    public void addChild(BaseDataColl child) {
        this.child = child;
        child.setParent(this);
    }

    @Override
    public void addChildren(List<BaseDataColl> children) {
        if (CollectionUtils.isEmpty(children)) {
            return;
        }
        // Elements after the first are ignored; an empty or null list leaves the current child
        // untouched.
        addChild(children.get(0));
    }

    @Override
    public void deleteChild(BaseDataColl child) {
        // Requires a child to be set, otherwise this dereference throws NullPointerException.
        this.child.setParent(null);
        this.child = null;
    }

    @Override
    public void removeChildren() {
        deleteChild(child);
    }

    @Override
    public List<BaseDataColl> getChildren() {
        return Arrays.asList(child);
    }

    @Override
    public String expression() {
        return String.format(" ROOT(%s) ", child.expression());
    }

    @Override
    public List<AssetId> getAssetIds() {
        return child.getAssetIds();
    }

    @Override
    public void modifyChild(BaseDataColl oldDataColl, BaseDataColl newDataColl) {
        addChild(newDataColl);
    }

    public BaseDataColl getChild() {
        return child;
    }
}
