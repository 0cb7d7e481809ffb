package com.rallavex.bigmeta.datacoll;

import com.rallavex.bigmeta.base.BaseEntity;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.datacoll.dataopcoll.DataOpCollType;
import com.rallavex.bigmeta.lineage.AssetId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.UUID;

/**
 * Node of a data operator tree (constant, selection, projection, intersection, union, root). Every
 * node has its own id, by which set operators find the child to delete, and points to its parent.
 */
public abstract class BaseDataColl extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String id = UUID.randomUUID().toString();

    /**
     * Not serialized: deepCopy rebuilds the links from each copied node's children.
     */
    private transient BaseDataColl parent;

    public abstract DataOpCollType getType();

    public abstract void addChild(BaseDataColl child);

    public abstract void addChildren(List<BaseDataColl> children);

    public abstract void deleteChild(BaseDataColl child);

    public abstract void removeChildren();

    public abstract List<BaseDataColl> getChildren();

    public abstract String expression();

    public abstract List<AssetId> getAssetIds();

    public abstract void modifyChild(BaseDataColl oldDataColl, BaseDataColl newDataColl);

    /**
     * Copies this node and everything below it. The copy has no parent, and each copied node gets a
     * new id, so copies placed beside each other under one set operator stay distinct.
     */
    public BaseDataColl deepCopy() {
        BaseDataColl copy;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(this);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                copy = (BaseDataColl) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR, "算子深拷贝失败: " + e.getMessage());
        }
        copy.relink(null);
        return copy;
    }

    private void relink(BaseDataColl newParent) {
        this.id = UUID.randomUUID().toString();
        this.parent = newParent;
        List<BaseDataColl> children = getChildren();
        if (children == null) {
            return;
        }
        for (BaseDataColl child : children) {
            if (child != null) {
                child.relink(this);
            }
        }
    }

    public String getId() {
        return id;
    }

    public BaseDataColl getParent() {
        return parent;
    }

    public void setParent(BaseDataColl parent) {
        this.parent = parent;
    }
}
