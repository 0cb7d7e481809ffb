/*
 * Wraps a table guid as a lineage asset id and derives the table's name and path from its
 * dot-separated segments. A table guid needs one segment fewer than a column guid, and the path
 * keeps two segments instead of three. Both getters throw BigMetaException with SYSTEM_ERROR when
 * the guid does not fit.
 */
package com.rallavex.bigmeta.lineage.table;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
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
public class TableId implements AssetId, Serializable {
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
        return AssetType.TABLE;
    }

    @Override
    public String getName() {
        // 获取最后一个点的索引
        int lastDotIndex = getGuid().lastIndexOf(".");
        // 从最后一个点后面开始截取字符串
        if (lastDotIndex != -1 && lastDotIndex < getGuid().length() - 1) {
            return getGuid().substring(lastDotIndex + 1);
        } else {
            throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR);
        }
    }

    @Override
    public String getPath() {
        // Trailing empty segments are dropped by split, so a guid ending in dots may fall below
        // the five segments required.
        String[] parts = this.getGuid().split("\\.");
        // 至少5段时取第3、第4段作为路径
        if (parts.length >= 5) {
            return parts[2] + "." + parts[3];
        }
        throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR);
    }
}
