/*
 * Two-column EasyExcel row that pairs an owner with a count of affected assets, with the count
 * stored as text.
 */
package com.rallavex.bigmeta.controller.web.assetaffectanalyse.dataitem;

import com.alibaba.excel.annotation.ExcelProperty;

import lombok.Data;

@Data
public class AlterAffectedAssetOwnerReportDataItem {

    @ExcelProperty(value = "负责人", index = 0)
    private String owner;

    @ExcelProperty(value = "受影响资产数量", index = 1)
    private String affectedAssetCount;
}
