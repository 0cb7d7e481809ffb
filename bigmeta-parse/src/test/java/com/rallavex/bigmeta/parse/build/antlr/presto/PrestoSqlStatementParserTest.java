/*
 * Parses one Presto INSERT whose SELECT uses a CTE and a left join in two ways, and checks both
 * results. The full parse is given the column lists of all three tables. It checks the lineage of
 * each target column, the input tables and the origins of the join keys. The snoop pass gets no
 * schemas and checks only the statement type and the output and input table names.
 */
package com.rallavex.bigmeta.parse.build.antlr.presto;

import com.rallavex.bigmeta.parse.AstUtils;
import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.ast.scope.output.InsertScope;
import com.rallavex.bigmeta.parse.ast.trace.OriginalColumn;
import com.rallavex.bigmeta.parse.build.antlr.AntlrParserTestBase;
import com.rallavex.bigmeta.parse.build.context.BaseParserContext;
import com.rallavex.bigmeta.parse.build.context.SnoopContext;
import com.rallavex.bigmeta.parse.enums.SqlDialect;
import com.rallavex.bigmeta.parse.enums.SqlType;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

class PrestoSqlStatementParserTest extends AntlrParserTestBase {

    /**
     * Shared by both tests. coalesce(p.total, 0) adds no source for its literal, so total traces
     * through paid.total and sum(amount) to ods.orders.amount alone.
     */
    private static final String SQL = "INSERT INTO dw.user_amt\n"
            + "WITH paid AS (SELECT user_id, sum(amount) AS total FROM ods.orders WHERE status = 'paid' GROUP BY user_id)\n"
            + "SELECT u.id, upper(u.Name) AS name, coalesce(p.total, 0) AS total\n"
            + "FROM ods.users u LEFT JOIN paid p ON u.id = p.user_id;";

    @Test
    void insertSelectWithJoinAndCteGivesColumnLineage() throws Exception {
        // Every table in the SQL is qualified, so null is passed where the Spark test passes its
        // default database.
        BaseParserContext context = AstUtils.parseSql(SQL, options(SqlDialect.PRESTO, null, ImmutableMap.of(
                "ods.users", Lists.newArrayList("id", "name", "age"),
                "ods.orders", Lists.newArrayList("user_id", "amount", "status"),
                "dw.user_amt", Lists.newArrayList("id", "name", "total"))));

        InsertScope insert = assertInstanceOf(InsertScope.class, context.getRootScope());
        // Columns used only in WHERE, GROUP BY or ON (status, user_id) do not appear as sources of
        // any target column.
        assertEquals(ImmutableMap.of(
                "id", ImmutableSet.of("ods.users.id"),
                "name", ImmutableSet.of("ods.users.name"),
                "total", ImmutableSet.of("ods.orders.amount")), lineage(insert));
        // Neither the CTE paid nor the target dw.user_amt counts as an input table.
        assertEquals(ImmutableSet.of(MultiplePartName.splitFrom("ods.users"), MultiplePartName.splitFrom("ods.orders")),
                context.getExternalOutput().getInputTableNames());
        // For the first join condition, u.id = p.user_id, p.user_id resolves through the CTE's
        // select list to ods.orders.user_id.
        assertEquals(ImmutableSet.of("ods.users.id", "ods.orders.user_id"), context.getExternalOutput().getJoinOnList().get(0)
                .getExpressionOrigin().getMergedOriginalList().stream().map(OriginalColumn::getColumnFullGuid).collect(Collectors.toSet()));
    }

    @Test
    void snoopNamesTypeAndTablesWithoutCte() {
        SnoopContext snoop = AstUtils.snoopSql(SQL, SqlDialect.PRESTO, false);

        assertEquals(SqlType.INSERT_INTO, snoop.getSqlType());
        assertEquals(Lists.newArrayList(MultiplePartName.splitFrom("dw.user_amt")), snoop.getOutputNames());
        // A list comparison also checks order, and ods.orders comes first, as it does in the text.
        assertEquals(Lists.newArrayList(MultiplePartName.splitFrom("ods.orders"), MultiplePartName.splitFrom("ods.users")),
                snoop.getInputNames());
    }
}
