/*
 * Derives a table GUID from a column GUID by cutting off the last dot-separated segment, so
 * "db.orders.id" gives "db.orders".
 */
package com.rallavex.bigmeta.common;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;

public class AssetConverterUtils {

    public static String columnGuidToTableGuid(String columnGuid) {
        // 查找最后一个点的位置
        int lastDotIndex = columnGuid.lastIndexOf(".");
        if (lastDotIndex != -1) {
            // 提取最后一个点前的字符串
            return columnGuid.substring(0, lastDotIndex);
        } else {
            // A GUID without any dot has no table part and fails with the generic system error; a
            // null GUID fails earlier with NullPointerException.
            throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR);
        }
    }
}
