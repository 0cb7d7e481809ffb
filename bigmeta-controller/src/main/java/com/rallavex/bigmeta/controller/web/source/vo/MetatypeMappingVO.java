package com.rallavex.bigmeta.controller.web.source.vo;

import lombok.Data;

/**
 * A code mapping as listed: the id of its collection task, the datasource type and the source table.
 */
@Data
public class MetatypeMappingVO {

    private Long id;

    private String type;

    private String datasourceName;

    private String databaseName;

    private String tableName;
}
