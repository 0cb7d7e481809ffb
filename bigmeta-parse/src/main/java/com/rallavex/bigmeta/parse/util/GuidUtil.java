/*
 * Builds dotted table identifiers, prefixed with "database" and the datasource, from a name of one
 * to three parts plus defaults taken from ParserOptions. getTableFullGuid resolves the database,
 * schema and table and hands them to concat, which backtick-quotes a final part that itself
 * contains a dot. concatGuid and concatPg apply the same last-part quoting rule, one taking a list
 * and the other using double quotes.
 */
package com.rallavex.bigmeta.parse.util;

import com.rallavex.bigmeta.parse.enums.SqlDialect;
import com.rallavex.bigmeta.parse.exception.ParseException;
import com.rallavex.bigmeta.parse.model.ParserOptions;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GuidUtil {

    public static String getTableFullGuid(String tableNames, ParserOptions parserOptions) {
        return getTableFullGuid(Lists.newArrayList(tableNames.split("\\.")), parserOptions);
    }

    public static String getTableFullGuid(List<String> tableNames, ParserOptions parserOptions) {
        // More than three parts is rejected; an empty list reaches get(-1) below and throws
        // IndexOutOfBoundsException.
        if (tableNames.size() > 3) {
            throw new UnsupportedOperationException("table names size > 3 : " + StringUtils.joinWith(".", tableNames));
        }

        boolean isSameDbAndSchema = SqlDialect.isSameDbAndSchema(parserOptions.getSqlDialect());
        String datasourceName = parserOptions.getDatasourceName();
        // The use-prefixed options take priority over the context and default values whenever they
        // are not blank.
        String databaseName = StringUtils.isNotBlank(parserOptions.getUseDatabase()) ? parserOptions.getUseDatabase() : parserOptions.getContextDb();
        String databaseSchemaName = StringUtils.isNotBlank(parserOptions.getUseDatabaseSchema()) ? parserOptions.getUseDatabaseSchema() : parserOptions.getDatabaseSchema();
        // Skipped when the name itself supplies the database.
        boolean nameHasDb = tableNames.size() == 3 || (isSameDbAndSchema && tableNames.size() == 2);
        if (StringUtils.isEmpty(databaseName) && !nameHasDb && parserOptions.getGuidForceValidation()) {
            throw new ParseException("Missing databaseName");
        }

        // Without a separate schema, the database name also serves as the schema.
        if (isSameDbAndSchema || StringUtils.isEmpty(databaseSchemaName)) {
            databaseSchemaName = databaseName;
        }
        String tableName = tableNames.get(tableNames.size() - 1);
        // Trace with datasource ds, database d and no schema option: "t" gives database.ds.d.d.t;
        // "s.t" gives database.ds.d.s.t, or database.ds.s.s.t when the dialect treats database and
        // schema as one; "x.s.t" gives database.ds.x.s.t.
        if (tableNames.size() == 2 ) {
            tableName = tableNames.get(1);
            if (isSameDbAndSchema) {
                // 一份database！
                databaseName = tableNames.get(0);
            }
            databaseSchemaName = tableNames.get(0);
        } else if (tableNames.size() == 3) {
            databaseName = tableNames.get(0);
            databaseSchemaName = tableNames.get(1);
            tableName = tableNames.get(2);
        }

        return concat("database", datasourceName, databaseName, databaseSchemaName, tableName);
    }

    public static String concatGuid(List<String> guidParts) {
        List<String> res = new ArrayList<>(guidParts.size());
        for (int i = 0; i < guidParts.size(); i++) {
            String now = guidParts.get(i);
            // Only the last part is quoted, and only when it contains a dot and does not already
            // start with a backtick; for example, [a, b.c] becomes a.`b.c`.
            if (!now.startsWith("`") && now.contains(".") && i == guidParts.size() - 1) {
                res.add("`" + now+ "`");
            } else {
                res.add(now);
            }
        }
        return StringUtils.join(res, ".");
    }

    public static String concat(String...part) {
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < part.length; i++) {
            String now = part[i];
            // StringUtils keeps this check null-safe; StringBuilder then appends a null part as
            // the text null.
            if (!StringUtils.startsWith(now, "`") && StringUtils.contains(now, ".") && i == part.length - 1) {
                res.append("`").append(now).append("`");
            } else {
                res.append(now);
            }
            if(i!=part.length - 1){
                res.append(".");
            }
        }
        return res.toString();
    }

    public static String concatPg(String...part) {
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < part.length; i++) {
            String now = part[i];
            // Same rule as concat but with double quotes; here a null part throws
            // NullPointerException.
            if (!now.startsWith("\"") && now.contains(".") && i == part.length - 1) {
                res.append("\"").append(now).append("\"");
            } else {
                res.append(now);
            }
            if(i!=part.length - 1){
                res.append(".");
            }
        }
        return res.toString();
    }
}
