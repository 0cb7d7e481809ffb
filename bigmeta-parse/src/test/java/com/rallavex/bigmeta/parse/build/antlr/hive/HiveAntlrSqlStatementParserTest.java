/*
 * Runs Hive statements through the ANTLR parser and checks the scope tree, the column lineage, and
 * the input and output tables it reports. Column lists come from the pre-fetched metadata in the
 * options, and unqualified table names resolve in database db.
 */
package com.rallavex.bigmeta.parse.build.antlr.hive;

import com.rallavex.bigmeta.parse.AstUtils;
import com.rallavex.bigmeta.parse.ast.scope.output.InsertScope;
import com.rallavex.bigmeta.parse.ast.scope.output.MultipleInsertScope;
import com.rallavex.bigmeta.parse.build.antlr.AntlrParserTestBase;
import com.rallavex.bigmeta.parse.build.context.BaseParserContext;
import com.rallavex.bigmeta.parse.build.context.SnoopContext;
import com.rallavex.bigmeta.parse.enums.SqlDialect;
import com.rallavex.bigmeta.parse.enums.SqlType;
import com.rallavex.bigmeta.parse.model.ParserOptions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HiveAntlrSqlStatementParserTest extends AntlrParserTestBase {

    private static ParserOptions options() {
        // Target columns are matched to select items by position, so these column orders fix the
        // expected lineage; e.g. result is name, total, dt.
        return options(SqlDialect.HIVE, "db", ImmutableMap.of(
                "db.orders", Lists.newArrayList("id", "user_id", "amount"),
                "db.users", Lists.newArrayList("id", "name"),
                "db.result", Lists.newArrayList("name", "total", "dt"),
                "db.big_orders", Lists.newArrayList("id")));
    }

    @Test
    void insertSelectWithJoinAndCteGivesColumnLineage() throws Exception {
        // Covers a CTE, a static partition, a trailing line comment, and the upper-case alias U
        // resolving to u because names are lower-cased by default.
        String sql = "WITH u AS (SELECT id, name FROM db.users WHERE id > 0)\n"
                + "INSERT OVERWRITE TABLE result PARTITION (dt = '2024-01-01')\n"
                + "SELECT U.name, sum(o.amount) AS total -- per user\n"
                + "FROM orders o JOIN u ON o.user_id = u.id GROUP BY u.name";
        BaseParserContext context = AstUtils.parseSql(sql, options());

        InsertScope insert = assertInstanceOf(InsertScope.class, context.getRootScope());
        assertTrue(insert.isOverwrite());
        assertEquals(ImmutableMap.of("dt", "2024-01-01"), insert.getPartitionMap());
        // Only the two selected columns get lineage, since the static value fills dt. name reaches
        // db.users.name through the CTE u, which is not itself an input table.
        assertEquals(ImmutableMap.of("name", ImmutableSet.of("db.users.name"), "total", ImmutableSet.of("db.orders.amount")),
                lineage(insert));
        assertEquals(ImmutableSet.of("db.orders", "db.users"), context.getExternalOutput().getInputTableGuidSet());
        assertEquals("db.result", context.getExternalOutput().getOutputTableGuid());
    }

    /**
     * A CTE named like the table it reads, used twice, reads the table and not itself.
     */
    @Test
    void cteNamedLikeItsTableCanBeReadTwice() throws Exception {
        // Inside its own body, orders means db.orders; the two later reads mean the CTE. Both
        // resolve to db.orders, so it is the only input.
        String sql = "WITH orders AS (SELECT id, user_id, amount FROM orders WHERE amount > 0)\n"
                + "INSERT INTO TABLE big_orders SELECT a.id FROM orders a JOIN orders b ON a.user_id = b.id";
        BaseParserContext context = AstUtils.parseSql(sql, options());

        InsertScope insert = assertInstanceOf(InsertScope.class, context.getRootScope());
        assertEquals(ImmutableMap.of("id", ImmutableSet.of("db.orders.id")), lineage(insert));
        assertEquals(ImmutableSet.of("db.orders"), context.getExternalOutput().getInputTableGuidSet());
    }

    @Test
    void fromSourceMultiInsertGivesOneInsertPerBody() throws Exception {
        // Hive's FROM-first form: one source feeds two INSERT bodies. The second names a dynamic
        // partition dt, so its third item, o.id, fills dt.
        String sql = "FROM orders o\n"
                + "INSERT INTO TABLE big_orders SELECT o.id WHERE o.amount > 100\n"
                + "INSERT OVERWRITE TABLE result PARTITION (dt) SELECT o.user_id, o.amount, o.id";
        BaseParserContext context = AstUtils.parseSql(sql, options());

        MultipleInsertScope root = assertInstanceOf(MultipleInsertScope.class, context.getRootScope());
        assertEquals(2, root.getChildren().size());
        // Children follow the order of the INSERT bodies in the text.
        assertEquals(ImmutableMap.of("id", ImmutableSet.of("db.orders.id")), lineage(root.getChildren().get(0)));
        assertEquals(ImmutableMap.of("name", ImmutableSet.of("db.orders.user_id"), "total", ImmutableSet.of("db.orders.amount"),
                "dt", ImmutableSet.of("db.orders.id")), lineage(root.getChildren().get(1)));

        // Snooping the same text classifies it as a multiple insert with one output name per body.
        SnoopContext snoop = AstUtils.snoopSql(sql, SqlDialect.HIVE, false);
        assertEquals(SqlType.MULTIPLE_INSERT_INTO, snoop.getSqlType());
        assertEquals(2, snoop.getOutputNames().size());
    }
}
