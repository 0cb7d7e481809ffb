package com.rallavex.bigmeta.controller.web.lineage.vo;

import java.util.List;

import lombok.Data;

/**
 * A table node of a lineage graph; id is the table guid, columns those taking part in the lineage.
 */
@Data
public class LineageTableVO {

    private String id;

    private String name;

    private String databaseName;

    private Integer columnCount;

    private List<LineageColumnVO> columns;
}
