/*
 * Holds one row of the trace-and-crop report. Lombok generates the accessors, and each field's
 * ExcelProperty index fixes its spreadsheet column.
 */
package com.rallavex.bigmeta.controller.web.assettracecrop.dataitem;

import com.alibaba.excel.annotation.ExcelProperty;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class AssetTraceCropDataItem {

    @ExcelProperty(value = "资产类型", index = 0)
    private String assetType;

    @ExcelProperty(value = "资产ID", index = 1)
    private String assetId;

    @ExcelProperty(value = "层级", index = 2)
    private String depth;

    @ExcelProperty(value = "关系类型", index = 3)
    private String relationType;

    @ExcelProperty(value = "前置资产ID", index = 4)
    private String preAssetIds;

    @ExcelProperty(value = "是否裁剪", index = 5)
    private String isCrop;

    @ExcelProperty(value = "判定依据", index = 6)
    private String expression;

    /**
     * Merges an id into the comma-joined list without duplicates and does not keep order. For
     * example, "a,b" plus "a" stays two ids, and on a blank list the id is set and then added once
     * more.
     */
    public void addPreAssetId(String preAssetId){
        if(StringUtils.isBlank(preAssetIds)){
            preAssetIds = preAssetId;
        }
        Set<String> preAssetIdList = Arrays.asList(preAssetIds.split(",")).stream().collect(Collectors.toSet());
        preAssetIdList.add(preAssetId);
        preAssetIds = StringUtils.join(preAssetIdList, ",");
    }
}
