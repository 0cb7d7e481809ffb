/*
 * Single-child operator that keeps a list of ProjectionMark entries beside the child it projects.
 * addChildren keeps only the first element, and expression() and getAssetIds() pass straight
 * through to the child, wrapping the expression as Project(...).
 */
package com.rallavex.bigmeta.datacoll.dataopcoll;

import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.lineage.AssetId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ProjectionDataOpColl extends BaseDataColl {

    private BaseDataColl child;

    /**
     * Replaced wholesale by the two-argument constructor and by setMarks, which store the caller's
     * list itself.
     */
    private List<ProjectionMark> marks = new ArrayList<>();

    public ProjectionDataOpColl() {
    }

    public ProjectionDataOpColl(BaseDataColl child, List<ProjectionMark> marks) {
        addChild(child);
        this.marks = marks;
    }

    @Override
    public DataOpCollType getType() {
        return DataOpCollType.PROJECTION;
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
        // Ignores its argument and detaches the current child; with no child set this throws
        // NullPointerException.
        this.child.setParent(null);
        this.child = null;
    }

    @Override
    public void removeChildren() {
        deleteChild(child);
    }

    @Override
    public List<BaseDataColl> getChildren() {
        // Fixed-size one-element list; it holds a single null when no child is set.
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
        // oldDataColl is not consulted; the new child overwrites the single slot.
        addChild(newDataColl);
    }

    public BaseDataColl getChild() {
        return child;
    }

    public List<ProjectionMark> getMarks() {
        return marks;
    }

    public void setMarks(List<ProjectionMark> marks) {
        this.marks = marks;
    }
}
