/*
 * Builds the graph entities for one parsed SQL statement, and for the task that a message may
 * carry. Each converter returns the SQL tag first, then the tags and edges it derives, every item
 * wrapped by entity() or a direct builder with an operate type and completeness flag. Guids come
 * from UnifyGuidConvertor with the given ParserOptions, and every entity is stamped with the
 * context's business and collect times. The SqlTag object stays mutable after it is added to the
 * list, so later steps that set its output table, input tables or processes still reach the entity
 * being returned. createDeleteTaskEntityData gives a DELETE of the task's task-have-SQL edges, and
 * createTaskEntityData then adds edges to the SQL tags of successful results, built from the
 * output of the statement converters.
 */
package com.rallavex.bigmeta.convert;

import com.rallavex.bigmeta.common.Result;
import com.rallavex.bigmeta.context.ParseContext;
import com.rallavex.bigmeta.convert.entity.TableAllGuid;
import com.rallavex.bigmeta.convert.enums.TableType;
import com.rallavex.bigmeta.convert.model.EntityData;
import com.rallavex.bigmeta.convert.schema.base.BaseEdge;
import com.rallavex.bigmeta.convert.schema.base.BaseEntity;
import com.rallavex.bigmeta.convert.schema.base.BaseTag;
import com.rallavex.bigmeta.convert.schema.base.EdgeType;
import com.rallavex.bigmeta.convert.schema.base.TagType;
import com.rallavex.bigmeta.convert.schema.tag.ColumnTag;
import com.rallavex.bigmeta.convert.schema.tag.DatabaseSchemaTag;
import com.rallavex.bigmeta.convert.schema.tag.DatabaseTag;
import com.rallavex.bigmeta.convert.schema.tag.ProcessTag;
import com.rallavex.bigmeta.convert.schema.tag.SqlTag;
import com.rallavex.bigmeta.convert.schema.tag.TableTag;
import com.rallavex.bigmeta.convert.util.ColumnTypeUnifyConvertor;
import com.rallavex.bigmeta.convert.util.SchemaBuilder;
import com.rallavex.bigmeta.convert.util.UnifyGuidConvertor;
import com.rallavex.bigmeta.lineage.model.Caliber;
import com.rallavex.bigmeta.lineage.model.SqlParseResult;
import com.rallavex.bigmeta.parse.ast.common.CreationColumn;
import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.ast.schema.AlterColumnSchema;
import com.rallavex.bigmeta.parse.ast.schema.AlterTableSchema;
import com.rallavex.bigmeta.parse.ast.schema.BaseSchema;
import com.rallavex.bigmeta.parse.ast.schema.CreateSchema;
import com.rallavex.bigmeta.parse.ast.schema.DeleteSchema;
import com.rallavex.bigmeta.parse.ast.trace.TableScanColumn;
import com.rallavex.bigmeta.parse.enums.SqlType;
import com.rallavex.bigmeta.parse.model.ParserOptions;
import com.rallavex.bigmeta.parse.util.GuidUtil;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Turns the parse results of a message's statements into the entities and edges the metadata
 * graph stores (schema.* tags and edges wrapped in EntityData).
 * <ul>
 *   <li>DDL: the database, schema, table and column tags a CREATE declares, and the SQL tag of the
 *   statement; a DROP marks the table dropped.</li>
 *   <li>DML: the SQL tag, the table and columns it creates (not an insert target's), table-to-table and
 *   column-to-column edges of the direct lineage, column-affects-SQL edges of the indirect lineage
 *   and one process (caliber) per output column.</li>
 *   <li>Task messages: the task tag and its task-have-SQL edges.</li>
 * </ul>
 * Guids: table "database.&lt;datasource&gt;.&lt;db&gt;.&lt;schema&gt;.&lt;table&gt;", column table
 * guid + ".&lt;column&gt;", SQL the options' sqlGuid, process SQL guid + ".&lt;column&gt;".
 */
public class MessageLineageEntityConvert {

    /**
     * erType of tags (graph vertices); edges carry GRAPH_EDGE_ER_TYPE.
     */
    public static final Integer GRAPH_TAG_ER_TYPE = 0;

    /**
     * Chosen by entity() for any data that is not a BaseTag.
     */
    public static final Integer GRAPH_EDGE_ER_TYPE = 1;

    /**
     * Operate types carried by every EntityData. DELETE is used for a deleted task, a dropped
     * table and the removal of a task's SQL edges, and everything else is UPDATE.
     */
    public static final String OPERATE_UPDATE = "UPDATE";

    public static final String OPERATE_DELETE = "DELETE";

    /**
     * First segment of a generated task guid, ahead of platform and task id.
     */
    private static final String TASK_GUID_PREFIX = "task";

    private MessageLineageEntityConvert() {
    }

    /**
     * Used whenever the task content carries no guid of its own, so the same platform and task id
     * always map to the same task guid.
     */
    public static String generateTaskGuid(String platform, String taskId) {
        return GuidUtil.concat(TASK_GUID_PREFIX, platform, taskId);
    }

    /**
     * The task tag and an edge from it to every SQL tag of the successful results; a TASK_DELETE
     * message deletes the task tag.
     */
    public static List<EntityData<BaseEntity>> createTaskEntityData(ParseContext parseContext,
                                                                    List<Result<List<EntityData<BaseEntity>>>> resultEntityList) {
        // StringUtils.isEmpty treats both null and "" as missing, and either falls back to the
        // generated guid.
        String taskGuid = parseContext.getTaskContent().getTaskGuid();
        if (StringUtils.isEmpty(taskGuid)) {
            taskGuid = generateTaskGuid(parseContext.getTaskContent().getPlatform(), parseContext.getTaskContent().getTaskId());
        }
        List<EntityData<BaseEntity>> entities = Lists.newArrayList();
        BaseTag taskTag = SchemaBuilder.buildTaskTag(taskGuid, parseContext.getTaskContent().getTaskId(),
                parseContext.getTaskContent().getTaskName(), parseContext.getTaskContent().getPlatform());
        stamp(taskTag, parseContext);
        // A TASK_DELETE message sends the task tag as a DELETE and returns at once, so no
        // task-have-SQL edges are built.
        boolean delete = parseContext.getParseMessageContentType() == com.rallavex.bigmeta.custom.ParseMessageContentType.TASK_DELETE;
        entities.add(entity(taskTag, delete ? OPERATE_DELETE : OPERATE_UPDATE, true));
        if (delete) {
            return entities;
        }
        for (Result<List<EntityData<BaseEntity>>> result : resultEntityList) {
            // A null success flag counts as failure, and results without content add nothing.
            if (!Boolean.TRUE.equals(result.getIsSuccess()) || CollectionUtils.isEmpty(result.getContent())) {
                continue;
            }
            for (EntityData<BaseEntity> entityData : result.getContent()) {
                // Only SQL tags are linked to the task. Other entities of the same result, such as
                // tables or edges, are skipped. The data is cast to SqlTag on the strength of that
                // type code.
                if (TagType.SQL.getCode().equals(entityData.getTypeCode())) {
                    BaseEdge edge = SchemaBuilder.buildEdge(taskGuid, ((SqlTag) entityData.getData()).getGuid(), EdgeType.TASK_HAVE_SQL);
                    stamp(edge, parseContext);
                    entities.add(entity(edge, OPERATE_UPDATE, true));
                }
            }
        }
        return entities;
    }

    /**
     * Deletes the task's earlier task-have-SQL edges (an edge from the task with no target), so a
     * re-parsed task keeps only the statements it has now.
     */
    public static List<EntityData<BaseEntity>> createDeleteTaskEntityData(ParseContext parseContext) {
        String taskGuid = parseContext.getTaskContent().getTaskGuid();
        if (StringUtils.isEmpty(taskGuid)) {
            taskGuid = generateTaskGuid(parseContext.getTaskContent().getPlatform(), parseContext.getTaskContent().getTaskId());
        }
        // A null target makes the edge stand for all of the task's task-have-SQL edges, and it is
        // sent as incomplete.
        BaseEdge edge = SchemaBuilder.buildEdge(taskGuid, null, EdgeType.TASK_HAVE_SQL);
        stamp(edge, parseContext);
        return Lists.newArrayList(entity(edge, OPERATE_DELETE, false));
    }

    /**
     * Entities for a DDL statement: the SQL tag first, then, if the schema names a table, either a
     * dropped table tag or the database, schema, table and column tags with their containment
     * edges and the SQL-output-table edge. Only a CREATE that declares columns marks the table
     * complete.
     */
    public static List<EntityData<BaseEntity>> convertDdlEntityData(SqlParseResult parseResult, ParseContext parseContext,
                                                                    ParserOptions options) {
        List<EntityData<BaseEntity>> entities = Lists.newArrayList();
        BaseSchema baseSchema = parseResult.getBaseSchema();
        // Without a schema there is not even a SQL tag.
        if (Objects.isNull(baseSchema)) {
            return entities;
        }
        // The parse result's SQL type wins, and the schema's type is used only when the result has
        // none.
        SqlType sqlType = Objects.nonNull(parseResult.getSqlType()) ? parseResult.getSqlType() : baseSchema.getSqlType();
        MultiplePartName tableName = null;
        if (baseSchema instanceof CreateSchema) {
            tableName = ((CreateSchema) baseSchema).getName();
        } else if (baseSchema instanceof DeleteSchema) {
            tableName = ((DeleteSchema) baseSchema).getTableName();
        } else if (baseSchema instanceof AlterTableSchema) {
            tableName = ((AlterTableSchema) baseSchema).getTableName();
        } else if (baseSchema instanceof AlterColumnSchema) {
            tableName = ((AlterColumnSchema) baseSchema).getTableName();
        }
        // The SQL tag is always the first entity, even when no table name is found below.
        SqlTag sqlTag = buildSqlTag(parseResult, options, sqlType);
        stamp(sqlTag, parseContext);
        entities.add(entity(sqlTag, OPERATE_UPDATE, true));
        if (Objects.isNull(tableName)) {
            return entities;
        }
        TableAllGuid tableGuid = UnifyGuidConvertor.getTableAllGuid(tableName.getParts(), options);
        // Set after the tag was already added to the list. The list holds the same object, so the
        // guid still reaches it.
        sqlTag.setOutputTableGuid(tableGuid.getTableGuid());
        // A DROP gives only the SQL tag and a TABLE-typed table tag flagged dropped and sent as
        // DELETE, with no database, schema or edges.
        if (SqlType.DROP == sqlType) {
            TableTag tableTag = SchemaBuilder.buildTableTag(tableGuid.getTableGuid(), tableGuid.getTableName(), TableType.TABLE.name());
            tableTag.setIsDropped(true);
            stamp(tableTag, parseContext);
            entities.add(entity(tableTag, OPERATE_DELETE, false));
            return entities;
        }
        // Database and schema tags are emitted from the original table name even when a rename
        // below moves the table.
        addDatabaseAndSchema(entities, tableGuid, parseContext, options);
        TableTag tableTag = SchemaBuilder.buildTableTag(tableGuid.getTableGuid(), tableGuid.getTableName(), tableType(baseSchema, sqlType));
        tableTag.setDatabaseGuid(tableGuid.getDbGuid());
        tableTag.setDatabaseSchemaGuid(tableGuid.getDbSchemaGuid());
        boolean complete = false;
        if (baseSchema instanceof CreateSchema) {
            CreateSchema createSchema = (CreateSchema) baseSchema;
            tableTag.setDescription(createSchema.getComment());
            List<ColumnTag> columns = Lists.newArrayList();
            addColumns(columns, tableTag, createSchema.getCreationColumns(), false, options);
            addColumns(columns, tableTag, createSchema.getPartitions(), true, options);
            tableTag.setColumns(columns);
            complete = CollectionUtils.isNotEmpty(columns);
        } else if (baseSchema instanceof AlterTableSchema && Objects.nonNull(((AlterTableSchema) baseSchema).getNewTableName())) {
            TableAllGuid newGuid = UnifyGuidConvertor.getTableAllGuid(((AlterTableSchema) baseSchema).getNewTableName().getParts(), options);
            tableTag = SchemaBuilder.buildTableTag(newGuid.getTableGuid(), newGuid.getTableName(), TableType.TABLE.name());
            tableTag.setDatabaseGuid(newGuid.getDbGuid());
            tableTag.setDatabaseSchemaGuid(newGuid.getDbSchemaGuid());
            tableTag.setOldTableGuid(tableGuid.getTableGuid());
            sqlTag.setOutputTableGuid(newGuid.getTableGuid());
        } else if (baseSchema instanceof AlterColumnSchema) {
            List<ColumnTag> columns = Lists.newArrayList();
            addColumns(columns, tableTag, ((AlterColumnSchema) baseSchema).getCreationColumns(), false, options);
            tableTag.setColumns(columns);
        }
        stamp(tableTag, parseContext);
        // Columns built by addColumns are not stamped there, so they are stamped here along with
        // the table.
        if (CollectionUtils.isNotEmpty(tableTag.getColumns())) {
            tableTag.getColumns().forEach(column -> stamp(column, parseContext));
        }
        // Built directly rather than through entity() so that the children's completeness flag can
        // be set as well.
        entities.add(EntityData.<BaseEntity>builder().typeCode(tableTag.getTypeCode()).erType(GRAPH_TAG_ER_TYPE)
                .operateType(OPERATE_UPDATE).isCompleteData(complete).isChildrenCompleteData(complete).data(tableTag).build());
        // addEdge drops an edge whose end guid is empty, so a table without a schema guid gets no
        // schema edge.
        addEdge(entities, tableTag.getDatabaseSchemaGuid(), tableTag.getGuid(), EdgeType.DATABASE_SCHEMA_HAVE_TABLE, parseContext);
        if (CollectionUtils.isNotEmpty(tableTag.getColumns())) {
            for (ColumnTag column : tableTag.getColumns()) {
                addEdge(entities, tableTag.getGuid(), column.getGuid(), EdgeType.TABLE_HAVE_COLUMN, parseContext);
            }
        }
        addEdge(entities, sqlTag.getGuid(), tableTag.getGuid(), EdgeType.SQL_OUTPUT_TABLE, parseContext);
        return entities;
    }

    /**
     * Entities for a DML statement. It gives the SQL tag, the output table with its columns unless
     * the statement only inserts, and input-table-to-SQL edges. It adds table-to-table and
     * column-to-column edges for direct lineage, and a process per output column that has a
     * caliber. Each column with indirect influence gets a column-affects-SQL edge.
     */
    public static List<EntityData<BaseEntity>> convertLineageEntityData(SqlParseResult parseResult, ParseContext parseContext,
                                                                        ParserOptions options) {
        List<EntityData<BaseEntity>> entities = Lists.newArrayList();
        SqlTag sqlTag = buildSqlTag(parseResult, options, parseResult.getSqlType());
        stamp(sqlTag, parseContext);
        entities.add(entity(sqlTag, OPERATE_UPDATE, true));

        // output table and its columns: a created table is written whole, an insert target only
        // gets its lineage, since its table and columns are schema (dropped without updateSchema)
        String outputTableGuid = null;
        // Ordered by the parser's output columns, and a repeated name keeps one guid.
        Map<String, String> outputColumnGuids = new LinkedHashMap<>();
        if (Objects.nonNull(parseResult.getOutputTable())) {
            TableAllGuid tableGuid = UnifyGuidConvertor.getTableAllGuid(parseResult.getOutputTable().getParts(), options);
            outputTableGuid = tableGuid.getTableGuid();
            sqlTag.setOutputTableGuid(outputTableGuid);
            List<String> outputColumns = Objects.isNull(parseResult.getOutputColumns()) ? Collections.emptyList() : parseResult.getOutputColumns();
            outputColumns.forEach(column -> outputColumnGuids.put(column, tableGuid.getTableGuid() + "." + column));
            if (parseResult.getSqlType() != SqlType.INSERT_INTO && parseResult.getSqlType() != SqlType.MULTIPLE_INSERT_INTO) {
                addDatabaseAndSchema(entities, tableGuid, parseContext, options);
                TableTag tableTag = SchemaBuilder.buildTableTag(outputTableGuid, tableGuid.getTableName(),
                        tableType(parseResult.getBaseSchema(), parseResult.getSqlType()));
                tableTag.setDatabaseGuid(tableGuid.getDbGuid());
                tableTag.setDatabaseSchemaGuid(tableGuid.getDbSchemaGuid());
                List<ColumnTag> columns = Lists.newArrayList();
                // Positions follow the output column order from 0, and a column is a partition
                // when the statement's partition map has its name.
                for (int i = 0; i < outputColumns.size(); i++) {
                    ColumnTag column = SchemaBuilder.buildColumnTag(outputColumnGuids.get(outputColumns.get(i)), outputColumns.get(i), null,
                            isPartition(parseResult, outputColumns.get(i)), i);
                    column.setTableGuid(outputTableGuid);
                    stamp(column, parseContext);
                    columns.add(column);
                }
                tableTag.setColumns(columns);
                stamp(tableTag, parseContext);
                entities.add(EntityData.<BaseEntity>builder().typeCode(tableTag.getTypeCode()).erType(GRAPH_TAG_ER_TYPE)
                        .operateType(OPERATE_UPDATE).isCompleteData(true).isChildrenCompleteData(true).data(tableTag).build());
                addEdge(entities, tableTag.getDatabaseSchemaGuid(), outputTableGuid, EdgeType.DATABASE_SCHEMA_HAVE_TABLE, parseContext);
                for (String columnGuid : outputColumnGuids.values()) {
                    addEdge(entities, outputTableGuid, columnGuid, EdgeType.TABLE_HAVE_COLUMN, parseContext);
                }
            }
            // Added for insert targets too, so every output table is linked to its SQL.
            addEdge(entities, sqlTag.getGuid(), outputTableGuid, EdgeType.SQL_OUTPUT_TABLE, parseContext);
        }

        // input tables: direct ones feed the output values, the others only filter, group or join
        Set<String> directTables = new LinkedHashSet<>();
        Map<String, Set<TableScanColumn>> directInfluence = MapUtils.emptyIfNull(parseResult.getDirectInfluence());
        // Only tables feeding output values are direct. A table seen both ways counts as direct
        // below.
        directInfluence.values().forEach(columns -> columns.forEach(column -> directTables.add(tableGuid(column, options))));
        Set<String> indirectTables = new LinkedHashSet<>();
        MapUtils.emptyIfNull(parseResult.getIndirectInfluence()).keySet().forEach(column -> indirectTables.add(tableGuid(column, options)));
        // Direct tables first, then indirect ones, then any input tables the parser listed without
        // column use, each guid once.
        Set<String> inputTables = new LinkedHashSet<>(directTables);
        inputTables.addAll(indirectTables);
        if (CollectionUtils.isNotEmpty(parseResult.getInputTables())) {
            for (MultiplePartName inputTable : parseResult.getInputTables()) {
                inputTables.add(UnifyGuidConvertor.getTableAllGuid(inputTable.getParts(), options).getTableGuid());
            }
        }
        // A null guid would become an edge with an empty end, so it is removed before the edges
        // are built.
        inputTables.remove(null);
        sqlTag.setInputTableGuids(new LinkedHashSet<>(inputTables));
        for (String inputTable : inputTables) {
            // For example, a table that only appears in a WHERE clause gets a
            // TABLE_INDIRECT_INPUT_SQL edge and no table-to-table edge.
            addEdge(entities, inputTable, sqlTag.getGuid(),
                    directTables.contains(inputTable) ? EdgeType.TABLE_DIRECT_INPUT_SQL : EdgeType.TABLE_INDIRECT_INPUT_SQL, parseContext);
            if (Objects.nonNull(outputTableGuid) && directTables.contains(inputTable)) {
                BaseEdge edge = SchemaBuilder.buildTableDirectTableEdge(inputTable, outputTableGuid, Lists.newArrayList(sqlTag.getGuid()));
                stamp(edge, parseContext);
                entities.add(entity(edge, OPERATE_UPDATE, true));
            }
        }

        // column lineage and one process (caliber) per output column
        Set<String> processGuids = new LinkedHashSet<>();
        // With no output table this map is empty, so no column lineage or process is produced.
        for (Map.Entry<String, String> output : outputColumnGuids.entrySet()) {
            Set<TableScanColumn> sources = directInfluence.getOrDefault(output.getKey(), Collections.emptySet());
            for (TableScanColumn source : sources) {
                BaseEdge edge = SchemaBuilder.buildColumnDirectColumnEdge(columnGuid(source, options), output.getValue(),
                        Lists.newArrayList(sqlTag.getGuid()));
                stamp(edge, parseContext);
                entities.add(entity(edge, OPERATE_UPDATE, true));
            }
            // Processes are skipped for output columns without a caliber, and for all columns when
            // operator lineage is closed by the options. The column-to-column edges above are
            // still added.
            Caliber caliber = Objects.isNull(parseResult.getCaliber()) ? null : parseResult.getCaliber().get(output.getKey());
            if (Objects.isNull(caliber) || Boolean.TRUE.equals(options.getIsCloseOperatorLineage())) {
                continue;
            }
            // The process guid is the SQL guid plus "." plus the output column, so SQL "s1" and
            // column "amt" give "s1.amt".
            ProcessTag processTag = SchemaBuilder.buildProcessTag(sqlTag.getGuid() + "." + output.getKey(), caliber.getExpression(),
                    caliber.getSql(), caliber.getFunctionStr());
            stamp(processTag, parseContext);
            entities.add(entity(processTag, OPERATE_UPDATE, true));
            processGuids.add(processTag.getGuid());
            addEdge(entities, sqlTag.getGuid(), processTag.getGuid(), EdgeType.SQL_CONTAIN_PROCESS, parseContext);
            for (TableScanColumn source : sources) {
                addEdge(entities, columnGuid(source, options), processTag.getGuid(), EdgeType.COLUMN_INPUT_PROCESS, parseContext);
            }
            addEdge(entities, processTag.getGuid(), output.getValue(), EdgeType.PROCESS_OUTPUT_COLUMN, parseContext);
        }
        // Set after the loop on the tag already in the list. Only processes actually built are
        // listed.
        sqlTag.setProcessGuids(processGuids);
        for (Map.Entry<TableScanColumn, Set<String>> indirect : MapUtils.emptyIfNull(parseResult.getIndirectInfluence()).entrySet()) {
            // The set of names from the indirect map is copied into a new LinkedHashSet before it
            // is handed to the edge.
            BaseEdge edge = SchemaBuilder.buildColumnAffectSqlEdge(columnGuid(indirect.getKey(), options), sqlTag.getGuid(),
                    new LinkedHashSet<>(indirect.getValue()));
            stamp(edge, parseContext);
            entities.add(entity(edge, OPERATE_UPDATE, true));
        }
        return entities;
    }

    /**
     * The parser knows a scanned table by its short guid (schema.table); entities use the full one.
     */
    private static String tableGuid(TableScanColumn column, ParserOptions options) {
        // When the scanned column has no table name, its short guid is split on dots into the name
        // parts that are resolved here.
        List<String> parts = Objects.nonNull(column.getTableName()) ? column.getTableName().getParts()
                : Lists.newArrayList(column.getTableGuid().split("\\."));
        return UnifyGuidConvertor.getTableAllGuid(parts, options).getTableGuid();
    }

    /**
     * Same rule as the output columns: the table guid plus "." plus the column name.
     */
    private static String columnGuid(TableScanColumn column, ParserOptions options) {
        return tableGuid(column, options) + "." + column.getColumnName();
    }

    private static SqlTag buildSqlTag(SqlParseResult parseResult, ParserOptions options, SqlType sqlType) {
        // The guid and id come from the options rather than from the statement text, so the caller
        // must set them per statement.
        SqlTag sqlTag = SchemaBuilder.buildSqlTag(options.getSqlGuid(), options.getSqlId(),
                Objects.isNull(sqlType) ? null : sqlType.name(), parseResult.getSql(), parseResult.getIsOverwriteOutputTable());
        sqlTag.setIndex(options.getSqlIndex());
        sqlTag.setDialect(Objects.isNull(parseResult.getSqlDialect()) ? null : parseResult.getSqlDialect().name());
        // Partitions are stored as "key=value" strings, so a map of region to east gives
        // "region=east". An empty or null map leaves the field unset.
        if (MapUtils.isNotEmpty(parseResult.getPartitionMap())) {
            sqlTag.setPartitions(parseResult.getPartitionMap().entrySet().stream()
                    .map(partition -> partition.getKey() + "=" + partition.getValue()).collect(Collectors.toList()));
        }
        return sqlTag;
    }

    /**
     * Adds the database and schema tags, both sent as incomplete, and the edge linking them. The
     * datasource guid comes from the options' datasource name.
     */
    private static void addDatabaseAndSchema(List<EntityData<BaseEntity>> entities, TableAllGuid tableGuid, ParseContext parseContext,
                                             ParserOptions options) {
        DatabaseTag databaseTag = SchemaBuilder.buildDatabaseTag(tableGuid.getDbGuid(), tableGuid.getDbName(),
                parseContext.getDatasourceType(), UnifyGuidConvertor.genDatasourceGuid(options.getDatasourceName()));
        stamp(databaseTag, parseContext);
        entities.add(entity(databaseTag, OPERATE_UPDATE, false));
        DatabaseSchemaTag schemaTag = SchemaBuilder.buildDatabaseSchemaTag(tableGuid.getDbSchemaGuid(), tableGuid.getDbSchemaName(),
                tableGuid.getDbGuid());
        stamp(schemaTag, parseContext);
        entities.add(entity(schemaTag, OPERATE_UPDATE, false));
        addEdge(entities, tableGuid.getDbGuid(), tableGuid.getDbSchemaGuid(), EdgeType.DATABASE_HAVE_DATABASE_SCHEMA, parseContext);
    }

    /**
     * Positions continue from the current list size, so with 3 regular columns the first partition
     * column gets position 3. Columns are not stamped here.
     */
    private static void addColumns(List<ColumnTag> columns, TableTag tableTag, List<CreationColumn> creationColumns, boolean partition,
                                   ParserOptions options) {
        if (CollectionUtils.isEmpty(creationColumns)) {
            return;
        }
        for (CreationColumn creationColumn : creationColumns) {
            // A null or empty type is kept as it is, and any other type is mapped to the unified
            // type of the options' dialect.
            String dataType = StringUtils.isEmpty(creationColumn.getDataType()) ? creationColumn.getDataType()
                    : ColumnTypeUnifyConvertor.convertToUnifiedDataType(options.getSqlDialect(), creationColumn.getDataType());
            ColumnTag column = SchemaBuilder.buildColumnTag(tableTag.getGuid() + "." + creationColumn.getName(), creationColumn.getName(),
                    dataType, partition, columns.size());
            column.setTableGuid(tableTag.getGuid());
            column.setDescription(creationColumn.getComment());
            columns.add(column);
        }
    }

    /**
     * Temporary creates come first, so a temporary view would be typed TEMP_TABLE. View statements
     * give VIEW, and everything else gives TABLE.
     */
    private static String tableType(BaseSchema baseSchema, SqlType sqlType) {
        if (baseSchema instanceof CreateSchema && ((CreateSchema) baseSchema).isTemporary()) {
            return TableType.TEMP_TABLE.name();
        }
        if (sqlType == SqlType.CREATE_VIEW_AS_SELECT || sqlType == SqlType.CREATE_MATERIALIZED_VIEW_AS_SELECT
                || sqlType == SqlType.ALTER_VIEW_AS_SELECT) {
            return TableType.VIEW.name();
        }
        return TableType.TABLE.name();
    }

    /**
     * Partition status depends only on whether the column name is a key of the statement's
     * partition map.
     */
    private static boolean isPartition(SqlParseResult parseResult, String column) {
        return MapUtils.isNotEmpty(parseResult.getPartitionMap()) && parseResult.getPartitionMap().containsKey(column);
    }

    /**
     * Skips the edge when either guid is null or empty, which lets callers pass guids that may be
     * missing without checking them first.
     */
    private static void addEdge(List<EntityData<BaseEntity>> entities, String srcGuid, String dstGuid, EdgeType edgeType,
                                ParseContext parseContext) {
        if (StringUtils.isAnyEmpty(srcGuid, dstGuid)) {
            return;
        }
        BaseEdge edge = SchemaBuilder.buildEdge(srcGuid, dstGuid, edgeType);
        stamp(edge, parseContext);
        entities.add(entity(edge, OPERATE_UPDATE, true));
    }

    /**
     * Business time becomes the source update time, and collect time becomes the collect start
     * time.
     */
    private static void stamp(BaseEntity baseEntity, ParseContext parseContext) {
        baseEntity.setSrcSysUpdateTime(parseContext.getBizTime());
        baseEntity.setCollectStartTime(parseContext.getCollectTime());
    }

    /**
     * Tags get GRAPH_TAG_ER_TYPE and everything else gets GRAPH_EDGE_ER_TYPE. The children's
     * completeness flag is not set here.
     */
    private static EntityData<BaseEntity> entity(BaseEntity data, String operateType, boolean complete) {
        return EntityData.<BaseEntity>builder()
                .typeCode(data.getTypeCode())
                .erType(data instanceof BaseTag ? GRAPH_TAG_ER_TYPE : GRAPH_EDGE_ER_TYPE)
                .operateType(operateType)
                .isCompleteData(complete)
                .data(data)
                .build();
    }
}
