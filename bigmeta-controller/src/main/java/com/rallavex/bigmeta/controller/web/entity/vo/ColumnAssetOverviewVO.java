package com.rallavex.bigmeta.controller.web.entity.vo;

import com.rallavex.bigmeta.biz.model.entity.TaskAssetModel;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Asset card of a column, with the name and type of its table.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ColumnAssetOverviewVO extends ColumnAssetVO {

    private List<TaskAssetModel> tasks;

    private String tableName;

    private String tableType;
}
