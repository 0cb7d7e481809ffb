package com.rallavex.bigmeta.controller.web.lineage.vo;

import java.util.List;

import lombok.Data;

/**
 * A table and all its columns, as the lineage page lists them.
 */
@Data
public class LineageTableDetailVO {

    private String guid;

    private String name;

    private String databaseName;

    private Integer columnCount;

    private List<LineageColumnVO> columns;
}
