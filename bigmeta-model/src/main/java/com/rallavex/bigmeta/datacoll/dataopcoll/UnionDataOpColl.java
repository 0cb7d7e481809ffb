/*
 * Operator node whose child list is combined as a union. List handling matches the intersection
 * node, with add appending and setting the parent, but deleteChild stops after the first child
 * whose id matches. expression() joins child expressions with U, and getAssetIds() gathers every
 * child's assets, throwing BigMetaException when there are none.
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

public class UnionDataOpColl extends BaseDataColl {

    private List<BaseDataColl> children = new ArrayList<>();

    @Override
    public DataOpCollType getType() {
        return DataOpCollType.UNION;
    }

    public UnionDataOpColl() {
    }

    public UnionDataOpColl(List<BaseDataColl> children) {
        addChildren(children);
    }

    @Override
    public void addChild(BaseDataColl child) {
        if(children == null) {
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
        // Each element goes through addChild so its parent is set; passing a null list throws
        // NullPointerException.
        children.forEach(this::addChild);
    }

    @Override
    public void deleteChild(BaseDataColl child) {
        if (CollectionUtils.isEmpty(this.children)) {
            return;
        }
        Iterator<BaseDataColl> iterator = children.iterator();
        while (iterator.hasNext()) {
            BaseDataColl element = iterator.next();
            if (StringUtils.equals(element.getId(), child.getId())) {
                child.setParent(null);
                iterator.remove();
                // Stops at the first id match, so later children sharing that id stay in the list.
                break;
            }
        }
    }

    @Override
    public void removeChildren() {
        if (CollectionUtils.isEmpty(this.children)) {
            return;
        }
        // Detaches every child before clearing so none keeps a parent reference to this node.
        this.children.forEach(child -> child.setParent(null));
        this.children.clear();
    }

    @Override
    public List<BaseDataColl> getChildren() {
        return children;
    }

    @Override
    public String expression() {
        List<String> childrenExpressions = children.stream().map(child -> child.expression()).collect(Collectors.toList());
        // Example: children A and B give (A U B). No emptiness check runs here, so with no
        // children the result is ().
        return String.format("(%s)", StringUtils.join(childrenExpressions, " U "));
    }

    @Override
    public List<AssetId> getAssetIds() {
        if (CollectionUtils.isEmpty(children)) {
            throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR, "交集的子算子不可为空");
        }
        List<AssetId> assetIds = new ArrayList<>();
        for (BaseDataColl dataColl : children) {
            assetIds.addAll(dataColl.getAssetIds());
        }
        return assetIds;
    }

    @Override
    public void modifyChild(BaseDataColl oldDataColl, BaseDataColl newDataColl) {
        // The replacement goes to the end of the list rather than to the old child's position.
        deleteChild(oldDataColl);
        addChild(newDataColl);
    }
}
