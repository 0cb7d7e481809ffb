/*
 * Row bean for an EasyExcel sheet of assets affected by an alteration. Lombok generates the
 * accessors, and each field's index fixes its column position from zero to eight.
 */
package com.rallavex.bigmeta.controller.web.assetaffectanalyse.dataitem;

import com.alibaba.excel.annotation.ExcelProperty;

import lombok.Data;

@Data
public class AlterAffectedAssetDataItem {

    @ExcelProperty(value = "资产名称",index = 0)
    private String assetName;

    @ExcelProperty(value = "上游资产名称", index = 1)
    private String upstreamAssetNames;

    @ExcelProperty(value = "资产类型",index = 2)
    private String assetType;

    @ExcelProperty(value = "资产路径",index = 3)
    private String assetPath;

    @ExcelProperty(value = "负责人",index = 4)
    private String owners;

    @ExcelProperty(value = "影响类型",index = 5)
    private String affectedType;

    @ExcelProperty(value = "血缘类型",index = 6)
    private String upstreamRelationTypes;

    /**
     * Depth is typed String like every other field here, so a numeric depth must be turned into
     * text before it is set.
     */
    @ExcelProperty(value = "血缘层级",index = 7)
    private String shortestDepthByAlterAsset;

    @ExcelProperty(value = "任务", index = 8)
    private String taskName;

}
