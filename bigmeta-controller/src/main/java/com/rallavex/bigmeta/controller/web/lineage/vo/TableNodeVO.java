package com.rallavex.bigmeta.controller.web.lineage.vo;

import com.rallavex.bigmeta.biz.model.lineage.ColumnNodeModel;

import java.util.List;

import lombok.Data;

/**
 * A table node of an operator lineage graph and its columns.
 */
@Data
public class TableNodeVO {

    private String id;

    private String name;

    private String type;

    private String databaseName;

    private List<ColumnNodeModel> columns;
}
