/*
 * Creates a throwaway PostgreSQL schema holding one list-partitioned table and one plain table,
 * points a HiveConnection at the local PostgreSQL port, and checks each SourceService browse call
 * against it. The finally block drops the schema with cascade, so it is removed even when an
 * assertion fails.
 */
package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.biz.model.datasource.HiveConnection;
import com.rallavex.bigmeta.biz.model.source.TableColumnInfo;

import java.util.List;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Browsing a Hive source over JDBC (answered here by the HiveServer2 stand-in from the local
 * PostgreSQL): databases and tables by keyword, a partitioned table's columns and partitions, and an
 * unpartitioned table's columns.
 */
@SpringBootTest
class SourceServiceTest {

    private static final String DB = "hive_" + Long.toString(System.currentTimeMillis(), 36);

    @Resource
    SourceService sourceService;
    @Resource
    JdbcTemplate jdbcTemplate;

    @Test
    void listsDatabasesTablesAndPartitions() {
        // "partition by list (ds)" makes ds the partition key, which the test expects both among
        // the columns and as the one time partition.
        jdbcTemplate.execute("create schema " + DB + "; create table " + DB + ".sales (id int, amount numeric(10,2), ds text)"
                + " partition by list (ds); create table " + DB + ".users (id int, name text)");
        try {
            HiveConnection hiveConnection = new HiveConnection();
            hiveConnection.setHost("127.0.0.1");
            hiveConnection.setPort(5432);
            hiveConnection.setUsername("postgres");
            hiveConnection.setPassword("postgres");

            assertEquals(List.of(DB), sourceService.queryDatabaseList(DB.substring(2), hiveConnection));
            // The database guid repeats the database name after the "database.hive." prefix. The
            // keyword "ale" matches sales but not users.
            assertEquals(List.of("sales"), sourceService.queryTableList("ale", "database.hive." + DB + "." + DB, hiveConnection));
            TableColumnInfo sales = sourceService.queryPartitions(DB, "sales", hiveConnection);
            assertEquals(List.of("id", "amount", "ds"), sales.getColumns());
            assertEquals(List.of("ds"), sales.getTimePartitions());
            // an unpartitioned table keeps all its columns
            TableColumnInfo users = sourceService.queryPartitions(DB, "users", hiveConnection);
            assertEquals(List.of("id", "name"), users.getColumns());
            assertEquals(List.of(), users.getTimePartitions());
        } finally {
            jdbcTemplate.execute("drop schema " + DB + " cascade");
        }
    }
}
