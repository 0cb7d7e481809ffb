package com.rallavex.bigmeta.parse.model;

import com.rallavex.bigmeta.parse.enums.SqlDialect;
import com.rallavex.bigmeta.parse.enums.SqlParserType;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Options of one parse: dialect and parser type, the database context the statement runs in,
 * identifiers of the statement, pre-fetched column metadata and the switches the parsers read.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ParserOptions {

    /**
     * Forces one parser type; null lets the factory try each parser of the dialect in turn.
     */
    private SqlParserType sqlParserType;

    private SqlDialect sqlDialect;

    /**
     * The database the task runs in; a USE statement inside the script goes to useDatabase.
     */
    private String contextDb;

    private String useDatabase;

    private String databaseSchema;

    private String useDatabaseSchema;

    private String datasourceName;

    /**
     * Column names by table guid, consulted before any metadata lookup.
     */
    private Map<String, List<String>> preMetadata;

    private Map<String, String> variables;

    private String sqlId;

    private String sqlGuid;

    private Integer sqlIndex;

    private String traceId;

    private Long startParsedTimestamp;

    /**
     * When true names keep their case, otherwise they are lower-cased.
     */
    @Builder.Default
    private Boolean caseSensitiveMode = false;

    /**
     * When true a table guid without a database fails instead of being built from what is known.
     */
    @Builder.Default
    private Boolean guidForceValidation = false;

    @Builder.Default
    private Boolean needCheckMeta = false;

    @Builder.Default
    private Boolean isCloseOperatorLineage = false;
}
