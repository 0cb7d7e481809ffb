/*
 * Converts one SQL parse result into the older lineage entity model, each item wrapped as an
 * UPDATE EntityData. A CREATE becomes a single table entity whose columns sit inside it, and any
 * other schema gives nothing. For DML the SQL tag comes first. Then come impact edges from each
 * input table and column to the output table, unless the statement has no output table. Guids come
 * from UnifyGuidConvertor using the caller's ParserOptions, whose datasource name options() fills
 * in place before any guid is built.
 */
package com.rallavex.bigmeta.convert;

import com.rallavex.bigmeta.convert.entity.TableAllGuid;
import com.rallavex.bigmeta.convert.entity.edge.ImpactEdge;
import com.rallavex.bigmeta.convert.entity.edge.enums.ImpactLevel;
import com.rallavex.bigmeta.convert.entity.edge.enums.ImpactType;
import com.rallavex.bigmeta.convert.entity.tag.Column;
import com.rallavex.bigmeta.convert.entity.tag.SqlTag;
import com.rallavex.bigmeta.convert.entity.tag.Table;
import com.rallavex.bigmeta.convert.enums.TableType;
import com.rallavex.bigmeta.convert.model.EntityData;
import com.rallavex.bigmeta.convert.util.UnifyGuidConvertor;
import com.rallavex.bigmeta.lineage.model.SqlParseResult;
import com.rallavex.bigmeta.parse.ast.common.CreationColumn;
import com.rallavex.bigmeta.parse.ast.schema.CreateSchema;
import com.rallavex.bigmeta.parse.ast.trace.TableScanColumn;
import com.rallavex.bigmeta.parse.model.ParserOptions;
import com.rallavex.bigmeta.parse.util.SqlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * Converter of the old (entity.*) lineage model used by SqlParseResultUtil: tables with their
 * columns from DDL, and from DML the SQL tag with table- and column-level impact edges.
 */
@Deprecated
public class LineageEntityConvert {

    /**
     * Only static methods, so instances are not needed.
     */
    private LineageEntityConvert() {
    }

    /**
     * Used when the caller passes no SQL id, so the id is derived from the statement text alone.
     */
    public static String genSqlId(String sql) {
        return SqlUtils.genSqlId(sql);
    }

    /**
     * Returns one table entity whose columns are nested in it rather than listed separately. Any
     * schema other than CreateSchema yields an empty list.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List<EntityData> convertSchemaEntityData(SqlParseResult parseResult, String datasourceName, ParserOptions parserOptions,
                                                           Long srcSysUpdateTime, Long collectTime) {
        List<EntityData> entities = new ArrayList<>();
        if (!(parseResult.getBaseSchema() instanceof CreateSchema)) {
            return entities;
        }
        CreateSchema createSchema = (CreateSchema) parseResult.getBaseSchema();
        // options() may write the datasource name into the caller's ParserOptions before the guid
        // is built.
        TableAllGuid guid = UnifyGuidConvertor.getTableAllGuid(createSchema.getName().getParts(), options(parserOptions, datasourceName));
        List<Column> columns = new ArrayList<>();
        List<CreationColumn> creationColumns = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(createSchema.getCreationColumns())) {
            creationColumns.addAll(createSchema.getCreationColumns());
        }
        // Marks where partition columns begin once they are appended. With 3 regular columns and 1
        // partition, partitionStart is 3, and only the column at position 3 gets isPartition true.
        int partitionStart = creationColumns.size();
        if (CollectionUtils.isNotEmpty(createSchema.getPartitions())) {
            creationColumns.addAll(createSchema.getPartitions());
        }
        for (int i = 0; i < creationColumns.size(); i++) {
            CreationColumn creationColumn = creationColumns.get(i);
            Column column = Column.builder().tableGuid(guid.getTableGuid()).name(creationColumn.getName())
                    .dataType(creationColumn.getDataType()).description(creationColumn.getComment()).position(i)
                    .isPartition(i >= partitionStart).build();
            // A column's guid is its table guid plus "." plus its name.
            column.setGuid(guid.getTableGuid() + "." + creationColumn.getName());
            column.setSrcSysUpdateTime(srcSysUpdateTime);
            column.setCollectStartTime(collectTime);
            columns.add(column);
        }
        // A temporary CREATE is typed TEMP_TABLE and every other CREATE is typed TABLE.
        Table table = Table.builder().name(guid.getTableName()).description(createSchema.getComment())
                .tableType(createSchema.isTemporary() ? TableType.TEMP_TABLE.name() : TableType.TABLE.name())
                .databaseGuid(guid.getDbGuid()).databaseSchemaGuid(guid.getDbSchemaGuid()).columns(columns).build();
        table.setGuid(guid.getTableGuid());
        table.setSrcSysUpdateTime(srcSysUpdateTime);
        table.setCollectStartTime(collectTime);
        // A CREATE without columns is sent as incomplete, so its columns are not marked complete
        // either.
        entities.add(EntityData.builder().typeCode(EntityTypeConstant.TABLE_TYPE_CODE).erType(MessageLineageEntityConvert.GRAPH_TAG_ER_TYPE)
                .operateType("UPDATE").isCompleteData(!columns.isEmpty()).isChildrenCompleteData(!columns.isEmpty()).data(table).build());
        return entities;
    }

    /**
     * The SQL tag, then table-level and column-level impact edges from every input to the output:
     * DIRECT where the input flows into output values, INDIRECT where it only filters, groups or
     * joins, ALL where it does both.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List<EntityData> convertLineageEntityData(String sqlId, SqlParseResult parseResult, String datasourceName,
                                                            ParserOptions parserOptions, Long srcSysUpdateTime, Long collectTime,
                                                            boolean isCompleteData) {
        List<EntityData> entities = new ArrayList<>();
        // A null sqlId falls back to an id derived from the SQL text.
        String id = Objects.isNull(sqlId) ? genSqlId(parseResult.getSql()) : sqlId;
        SqlTag sqlTag = new SqlTag();
        sqlTag.setGuid(id);
        sqlTag.setSqlId(id);
        // Type and dialect are stored by enum name, or null when the parser gave none.
        sqlTag.setSqlType(Objects.isNull(parseResult.getSqlType()) ? null : parseResult.getSqlType().name());
        sqlTag.setContent(parseResult.getSql());
        sqlTag.setDialect(Objects.isNull(parseResult.getSqlDialect()) ? null : parseResult.getSqlDialect().name());
        sqlTag.setIsOverwrite(parseResult.getIsOverwriteOutputTable());
        sqlTag.setSrcSysUpdateTime(srcSysUpdateTime);
        sqlTag.setCollectStartTime(collectTime);
        entities.add(EntityData.builder().typeCode(EntityTypeConstant.LINEAGE_SQL_TAG).erType(MessageLineageEntityConvert.GRAPH_TAG_ER_TYPE)
                .operateType("UPDATE").isCompleteData(isCompleteData).data(sqlTag).build());
        // Without an output table there is nothing for edges to point at, so the result is just
        // the SQL tag.
        if (Objects.isNull(parseResult.getOutputTable())) {
            return entities;
        }
        // This call fills the datasource name into parserOptions in place. tableGuid below uses
        // parserOptions directly, so it relies on this call running first.
        String outputTable = UnifyGuidConvertor.getTableAllGuid(parseResult.getOutputTable().getParts(),
                options(parserOptions, datasourceName)).getTableGuid();
        // Insertion-ordered maps keep edges in discovery order, and a key seen twice yields a
        // single edge.
        Map<String, String> tableImpact = new LinkedHashMap<>();
        Map<String, String> columnImpact = new LinkedHashMap<>();
        // Each direct-influence entry maps an output column name to the scanned columns that feed
        // it.
        for (Map.Entry<String, Set<TableScanColumn>> direct : MapUtils.emptyIfNull(parseResult.getDirectInfluence()).entrySet()) {
            for (TableScanColumn source : direct.getValue()) {
                tableImpact.put(tableGuid(source, parserOptions), ImpactType.DIRECT.getValue());
                // The column key joins source and target column guids with a line break so that a
                // single map can hold both ends. For example, "t.a" feeding output column "x" of
                // "o" gives "t.a\no.x".
                columnImpact.put(tableGuid(source, parserOptions) + "." + source.getColumnName() + "\n" + outputTable + "." + direct.getKey(), ImpactType.DIRECT.getValue());
            }
        }
        for (TableScanColumn indirect : MapUtils.emptyIfNull(parseResult.getIndirectInfluence()).keySet()) {
            // A table already marked DIRECT that is also met as indirect becomes ALL. A second
            // INDIRECT keeps INDIRECT.
            tableImpact.merge(tableGuid(indirect, parserOptions), ImpactType.INDIRECT.getValue(),
                    (old, added) -> old.equals(added) ? old : ImpactType.ALL.getValue());
            // An indirect column affects every output column, so it is paired with each one. When
            // the output column list is null, no column edge is added for it.
            for (String output : Objects.isNull(parseResult.getOutputColumns()) ? Collections.<String>emptyList() : parseResult.getOutputColumns()) {
                columnImpact.merge(tableGuid(indirect, parserOptions) + "." + indirect.getColumnName() + "\n" + outputTable + "." + output, ImpactType.INDIRECT.getValue(),
                        (old, added) -> old.equals(added) ? old : ImpactType.ALL.getValue());
            }
        }
        // Table-level edges are appended before column-level ones, each in map order.
        tableImpact.forEach((src, type) -> entities.add(impact(src, outputTable, ImpactLevel.TABLE, type, id, srcSysUpdateTime, collectTime)));
        columnImpact.forEach((pair, type) -> {
            // Splits the key back into the source and target guids joined above.
            String[] ends = pair.split("\n");
            entities.add(impact(ends[0], ends[1], ImpactLevel.COLUMN, type, id, srcSysUpdateTime, collectTime));
        });
        return entities;
    }

    /**
     * The parser knows a scanned table by its short guid (schema.table); entities use the full one.
     */
    private static String tableGuid(TableScanColumn column, ParserOptions parserOptions) {
        // When the scanned column has no table name, its short table guid is split on dots into
        // name parts.
        List<String> parts = Objects.nonNull(column.getTableName()) ? column.getTableName().getParts()
                : new ArrayList<>(java.util.Arrays.asList(column.getTableGuid().split("\\.")));
        return UnifyGuidConvertor.getTableAllGuid(parts, parserOptions).getTableGuid();
    }

    @SuppressWarnings("rawtypes")
    private static EntityData impact(String src, String dst, ImpactLevel level, String type, String sqlGuid, Long srcSysUpdateTime,
                                     Long collectTime) {
        // The level and type are passed as their string values, each edge records the guid of the
        // SQL that produced it, and every edge is sent as complete.
        ImpactEdge edge = new ImpactEdge(src, dst, level.getValue(), type);
        edge.setSqlGuid(sqlGuid);
        edge.setSrcSysUpdateTime(srcSysUpdateTime);
        edge.setCollectStartTime(collectTime);
        return EntityData.builder().typeCode(EntityTypeConstant.LINEAGE_IMPACT_EDGE).erType(MessageLineageEntityConvert.GRAPH_EDGE_ER_TYPE)
                .operateType("UPDATE").isCompleteData(true)
                .data(edge).build();
    }

    /**
     * Mutates and returns the caller's options. A datasource name already set is kept, and only a
     * missing one is taken from the argument.
     */
    private static ParserOptions options(ParserOptions parserOptions, String datasourceName) {
        if (Objects.isNull(parserOptions.getDatasourceName())) {
            parserOptions.setDatasourceName(datasourceName);
        }
        return parserOptions;
    }
}
