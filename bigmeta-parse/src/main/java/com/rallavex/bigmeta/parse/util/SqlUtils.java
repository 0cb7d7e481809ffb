package com.rallavex.bigmeta.parse.util;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class SqlUtils {

    /**
     * A name-based (MD5) UUID gives the same id for texts that differ only in case and whitespace.
     */
    public static String genSqlId(String sql) {
        return UUID.nameUUIDFromBytes(removeBlank(sql).getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static String removeBlank(String sql) {
        /**
         *  select  * from table
         *  select * from table
         *  select *
         *   from     table
         *  select * from table
         *  select * from table
         *  select * from table
         *  select * from table
         *  上面空格区分，缩进都不影响,生成MD5相同
         */
        sql = sql.toUpperCase(Locale.ROOT);
        // Newlines, tabs and spaces are all removed, so "select *\n from t" becomes
        // "SELECT*FROMT".
        sql = sql.replaceAll("\r|\n|\t", "");
        sql = sql.replaceAll(" ", "");
        return sql;
    }
}
