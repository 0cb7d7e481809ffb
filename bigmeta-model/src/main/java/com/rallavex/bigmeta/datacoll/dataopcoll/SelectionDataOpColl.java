/*
 * Single-child operator pairing one child with a list of SelectionCondition entries. Adding
 * overwrites the one slot and sets the parent, addChildren uses only the first element, and delete
 * or removeChildren detach whatever child is present. expression() and getAssetIds() delegate to
 * the child; no method here reads the conditions.
 */
package com.rallavex.bigmeta.datacoll.dataopcoll;

import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.lineage.AssetId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class SelectionDataOpColl extends BaseDataColl {

    private BaseDataColl child;

    private List<SelectionCondition> conditions = new ArrayList<>();

    public SelectionDataOpColl() {
    }

    public SelectionDataOpColl(BaseDataColl child, List<SelectionCondition> conditions) {
        addChild(child);
        // Conditions are stored by reference, so later changes to the caller's list show up here.
        this.conditions = conditions;
    }

    @Override
    public DataOpCollType getType() {
        return DataOpCollType.SELECTION;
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
        // One-element fixed-size list, holding null when no child is set.
        return Arrays.asList(child);
    }

    @Override
    public String expression() {
        String childExpression = child.expression();
        return String.format(" Project(%s) ", childExpression);
    }

    @Override
    public List<AssetId> getAssetIds() {
        return child.getAssetIds();
    }

    @Override
    public void modifyChild(BaseDataColl oldDataColl, BaseDataColl newDataColl) {
        // oldDataColl is not used; the new child simply takes the single slot.
        addChild(newDataColl);
    }

    public BaseDataColl getChild() {
        return child;
    }

    public List<SelectionCondition> getConditions() {
        return conditions;
    }

    public void setConditions(List<SelectionCondition> conditions) {
        this.conditions = conditions;
    }
}
