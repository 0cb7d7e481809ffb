/*
 * Turns a one-, two- or three-part table name plus parser options into the names and guids of the
 * table's database, schema and table. The current method resolves the database from the
 * use-database option, else the context database. It takes the schema from the options or the
 * database, then lets the parts of the name override both. The deprecated overload reaches the
 * same kind of result through several helpers that each accept only dialects where database and
 * schema coincide, throwing UnsupportedOperationException otherwise. Every guid after the
 * datasource guid begins with "database" and the datasource name.
 */
package com.rallavex.bigmeta.convert.util;

import com.rallavex.bigmeta.convert.entity.TableAllGuid;
import com.rallavex.bigmeta.parse.enums.SqlDialect;
import com.rallavex.bigmeta.parse.exception.ParseException;
import com.rallavex.bigmeta.parse.model.ParserOptions;
import com.rallavex.bigmeta.parse.util.GuidUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 构造统一Guid
 *
 */
public class UnifyGuidConvertor {

    private static final String DEFAULT_DATABASE = "database";

    // 根据解析参数，集中生成所有的guid
    public static TableAllGuid getTableAllGuid(List<String> tableNames, ParserOptions parserOptions) {
        // More than three parts are rejected; an empty list passes this check but fails at the
        // tableNames.get(-1) call further down with IndexOutOfBoundsException.
        if (tableNames.size() > 3) {
            throw new UnsupportedOperationException("table names size > 3 : " + StringUtils.joinWith(".", tableNames));
        }

        Boolean onlyTwoLevel = SqlDialect.isSameDbAndSchema(parserOptions.getSqlDialect());
        String datasourceName = parserOptions.getDatasourceName();
        // A non-blank use-database option wins over the context database; the schema name below
        // follows the same precedence.
        String databaseName = StringUtils.isNotBlank(parserOptions.getUseDatabase()) ?
                parserOptions.getUseDatabase() : parserOptions.getContextDb();
        String databaseSchemaName = StringUtils.isNotBlank(parserOptions.getUseDatabaseSchema()) ?
                parserOptions.getUseDatabaseSchema() : parserOptions.getDatabaseSchema();

        // This check runs before the name parts are applied, so it is skipped when the name itself
        // supplies the database.
        boolean nameHasDb = tableNames.size() == 3 || (onlyTwoLevel && tableNames.size() == 2);
        if (StringUtils.isEmpty(databaseName) && !nameHasDb && parserOptions.getGuidForceValidation()) {
            throw new ParseException("Missing databaseName");
        }

        // 两层结构或SCHEMA不存在时，schema名取数据库名
        if (onlyTwoLevel || StringUtils.isEmpty(databaseSchemaName)) {
            // In two-level dialects the schema always equals the database at this point, unless a
            // two-part name replaces it just below.
            databaseSchemaName = databaseName;
        }

        String tableName = tableNames.get(tableNames.size() - 1);
        // Trace for a two-level dialect with names ["db1","t1"] and datasource "ds": database and
        // schema both become db1, and the table guid joins "database", "ds", "db1", "db1" and
        // "t1". In other dialects the first part becomes only the schema, so ["s1","t1"] with
        // use-database "d0" gives database d0 and schema s1.
        if (tableNames.size() == 2) {
            tableName = tableNames.get(1);
            // 如果只有两层需要赋值
            if (onlyTwoLevel) {
                databaseName = tableNames.get(0);
            }
            databaseSchemaName = tableNames.get(0);
        } else if (tableNames.size() == 3) {
            databaseName = tableNames.get(0);
            databaseSchemaName = tableNames.get(1);
            tableName = tableNames.get(2);
        }

        // originGuid joins only the schema and the table; the other three guids nest, each
        // extending the previous one's parts by one level.
        return TableAllGuid.builder()
                .originGuid(GuidUtil.concat(databaseSchemaName, tableName))
                .dbGuid(GuidUtil.concat(DEFAULT_DATABASE, datasourceName, databaseName))
                .dbSchemaGuid(GuidUtil.concat(DEFAULT_DATABASE, datasourceName, databaseName, databaseSchemaName))
                .tableGuid(GuidUtil.concat(DEFAULT_DATABASE, datasourceName, databaseName, databaseSchemaName, tableName))
                .dbName(databaseName)
                .dbSchemaName(databaseSchemaName)
                .tableName(tableName)
                .build();
    }

    public static String genDatasourceGuid(String datasourceName) {
        // This gives the first two parts that every guid built in this class begins with.
        return GuidUtil.concat(DEFAULT_DATABASE, datasourceName);
    }

    @Deprecated
    public static TableAllGuid getTableAllGuid(List<String> tableNames, String datasourceName, ParserOptions parserOptions, Boolean onlyTableGuid) {
        List<String> tableNameList = new ArrayList<>(tableNames);
        String tableGuid = genTableGuid(tableNameList, datasourceName, parserOptions);
        if (onlyTableGuid) {
            return TableAllGuid.builder().tableGuid(tableGuid).build();
        }

        // The leading parts before the table name are the qualifiers; the helpers accept only zero
        // or one of them.
        List<String> dbNames = tableNameList.subList(0, tableNameList.size() - 1);
        String dbGuid = genDatabaseGuid(dbNames, datasourceName, parserOptions);
        String dbSchemaGuid = genDatabaseSchemaGuid(dbNames, datasourceName, parserOptions);
        String dbName = getDatabaseName(dbNames, parserOptions);
        String dbSchemaName = getDatabaseSchemaName(dbNames, parserOptions);
        String tableName = tableNameList.get(tableNameList.size() - 1);
        // Here originGuid is built from all name parts, unlike the new method, which uses schema
        // and table only.
        String originGuid = GuidUtil.concatGuid(tableNameList);

        return TableAllGuid.builder()
                .originGuid(originGuid)
                .dbGuid(dbGuid)
                .tableGuid(tableGuid)
                .dbSchemaGuid(dbSchemaGuid)
                .dbName(dbName)
                .dbSchemaName(dbSchemaName)
                .tableName(tableName)
                .build();
    }

    // 只生成用于区分表的唯一的guid
    @Deprecated
    private static String genTableGuid(List<String> names, String datasourceName, ParserOptions parserOptions) {
        // With two parts the database name is repeated as the schema; with one part the
        // use-database or context database fills both levels.
        String useDb = parserOptions.getUseDatabase();
        String contextDb = parserOptions.getContextDb();
        String realDb = null;

        if (SqlDialect.isSameDbAndSchema(parserOptions.getSqlDialect())) {
            String databaseName = names.get(0);
            if (names.size() == 2) {
                return GuidUtil.concat(DEFAULT_DATABASE, datasourceName, databaseName, databaseName, names.get(1));
            } else if (names.size() == 1) {
                realDb = StringUtils.isNotBlank(useDb) ? useDb : contextDb;
                // Only null counts as missing here, so an empty context database still goes into
                // the guid. Without forced validation the fallback guid is made from the bare name
                // parts and has no datasource prefix.
                if (realDb == null) {
                    if (parserOptions.getGuidForceValidation()) {
                        throw new ParseException("lack db");
                    }
                    return GuidUtil.concatGuid(names);
                }
                return GuidUtil.concat(DEFAULT_DATABASE, datasourceName, realDb, realDb, names.get(0));
            }
        }
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public static String genDatabaseGuid(List<String> names, String datasourceName, ParserOptions parserOptions) {
        // With no qualifier the database comes from the options without any null check, so a
        // missing database is passed straight to GuidUtil.concat.
        if (SqlDialect.isSameDbAndSchema(parserOptions.getSqlDialect())) {
            if (names.size() == 1) {
                return GuidUtil.concat(DEFAULT_DATABASE, datasourceName, names.get(0));
            } else if (names.size() == 0) {
                String db = StringUtils.isNotBlank(parserOptions.getUseDatabase()) ?
                        parserOptions.getUseDatabase() : parserOptions.getContextDb();
                return GuidUtil.concat(DEFAULT_DATABASE, datasourceName, db);
            }
        }
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public static String genDatabaseSchemaGuid(List<String> names, String datasourceName, ParserOptions parserOptions) {
        if (SqlDialect.isSameDbAndSchema(parserOptions.getSqlDialect())) {
            if (names.size() == 1) {
                // The schema level repeats the database name, matching the two-level layout used
                // in genTableGuid.
                return GuidUtil.concat(DEFAULT_DATABASE, datasourceName, names.get(0), names.get(0));
            } else if (names.size() == 0) {
                String db = StringUtils.isNotBlank(parserOptions.getUseDatabase()) ?
                        parserOptions.getUseDatabase() : parserOptions.getContextDb();
                return GuidUtil.concat(DEFAULT_DATABASE, datasourceName, db, db);
            }
        }
        throw new UnsupportedOperationException();
    }

    @Deprecated
    private static String getDatabaseName(List<String> dbNames, ParserOptions parserOptions) {
        // The selection rules mirror genDatabaseGuid, so the name returned agrees with the guid
        // built from the same parts.
        if (SqlDialect.isSameDbAndSchema(parserOptions.getSqlDialect())) {
            if (dbNames.size() == 1) {
                return dbNames.get(0);
            } else if (dbNames.size() == 0) {
                return StringUtils.isNotBlank(parserOptions.getUseDatabase()) ?
                        parserOptions.getUseDatabase() : parserOptions.getContextDb();
            }
        }
        throw new UnsupportedOperationException();
    }

    @Deprecated
    private static String getDatabaseSchemaName(List<String> dbNames, ParserOptions parserOptions) {
        // For these dialects the schema name is the same value getDatabaseName returns.
        if (SqlDialect.isSameDbAndSchema(parserOptions.getSqlDialect())) {
            if (dbNames.size() == 1) {
                return dbNames.get(0);
            } else if (dbNames.size() == 0) {
                return StringUtils.isNotBlank(parserOptions.getUseDatabase()) ?
                        parserOptions.getUseDatabase() : parserOptions.getContextDb();
            }
        }
        throw new UnsupportedOperationException();
    }



}
