/*
 * Runs one PostgreSQL INSERT ... SELECT with a CTE through both the ANTLR parser and the snoop
 * pass. It checks the lineage, the input and output table names, and the captured CTE text.
 */
package com.rallavex.bigmeta.parse.build.antlr.postgresql;

import com.rallavex.bigmeta.parse.AstUtils;
import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.ast.scope.output.InsertScope;
import com.rallavex.bigmeta.parse.build.antlr.AntlrParserTestBase;
import com.rallavex.bigmeta.parse.build.context.BaseParserContext;
import com.rallavex.bigmeta.parse.build.context.SnoopContext;
import com.rallavex.bigmeta.parse.enums.SqlDialect;
import com.rallavex.bigmeta.parse.enums.SqlType;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

class PostgreSQLStatementParserTest extends AntlrParserTestBase {

    /**
     * Every table is schema-qualified, so the tests pass no context database. The quoted "name",
     * the || concatenation and the :: cast check that lineage passes through functions and
     * operators.
     */
    private static final String SQL = "WITH paid AS (SELECT user_id, sum(amount) AS total FROM ods.orders\n"
            + "    WHERE status = 'paid' GROUP BY user_id)\n"
            + "INSERT INTO dw.user_amt (id, name, total)\n"
            + "SELECT u.id, upper(u.\"name\") || '!', coalesce(p.total, 0)::numeric(18, 2)\n"
            + "FROM ods.users AS u LEFT JOIN paid p ON u.id = p.user_id";

    @Test
    void insertSelectWithJoinAndCteGivesColumnLineage() throws Exception {
        BaseParserContext context = AstUtils.parseSql(SQL, options(SqlDialect.POSTGRESQL, null, ImmutableMap.of(
                "ods.users", Lists.newArrayList("id", "name", "age"),
                "ods.orders", Lists.newArrayList("user_id", "amount", "status"))));

        InsertScope insert = assertInstanceOf(InsertScope.class, context.getRootScope());
        // The explicit column list (id, name, total) maps the select items by position. total
        // reaches ods.orders.amount through coalesce, the cast and the CTE sum, while status, read
        // only in WHERE, gives no lineage.
        assertEquals(ImmutableMap.of(
                "id", ImmutableSet.of("ods.users.id"),
                "name", ImmutableSet.of("ods.users.name"),
                "total", ImmutableSet.of("ods.orders.amount")), lineage(insert));
        assertEquals(MultiplePartName.splitFrom("dw.user_amt"), context.getExternalOutput().getOutputTableName());
        assertEquals(ImmutableSet.of(MultiplePartName.splitFrom("ods.users"), MultiplePartName.splitFrom("ods.orders")),
                context.getExternalOutput().getInputTableNames());
        // Only the text from the first parenthesis on is compared, so whatever precedes it in the
        // CTE part goes unchecked; the line break and indent are kept as written.
        assertEquals("(SELECT user_id, sum(amount) AS total FROM ods.orders\n    WHERE status = 'paid' GROUP BY user_id)",
                context.getWithCtePart().substring(context.getWithCtePart().indexOf('(')));
    }

    @Test
    void snoopNamesTypeAndTablesWithoutCte() {
        SnoopContext snoop = AstUtils.snoopSql(SQL, SqlDialect.POSTGRESQL, false);

        assertEquals(SqlType.INSERT_INTO, snoop.getSqlType());
        assertEquals(Lists.newArrayList(MultiplePartName.splitFrom("dw.user_amt")), snoop.getOutputNames());
        // Inputs come in source order, ods.orders from the CTE body before ods.users, and the CTE
        // name paid is not listed.
        assertEquals(Lists.newArrayList(MultiplePartName.splitFrom("ods.orders"), MultiplePartName.splitFrom("ods.users")),
                snoop.getInputNames());
    }
}
