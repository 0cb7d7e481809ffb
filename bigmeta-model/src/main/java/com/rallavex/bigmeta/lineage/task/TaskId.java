/*
 * Wraps a task guid as a lineage asset id of type TASK. Unlike the table and column ids, it
 * derives no name or path from the guid.
 */
package com.rallavex.bigmeta.lineage.task;

import com.rallavex.bigmeta.lineage.AssetId;
import com.rallavex.bigmeta.lineage.AssetType;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@AllArgsConstructor
@ToString
public class TaskId implements AssetId, Serializable {
    /**
     * 资源guid
     */
    private String guid;

    @Override
    public String getId() {
        return guid;
    }

    @Override
    public AssetType getType() {
        return AssetType.TASK;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getPath() {
        return null;
    }
}
