/*
 * Parses Spark SQL against three tables under database db and checks the scope tree the parser
 * builds. One test covers a CTE written before INSERT with a join and an aggregate. It checks
 * lineage, input table GUIDs and the captured WITH text. The other covers CREATE TABLE AS over
 * UNION ALL and checks lineage and the created table's schema.
 */
package com.rallavex.bigmeta.parse.build.antlr.sparksql;

import com.rallavex.bigmeta.parse.AstUtils;
import com.rallavex.bigmeta.parse.ast.schema.CreateSchema;
import com.rallavex.bigmeta.parse.ast.scope.output.CreateAsScope;
import com.rallavex.bigmeta.parse.ast.scope.output.InsertScope;
import com.rallavex.bigmeta.parse.build.antlr.AntlrParserTestBase;
import com.rallavex.bigmeta.parse.build.context.BaseParserContext;
import com.rallavex.bigmeta.parse.enums.SqlDialect;
import com.rallavex.bigmeta.parse.enums.SqlType;
import com.rallavex.bigmeta.parse.model.ParserOptions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

class SparkSQLStatementParserTest extends AntlrParserTestBase {

    /**
     * Passing db here lets the unqualified names orders, users and result resolve to db.orders,
     * db.users and db.result.
     */
    private static ParserOptions options() {
        return options(SqlDialect.SPARKSQL, "db", ImmutableMap.of(
                "db.orders", Lists.newArrayList("id", "user_id", "amount"),
                "db.users", Lists.newArrayList("id", "name"),
                "db.result", Lists.newArrayList("name", "total")));
    }

    @Test
    void insertSelectWithJoinAndCteGivesColumnLineage() throws Exception {
        // The backquoted alias `u` still resolves to the CTE u and then to db.users.name.
        String sql = "with u as (select id, name from db.users where id > 0)\n"
                + "insert into table result\n"
                + "select `u`.name, sum(o.amount) as total from orders o left join u on o.user_id = u.id group by u.name";
        BaseParserContext context = AstUtils.parseSql(sql, options());

        InsertScope insert = assertInstanceOf(InsertScope.class, context.getRootScope());
        assertEquals(ImmutableMap.of("name", ImmutableSet.of("db.users.name"), "total", ImmutableSet.of("db.orders.amount")),
                lineage(insert));
        // Unlike the Presto test, input tables are compared here as a set of GUID strings.
        assertEquals(ImmutableSet.of("db.orders", "db.users"), context.getExternalOutput().getInputTableGuidSet());
        // Only the WITH clause is kept, without the line break and the INSERT that follow it.
        assertEquals("with u as (select id, name from db.users where id > 0)", context.getWithCtePart());
    }

    @Test
    void createTableAsSelectOverUnionNamesTheNewColumns() throws Exception {
        // The second branch has no alias, so its id feeds column k by position.
        String sql = "CREATE TABLE tmp_ids AS SELECT id AS k FROM orders UNION ALL SELECT id FROM users";
        BaseParserContext context = AstUtils.parseSql(sql, options());

        CreateAsScope createAs = assertInstanceOf(CreateAsScope.class, context.getRootScope());
        assertEquals(ImmutableMap.of("k", ImmutableSet.of("db.orders.id", "db.users.id")), lineage(createAs));
        CreateSchema schema = assertInstanceOf(CreateSchema.class, context.getBaseSchema());
        assertEquals(SqlType.CREATE_TABLE_AS_SELECT, schema.getSqlType());
        // The new column takes the alias k from the first branch of the union.
        assertEquals("k", schema.getCreationColumns().get(0).getName());
    }
}
