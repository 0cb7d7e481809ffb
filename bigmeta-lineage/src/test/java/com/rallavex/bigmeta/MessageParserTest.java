/*
 * Runs MessageParser.parse end to end on one task message that creates three tables and then fills
 * one of them with an INSERT ... SELECT joining the other two. It checks the success and failure
 * counts and the lineage entities found in the JSON reply. The three tests change the same message
 * through plain string replacement, so MESSAGE's exact text is what they rely on. assertLineage
 * holds the shared expectations, and entities flattens the reply into strings those expectations
 * can match.
 */
package com.rallavex.bigmeta;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MessageParserTest {

    private static final String MESSAGE = "{\"traceId\":\"t-1\",\"content\":{\"contentType\":\"TASK\",\"contextDb\":\"dw\","
            + "\"updateSchema\":true,\"task\":{\"taskId\":\"42\",\"taskName\":\"daily_orders\",\"platform\":\"airflow\"},"
            + "\"sqlNodes\":["
            + "{\"sql\":\"create table dw.orders (id bigint, user_id bigint, amount double)\"},"
            + "{\"sql\":\"create table dw.users (id bigint, city string)\"},"
            + "{\"sql\":\"create table dw.city_sales (city string, total double)\"},"
            + "{\"sql\":\"insert overwrite table dw.city_sales select u.city, sum(o.amount) as total from dw.orders o "
            + "join dw.users u on o.user_id = u.id where o.amount > 0 group by u.city\"}]}}";

    @Test
    void hiveInsertSelectGivesTableAndColumnLineage() {
        // "hive_ds" and "HIVE" are passed alongside the message, and "hive_ds" shows up inside
        // every expected table guid.
        JSONObject result = JSONObject.parseObject(MessageParser.parse(MESSAGE, "hive_ds", "HIVE"));
        // Four SQL nodes, so four successes: the three CREATEs and the INSERT.
        assertEquals(4, result.getIntValue("success"), result.toJSONString());
        assertEquals(0, result.getIntValue("failure"));
        assertLineage(entities(result));
    }

    /**
     * Without updateSchema the schema results are dropped: the INSERT keeps its lineage, and writes
     * no Table (nor the positions of its columns) of the target it does not create.
     */
    @Test
    void insertLineageStaysWithoutUpdateSchema() {
        JSONObject result = JSONObject.parseObject(MessageParser.parse(MESSAGE.replace("\"updateSchema\":true", "\"updateSchema\":false"),
                "hive_ds", "HIVE"));
        Set<String> entities = entities(result);
        assertLineage(entities);
        assertTrue(entities.stream().noneMatch(e -> e.startsWith("Table:") || e.startsWith("Column:")), entities.toString());
    }

    /**
     * The names carry their database, so a message without contextDb gives the same lineage, and a
     * statement of a dialect no parser knows fails alone.
     */
    @Test
    void qualifiedNamesNeedNoContextDbAndAnUnknownDialectFailsAlone() {
        // The "]}}" literal appears only at the very end of MESSAGE, so the fifth node with
        // dialect "nosuch" is appended after the INSERT.
        String message = MESSAGE.replace("\"contextDb\":\"dw\",", "")
                .replace("]}}", ",{\"sql\":\"select 1\",\"sqlDialect\":\"nosuch\"}]}}");
        JSONObject result = JSONObject.parseObject(MessageParser.parse(message, "hive_ds", "HIVE"));
        // The four known statements still succeed, and only the added node counts as a failure.
        assertEquals(4, result.getIntValue("success"), result.toJSONString());
        assertEquals(1, result.getIntValue("failure"));
        assertLineage(entities(result));
    }

    private static void assertLineage(Set<String> edges) {
        String orders = "database.hive_ds.dw.dw.orders";
        String users = "database.hive_ds.dw.dw.users";
        String citySales = "database.hive_ds.dw.dw.city_sales";
        // The source tables come from the FROM and JOIN clauses of the INSERT, and the target is
        // the table it overwrites.
        assertTrue(edges.contains("TableDirectTable:" + orders + "->" + citySales), edges.toString());
        assertTrue(edges.contains("TableDirectTable:" + users + "->" + citySales));
        // sum(o.amount) is aliased total, so amount flows into the total column.
        assertTrue(edges.contains("ColumnDirectColumn:" + orders + ".amount->" + citySales + ".total"));
        assertTrue(edges.contains("ColumnDirectColumn:" + users + ".city->" + citySales + ".city"));
        // user_id is used only in the join condition, so it shows up as affecting the SQL rather
        // than as a direct column edge; the SQL guid is not fixed, so only the prefix is matched.
        assertTrue(edges.stream().anyMatch(e -> e.startsWith("ColumnAffectSql:" + orders + ".user_id->")));
        // The task guid is built from the message's platform "airflow" and taskId "42".
        assertTrue(edges.stream().anyMatch(e -> e.startsWith("TaskHaveSql:task.airflow.42->")));
    }

    /**
     * Every entity of the results: an edge as "type:src->dst", a tag as "type:guid".
     */
    private static Set<String> entities(JSONObject result) {
        Set<String> entities = new HashSet<>();
        JSONArray results = result.getJSONArray("results");
        for (int i = 0; i < results.size(); i++) {
            JSONArray content = results.getJSONObject(i).getJSONArray("content");
            // A result can have no content array, and such results contribute nothing.
            for (int j = 0; content != null && j < content.size(); j++) {
                JSONObject entity = content.getJSONObject(j);
                JSONObject data = entity.getJSONObject("data");
                // An entity with srcGuid is an edge and is recorded as "src->dst"; any other
                // entity is recorded by its own guid.
                entities.add(entity.getString("typeCode") + ":" + (data.containsKey("srcGuid")
                        ? data.getString("srcGuid") + "->" + data.getString("dstGuid") : data.getString("guid")));
            }
        }
        return entities;
    }
}
