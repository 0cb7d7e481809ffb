/*
 * Parse request message carrying its content type, datasource and database context, task, SQL
 * statements and variables; Lombok generates the accessors.
 */
package com.rallavex.bigmeta.custom;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class ParseMessageContent {

    private ParseMessageContentType contentType;

    private Long collectStartTime;

    private boolean updateSchema;

    private String datasourceName;

    private String contextDb;

    private String databaseSchema;

    private TaskContent task;

    private List<SqlDetail> sqlNodes;

    private Map<String, String> variables;

}
