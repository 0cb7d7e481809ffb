package com.rallavex.bigmeta.biz.model.lineage;

import java.util.List;

import lombok.Data;

/**
 * A table node of the operator lineage graph: the table guid as id, its name, database and columns.
 */
@Data
public class TableNodeModel {

    private String id;

    private String name;

    /**
     * 节点类型, e.g. TABLE
     */
    private String type;

    private String databaseName;

    private List<ColumnNodeModel> columns;
}
