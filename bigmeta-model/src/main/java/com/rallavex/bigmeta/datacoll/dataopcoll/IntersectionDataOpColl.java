/*
 * Operator node holding any number of child operators to be intersected. Children sit in a list in
 * insertion order, and each add or remove also updates the child's parent link. expression() and
 * getAssetIds() recurse into every child, and both throw BigMetaException when the list is empty.
 */
package com.rallavex.bigmeta.datacoll.dataopcoll;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.lineage.AssetId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class IntersectionDataOpColl extends BaseDataColl {

    private List<BaseDataColl> children = new ArrayList<>();

    @Override
    public DataOpCollType getType() {
        return DataOpCollType.INTERSECTION;
    }

    public IntersectionDataOpColl() {
    }

    public IntersectionDataOpColl(List<BaseDataColl> children) {
        addChildren(children);
    }

    @Override
    public void addChild(BaseDataColl child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
        child.setParent(this);
    }

    @Override
    public void addChildren(List<BaseDataColl> children) {
        if (this.children == null) {
            this.children = new ArrayList<>();
        }
        // Delegates per element so each child gets its parent set; a null list argument throws
        // NullPointerException.
        children.forEach(this::addChild);
    }

    @Override
    public void deleteChild(BaseDataColl child) {
        if (CollectionUtils.isEmpty(this.children)) {
            return;
        }
        // Matches by getId() instead of identity and keeps scanning after a hit, so every child
        // with that id is removed.
        Iterator<BaseDataColl> iterator = children.iterator();
        while (iterator.hasNext()) {
            BaseDataColl element = iterator.next();
            if (StringUtils.equals(element.getId(), child.getId())) {
                child.setParent(null);
                iterator.remove();
            }
        }
    }

    @Override
    public void removeChildren() {
        if (CollectionUtils.isEmpty(this.children)) {
            return;
        }
        // Parent links are cleared before the list is emptied.
        this.children.forEach(child -> child.setParent(null));
        this.children.clear();
    }

    @Override
    public List<BaseDataColl> getChildren() {
        return children;
    }

    @Override
    public String expression() {
        if (CollectionUtils.isEmpty(children)) {
            // The message says the intersection's child operators must not be empty.
            throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR, "交集的子算子不可为空");
        }
        List<String> childrenExpressions = children.stream().map(child -> child.expression()).collect(Collectors.toList());
        // Example: children rendering A and B give (A ∩ B); a lone child C gives (C).
        return String.format("(%s)", StringUtils.join(childrenExpressions, " ∩ ")) ;
    }

    @Override
    public List<AssetId> getAssetIds() {
        if (CollectionUtils.isEmpty(children)) {
            throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR, "交集的子算子不可为空");
        }
        // Concatenates the children's asset lists in child order, keeping duplicates.
        List<AssetId> assetIds = new ArrayList<>();
        for (BaseDataColl dataColl : children) {
            assetIds.addAll(dataColl.getAssetIds());
        }
        return assetIds;
    }

    @Override
    public void modifyChild(BaseDataColl oldDataColl, BaseDataColl newDataColl) {
        // The new child is appended at the end, so it does not take the old child's position.
        deleteChild(oldDataColl);
        addChild(newDataColl);
    }
}
