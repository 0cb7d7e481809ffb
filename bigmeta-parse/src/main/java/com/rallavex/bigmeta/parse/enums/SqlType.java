package com.rallavex.bigmeta.parse.enums;

import java.util.EnumSet;
import java.util.Set;

/**
 * Sql type definition.
 */
public enum SqlType {
    /**
     * select sql type.
     */
    SELECT,
    /**
     * table scan.
     */
    TABLE_SCAN,
    /**
     * create table as select sql.
     */
    CREATE_TABLE_AS_SELECT,
    /**
     * create view as select sql.
     */
    CREATE_VIEW_AS_SELECT,
    /**
     * create materialized view as select.
     */
    CREATE_MATERIALIZED_VIEW_AS_SELECT,
    /**
     * alter view as select.
     */
    ALTER_VIEW_AS_SELECT,
    /**
     * insert into table.
     */
    INSERT_INTO,
    /**
     * multiple insert into statement.
     */
    MULTIPLE_INSERT_INTO,
    /**
     * create database.
     */
    CREATE_DATABASE,
    /**
     * create schema.
     */
    CREATE_SCHEMA,
    /**
     * create table without as select.
     */
    CREATE_TABLE,
    /**
     * create foreign table.
     */
    CREATE_FOREIGN_TABLE,
    /**
     * create table like
     */
    CREATE_TABLE_LIKE,
    /**
     * drop statement.
     */
    DROP,
    /**
     * use statement.
     */
    USE,
    /**
     * alter table type.
     */
    ALTER_TABLE,
    /**
     * alter table column type.
     */
    ALTER_COLUMN,
    /**
     * alter table partition type.
     */
    ALTER_PARTITION,
    /**
     * comment on statement.
     */
    COMMENT_ON,
    /**
     * ddl set statement
     */
    SET,
    /**
     * These types and UN_SUPPORTED_TYPE are in none of the sets below, like TABLE_SCAN, USE,
     * COMMENT_ON and SET.
     */
    ANALYZE,
    UPDATE_FROM,
    UPDATE,
    MERGE_INTO,
    DELETE,
    /**
     * Sets below must be updated by hand when a constant is added. DML_CREATE_SQL_TYPES is a
     * subset of DML_SQL_TYPES, and DELETE belongs to DDL_SQL_TYPES, not DML.
     */
    UN_SUPPORTED_TYPE;

    /**
     * ddl sql types.
     */
    public static final Set<SqlType> DDL_SQL_TYPES = EnumSet.of(CREATE_DATABASE, CREATE_TABLE, CREATE_FOREIGN_TABLE,
            CREATE_SCHEMA, DELETE, DROP, ALTER_TABLE, ALTER_COLUMN, ALTER_PARTITION, CREATE_TABLE_LIKE);

    /**
     * dml sql types.
     */
    public static final Set<SqlType> DML_SQL_TYPES = EnumSet.of(INSERT_INTO, MULTIPLE_INSERT_INTO, SELECT,
            CREATE_TABLE_AS_SELECT, CREATE_VIEW_AS_SELECT, CREATE_MATERIALIZED_VIEW_AS_SELECT, ALTER_VIEW_AS_SELECT,
            UPDATE, UPDATE_FROM, MERGE_INTO);

    /**
     * dml create sql types.
     */
    public static final Set<SqlType> DML_CREATE_SQL_TYPES = EnumSet.of(CREATE_TABLE_AS_SELECT, CREATE_VIEW_AS_SELECT,
            CREATE_MATERIALIZED_VIEW_AS_SELECT);
}
