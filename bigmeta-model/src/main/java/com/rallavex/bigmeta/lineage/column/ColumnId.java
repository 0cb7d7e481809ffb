/*
 * Wraps a column guid as a lineage asset id and derives the column's name and path by splitting
 * the guid on dots. Both derived values depend on the guid's dotted layout, and either getter
 * throws BigMetaException with SYSTEM_ERROR when the layout does not fit.
 */
package com.rallavex.bigmeta.lineage.column;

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
public class ColumnId implements AssetId, Serializable {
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
        return AssetType.COLUMN;
    }

    /**
     * Takes the text after the last dot, so "a.b.c.d.e.f" gives "f". A guid with no dot throws,
     * and one ending in a dot gives an empty name.
     */
    @Override
    public String getName() {
        // 获取最后一个点的索引
        int lastDotIndex = getGuid().lastIndexOf(".");
        // 从最后一个点后面开始截取字符串
        if (lastDotIndex != -1) {
            return getGuid().substring(lastDotIndex + 1);
        } else {
            throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR);
        }
    }

    @Override
    public String getPath() {
        // String.split drops trailing empty segments, so a trailing dot does not count toward the
        // six segments needed.
        String[] parts = this.getGuid().split("\\.");
        // 至少6段时取第3到第5段作为路径
        if (parts.length >= 6) {
            return parts[2] + "." + parts[3] + "." +parts[4];
        }
        throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR);
    }
}
