/*
 * Checks statement splitting and comment stripping in SplitSqlUtil across all SqlDialect values,
 * plus dollar quoting for PostgreSQL. It also checks SqlParseResultUtil.formatSql with
 * line-comment removal switched on through a system property.
 */
package com.rallavex.bigmeta.common.spliter;

import com.rallavex.bigmeta.SqlParseResultUtil;
import com.rallavex.bigmeta.parse.enums.SqlDialect;
import com.google.common.collect.ImmutableList;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SplitSqlUtilTest {

    @Test
    void splitsOnSemicolonsOutsideStringsAndComments() {
        // Semicolons inside a line comment, both quote styles and a block comment must not split.
        // The empty statement between ";\n;" is dropped, and the leading comment stays attached to
        // the INSERT.
        String script = "use db;\n-- load; the day\nINSERT INTO t SELECT 'a;b', \"c;d\" FROM s /* x; y */;\n;select 1";
        for (SqlDialect dialect : SqlDialect.values()) {
            assertEquals(ImmutableList.of("use db",
                            "-- load; the day\nINSERT INTO t SELECT 'a;b', \"c;d\" FROM s /* x; y */",
                            "select 1"),
                    SplitSqlUtil.splitStatement(script, dialect), dialect.name());
        }
    }

    @Test
    void postgresDollarQuotedBodyStaysOneStatement() {
        String script = "CREATE FUNCTION f() RETURNS int AS $fn$ BEGIN RETURN 1; END; $fn$ LANGUAGE plpgsql; SELECT f()";
        assertEquals(ImmutableList.of("CREATE FUNCTION f() RETURNS int AS $fn$ BEGIN RETURN 1; END; $fn$ LANGUAGE plpgsql",
                "SELECT f()"), SplitSqlUtil.splitStatement(script, SqlDialect.POSTGRESQL));
    }

    @Test
    void trimCommentDropsCommentsButKeepsStrings() {
        for (SqlDialect dialect : SqlDialect.values()) {
            // Comments are removed but the spaces around them stay, and the newline that ends the
            // line comment is kept.
            assertEquals("select '--x' , \n 1", SplitSqlUtil.trimComment("select '--x' /* c */, -- d\n 1", dialect), dialect.name());
        }
    }

    @Test
    void createViewLineCommentsAreRemovedToTheLineEnd() {
        // The property is cleared in finally so other tests run without comment removal.
        System.setProperty("removeComment", "true");
        try {
            assertEquals("create view v as select a  from t  ",
                    SqlParseResultUtil.formatSql("create view v as select a -- the a column\n from t -- last"));
        } finally {
            System.clearProperty("removeComment");
        }
    }
}
