/*
 * Collects what parsing one SQL statement yields: dialect, statement type, output table and
 * columns, input tables, influence maps, calibers and virtual columns. Lombok generates accessors,
 * equality and hashing over every field.
 */
package com.rallavex.bigmeta.lineage.model;

import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.ast.schema.BaseSchema;
import com.rallavex.bigmeta.parse.ast.trace.TableScanColumn;
import com.rallavex.bigmeta.parse.enums.SqlDialect;
import com.rallavex.bigmeta.parse.enums.SqlType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;

@Data
public class SqlParseResult {

    private String sql;

    private String withCtePart;

    private SqlDialect sqlDialect;

    private BaseSchema baseSchema;

    private SqlType sqlType;

    private MultiplePartName outputTable;

    /**
     * Defaults to false; since it is a wrapper Boolean, Lombok names its getter
     * getIsOverwriteOutputTable().
     */
    private Boolean isOverwriteOutputTable = Boolean.FALSE;

    private Map<String, String> partitionMap;

    private List<String> outputColumns;

    private Set<MultiplePartName> inputTables;

    /**
     * Both influence maps start empty while the other collections stay null until set; this one
     * keys by scanned column, the next by name, mapping in the opposite direction.
     */
    private HashMap<TableScanColumn,Set<String>> indirectInfluence = new HashMap<>();

    private Map<String, Set<TableScanColumn>> directInfluence = new HashMap<>();

    private Map<String,Caliber> caliber;

    private List<VirtualColumn> virtualColumns;

    private int multipleInsertSqlIndex;

}
