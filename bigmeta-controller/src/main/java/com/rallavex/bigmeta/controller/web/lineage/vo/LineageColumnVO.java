package com.rallavex.bigmeta.controller.web.lineage.vo;

import lombok.Data;

/**
 * A column of a lineage table node.
 */
@Data
public class LineageColumnVO {

    private String guid;

    private String name;

    private String dataType;

    private String description;

    private String tableName;

    private Integer position;

    private String caliber;
}
