/*
 * Static factory methods that create the vertices (tags) and edges of the lineage graph. Each
 * vertex builder makes a tag from its guid and the TagType matching the method, then copies the
 * remaining arguments into setters. Each edge builder joins a source guid to a destination guid,
 * optionally with the SQL ids or scopes that produced the link. The methods share no state, so
 * they can be called in any order; callers must pass guids that agree with the vertices they want
 * the edges to join.
 */
package com.rallavex.bigmeta.convert.util;

import com.rallavex.bigmeta.convert.schema.base.BaseEdge;
import com.rallavex.bigmeta.convert.schema.base.EdgeType;
import com.rallavex.bigmeta.convert.schema.base.TagType;
import com.rallavex.bigmeta.convert.schema.edge.ColumnAffectSqlEdge;
import com.rallavex.bigmeta.convert.schema.edge.ColumnDirectColumnEdge;
import com.rallavex.bigmeta.convert.schema.edge.TableDirectTableEdge;
import com.rallavex.bigmeta.convert.schema.tag.ColumnTag;
import com.rallavex.bigmeta.convert.schema.tag.DatabaseSchemaTag;
import com.rallavex.bigmeta.convert.schema.tag.DatabaseTag;
import com.rallavex.bigmeta.convert.schema.tag.OperatorTag;
import com.rallavex.bigmeta.convert.schema.tag.ProcessTag;
import com.rallavex.bigmeta.convert.schema.tag.SqlTag;
import com.rallavex.bigmeta.convert.schema.tag.TableTag;
import com.rallavex.bigmeta.convert.schema.tag.TaskTag;
import com.rallavex.bigmeta.convert.schema.tag.VirtualColumnTag;

import java.util.List;
import java.util.Set;

/**
 * Schema构建工具类
 *
 */
public class SchemaBuilder {

    ///////////////
    //// 构造点 ////
    ///////////////

    // 构造 Task 点
    public static TaskTag buildTaskTag(String guid, String taskId, String taskName, String platform) {
        // The TASK tag type fixes the vertex kind; id, name and platform are stored as given,
        // nulls included.
        TaskTag taskTag = new TaskTag(guid, TagType.TASK);
        taskTag.setId(taskId);
        taskTag.setName(taskName);
        taskTag.setPlatform(platform);
        return taskTag;
    }

    //构造 SQL 点
    public static SqlTag buildSqlTag(String guid, String sqlId, String sqlType, String content, Boolean isOverwrite) {
        // isOverwrite is a boxed Boolean and is stored as passed, so it may stay null.
        SqlTag sqlTag = new SqlTag(guid, TagType.SQL);
        sqlTag.setId(sqlId);
        sqlTag.setSqlType(sqlType);
        sqlTag.setContent(content);
        sqlTag.setIsOverwrite(isOverwrite);
        return sqlTag;
    }

    //构造 Database 点
    public static DatabaseTag buildDatabaseTag(String guid, String name, String datasourceType, String datasourceGuid) {
        // The datasource guid ties this database vertex to its datasource; a guid made by
        // UnifyGuidConvertor.genDatasourceGuid has the same form.
        DatabaseTag databaseTag = new DatabaseTag(guid, TagType.DATABASE);
        databaseTag.setName(name);
        databaseTag.setDatasourceGuid(datasourceGuid);
        databaseTag.setDatasourceType(datasourceType);
        return databaseTag;
    }

    //构造 Schema 点
    public static DatabaseSchemaTag buildDatabaseSchemaTag(String guid, String schemaName, String databaseGuid) {
        // Unlike the other tags, the schema name goes through the constructor rather than a
        // setter; the database guid names the parent database vertex.
        DatabaseSchemaTag databaseSchemaTag = new DatabaseSchemaTag(guid, TagType.DATABASE_SCHEMA, schemaName);
        databaseSchemaTag.setDatabaseGuid(databaseGuid);
        return databaseSchemaTag;
    }

    // 构造 Table 点
    public static TableTag buildTableTag(String guid, String tableName, String tableType) {
        TableTag tableTag = new TableTag(guid, TagType.TABLE);
        tableTag.setName(tableName);
        tableTag.setType(tableType);
        // New table vertices always start as not dropped; nothing in this builder sets them
        // dropped.
        tableTag.setIsDropped(false);
        return tableTag;
    }

    // 构造 Column 点
    public static ColumnTag buildColumnTag(String guid, String columnName, String columnType, boolean isPartition, Integer position) {
        // Position is a boxed Integer and may be null; isPartition is primitive and always set.
        ColumnTag columnTag = new ColumnTag(guid, TagType.COLUMN);
        columnTag.setName(columnName);
        columnTag.setDataType(columnType);
        columnTag.setIsPartition(isPartition);
        columnTag.setPosition(position);
        // Column vertices likewise start as not dropped.
        columnTag.setIsDropped(false);
        return columnTag;
    }

    /// 构造 Process 点
    public static ProcessTag buildProcessTag(String guid, String expression, String sql, String function) {
        ProcessTag processTag = new ProcessTag(guid, TagType.PROCESS);
        processTag.setExpression(expression);
        processTag.setSql(sql);
        // A single string is stored in the functions field; any splitting into separate functions
        // is up to the caller.
        processTag.setFunctions(function);
        return processTag;
    }

    // 构造 Operator 点
    public static OperatorTag buildOperatorTag(String guid, String type, String form, String content, Integer startPosition, Integer endPosition, Integer group) {
        // Start and end positions and the group are stored as boxed values without range checks,
        // so end may come before start if the caller passes it so.
        OperatorTag operatorTag = new OperatorTag(guid, TagType.OPERATOR);
        operatorTag.setType(type);
        operatorTag.setForm(form);
        operatorTag.setContent(content);
        operatorTag.setStartPosition(startPosition);
        operatorTag.setEndPosition(endPosition);
        operatorTag.setGroup(group);
        return operatorTag;
    }

    // 构造 VirtualColumn 点
    public static VirtualColumnTag buildVirtualColumnTag(String guid, String name, String tableName, Integer position, Integer group) {
        // tableName holds a name, not a guid, so it links the virtual column to a table only by
        // text.
        VirtualColumnTag virtualColumnTag = new VirtualColumnTag(guid, TagType.VIRTUAL_COLUMN);
        virtualColumnTag.setName(name);
        virtualColumnTag.setTableName(tableName);
        virtualColumnTag.setPosition(position);
        virtualColumnTag.setGroup(group);
        return virtualColumnTag;
    }

    ///////////////
    //// 构造边 ////
    ///////////////

    // 构造普通边
    public static BaseEdge buildEdge(String srcGuid, String dstGuid, EdgeType edgeType) {
        // Carries only the two endpoint guids and the edge type, with no SQL ids or scopes
        // attached.
        return new BaseEdge(srcGuid, dstGuid, edgeType);
    }

    // 构造 Column -> Column 边
    public static ColumnDirectColumnEdge buildColumnDirectColumnEdge(String srcGuid, String dstGuid, List<String> sqlIds) {
        // The SQL ids record which statements produced this column-to-column flow.
        return new ColumnDirectColumnEdge(srcGuid, dstGuid, sqlIds);
    }

    // 构造 Table -> Table 边
    public static TableDirectTableEdge buildTableDirectTableEdge(String srcGuid, String dstGuid, List<String> sqlIds) {
        // Same shape as the column edge, at table level.
        return new TableDirectTableEdge(srcGuid, dstGuid, sqlIds);
    }

    // 构造 ColumnAffectSql 边
    public static ColumnAffectSqlEdge buildColumnAffectSqlEdge(String srcGuid, String dstGuid, Set<String> scopes) {
        // Scopes are a set, so a repeated scope is stored once.
        return new ColumnAffectSqlEdge(srcGuid, dstGuid, scopes);
    }






}
