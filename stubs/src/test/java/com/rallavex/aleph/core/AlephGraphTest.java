package com.rallavex.aleph.core;

import static com.rallavex.aleph.core.binding.AlephWrappers.traversal;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallavex.aleph.core.annotation.Property;
import com.rallavex.aleph.core.binding.AlephWrappers;
import com.rallavex.aleph.core.binding.Configuration;
import com.rallavex.aleph.core.condition.common.P;
import com.rallavex.aleph.core.condition.common.T;
import com.rallavex.aleph.core.exception.AlephExecutionException;
import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.aleph.core.mapper.VMapper;
import com.rallavex.aleph.core.nebula.mapper.NModel;
import com.rallavex.aleph.core.nebula.session.AlephNebulaSessionFactory;
import com.rallavex.aleph.core.session.AlephSessionTemplate;
import com.vesoft.nebula.client.graph.NebulaPoolConfig;
import com.vesoft.nebula.client.graph.data.HostAddress;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The graph stand-in runs the traversal shapes the project renders on a small lineage graph:
 * task -task_have_sql-> sql -sql_output_table-> t2, t1 -table_direct_table-> t2 -> t3,
 * caliber -column_input_caliber- c1, t1 -table_have_column-> c1.
 */
class AlephGraphTest {

    private Configuration configuration;
    private AlephSessionTemplate template;

    /** A vertex model as the project's mappers use them. */
    public static class TableVertexDO extends Model.V<String> {
        void setGuid(String guid) {
            this.id = guid;
        }
    }

    public interface TableGraphMapper extends VMapper<TableVertexDO, String> {
    }

    public static class EdgeDO extends NModel.E<Object, String, String> {
    }

    static class Context extends Model.V<String> {
        @Property("column_vid")
        String columnVid;
        @Property("caliber_vid")
        String caliberVid;
        @Property("sql_vid")
        String sqlVid;
        @Property("task_vid")
        String taskVid;
    }

    @BeforeEach
    void graph() {
        configuration = new Configuration();
        template = AlephSessionTemplate.newInstance(new AlephNebulaSessionFactory(configuration,
                Collections.singletonList(new HostAddress("127.0.0.1", 9669)), "s" + UUID.randomUUID(), "root", "nebula",
                new NebulaPoolConfig()));
        for (String[] v : new String[][]{{"table", "t1"}, {"table", "t2"}, {"table", "t3"}, {"sql", "q1"},
                {"task", "k1"}, {"column", "c1"}, {"process", "cal1"}}) {
            TableVertexDO vertex = new TableVertexDO();
            vertex.setGuid(v[1]);
            vertex.props().put("table_guid", v[1]);
            template.save(AlephWrappers.saveV(v[0], Collections.singletonList(vertex)));
        }
        edge("table_direct_table", "t1", "t2", "direct");
        edge("table_direct_table", "t2", "t3", "indirect");
        edge("task_have_sql", "k1", "q1", null);
        edge("sql_output_table", "q1", "t2", null);
        edge("table_have_column", "t1", "c1", null);
        edge("column_input_caliber", "c1", "cal1", null);
        edge("sql_generate_caliber", "q1", "cal1", null);
    }

    private void edge(String type, String src, String dst, String relation) {
        NModel.E<Object, String, String> e = NModel.E.of(src, dst, 0L);
        if (relation != null) {
            e.props().put("type", relation);
        }
        template.save(AlephWrappers.saveE(type, Collections.singletonList(e)));
    }

    @Test
    void hopsStepsEdgesAndFilters() {
        assertEquals(Collections.singletonList("t2"), template.selectObjectList(traversal("t1").outE("table_direct_table").render()));
        assertEquals(Collections.singletonList("t1"),
                template.selectObjectList(traversal(Collections.singleton("t2")).inE("table_direct_table").render()));
        // two hops are piped: table <- sql <- task
        String twoHops = traversal("t2").inE("sql_output_table").inE("task_have_sql").render();
        assertEquals("GO FROM \"t2\" OVER sql_output_table REVERSELY YIELD DISTINCT id($$) AS vid | "
                + "GO FROM $-.vid OVER task_have_sql REVERSELY YIELD DISTINCT id($$) AS id", twoHops);
        assertEquals(Collections.singletonList("k1"), template.selectObjectList(twoHops));
        assertEquals(new HashSet<>(Arrays.asList("q1", "t1", "t3")),
                new HashSet<>(template.selectObjectList(traversal("t2").bothE("table_direct_table", "sql_output_table").render())));

        // 1 TO 2 STEPS yielding the edges themselves, with their properties and rank as Long
        List<Model.E<Object, String, String>> edges = template.selectEdgeList(
                traversal("t1").outE(2, "table_direct_table").E(T.it()).render());
        assertEquals(Arrays.asList("t1->t2", "t2->t3"), edges.stream().map(e -> e.src() + "->" + e.dst()).collect(Collectors.toList()));
        assertEquals("indirect", edges.get(1).props().get("type"));
        assertEquals(0L, edges.get(1).rank());

        // a WHERE on the edge applies at every step; outV filters on the reached vertex
        List<Map<String, Object>> maps = template.selectMaps(traversal("t1").outE(2, "table_direct_table")
                .E(P.in("type", Arrays.asList("direct", "all"))).outV(P.in("table_guid", Arrays.asList("t2", "t3")))
                .E(T.selectAs("src", "srcGuid"), T.selectAs("dst", "dstGuid"), T.select("label"), T.select("rank"))
                .outV(T.selectAs("id", "guidOne"), T.selectAs("label", "labelOne")).inV(T.selectAs("id", "guidTwo"))
                .render());
        assertEquals(1, maps.size());
        assertEquals("t2", maps.get(0).get("guidOne"));
        assertEquals("table", maps.get(0).get("labelOne"));
        assertEquals("t1", maps.get(0).get("guidTwo"));
        assertEquals("table_direct_table", maps.get(0).get("label"));
        assertTrue(template.selectMaps(traversal("t1").outE("table_direct_table").E(P.eq("type", "indirect")).render()).isEmpty());

        // method-reference selects bind onto edge models, the label through setLabel
        List<EdgeDO> bound = template.selectList(traversal("t1").outE("table_have_column")
                .E(T.select(NModel.E::src, NModel.E::dst), T.select("label"), T.select("rank")).render(), EdgeDO.class);
        assertEquals("c1", bound.get(0).dst());
        assertEquals("table_have_column", bound.get(0).label());
        assertEquals(0L, bound.get(0).rank());
    }

    @Test
    void pipedStagesCarryColumns() {
        String stmt = traversal(Collections.singleton("c1")).outE("column_input_caliber")
                .inV(T.selectAs("id", "column_vid")).outV(T.selectAs("id", "caliber_vid")).render()
                + " | " + traversal("$-.caliber_vid").inE("sql_generate_caliber")
                .inV(T.selectAs("id", "caliber_vid")).outV(T.selectAs("id", "sql_vid")).render() + ", $-.column_vid as column_vid"
                + " | " + traversal("{{sql_vid}}").inE("task_have_sql").inV(T.selectAs("id", "sql_vid"))
                .outV(T.selectAs("id", "task_vid")).render().replace("\"{{sql_vid}}\"", "$-.sql_vid")
                + ", $-.column_vid as column_vid, $-.caliber_vid as caliber_vid";
        List<Context> rows = template.selectList(stmt, Context.class);
        assertEquals(1, rows.size());
        assertEquals(Arrays.asList("c1", "cal1", "q1", "k1"),
                Arrays.asList(rows.get(0).columnVid, rows.get(0).caliberVid, rows.get(0).sqlVid, rows.get(0).taskVid));
    }

    @Test
    void shortestPathAndSubgraph() {
        Model.P path = template.selectPath(AlephWrappers.shortestPath("k1", "t3")
                .outE(5, "task_have_sql", "sql_output_table", "table_direct_table").render());
        assertEquals(Arrays.asList("task_have_sql", "sql_output_table", "table_direct_table"),
                path.edges().stream().map(Model.V::label).collect(Collectors.toList()));
        assertNull(template.selectPath(AlephWrappers.shortestPath("t3", "k1").outE(5, "table_direct_table").render()));

        // the hand-written subgraph statement: ancestors are the vertices no edge of the row points to
        List<Map<String, Object>> rows = template.selectMaps("GET SUBGRAPH 100 STEPS FROM \"t3\" IN table_direct_table "
                + "YIELD VERTICES AS nodes, EDGES AS relationships");
        assertEquals(3, rows.size());
        Set<String> ancestors = new HashSet<>();
        for (Map<String, Object> row : rows) {
            List<String> ids = ((List<?>) row.get("nodes")).stream().map(it -> (Model.V) it).map(Model.V::id).collect(Collectors.toList());
            ((List<?>) row.get("relationships")).stream().map(it -> (NModel.E) it).map(NModel.E::dst).forEach(ids::remove);
            ancestors.addAll(ids);
        }
        assertEquals(Collections.singleton("t1"), ancestors);
        assertTrue(template.selectMaps("GET SUBGRAPH 100 STEPS FROM \"nowhere\" IN table_direct_table "
                + "YIELD VERTICES AS nodes, EDGES AS relationships").isEmpty());
    }

    @Test
    void mapperAndEdgeFetchUpsertDelete() {
        configuration.addMapper(TableGraphMapper.class);
        TableGraphMapper mapper = configuration.mapper(TableGraphMapper.class, template);
        TableVertexDO t1 = mapper.selectById("t1");
        assertEquals("table", t1.label());
        t1.props().put("table_guid", "changed");
        mapper.save(Collections.singletonList(t1));
        assertEquals("changed", mapper.selectById("t1").props().get("table_guid"));
        assertEquals(2, mapper.selectByIds(Arrays.asList("t1", "t2", "q1")).size());

        NModel.E<?, ?, ?>[] keys = {NModel.E.of("t1", "t2", 0L)};
        List<EdgeDO> fetched = template.selectList(AlephWrappers.fetchE("table_direct_table", keys).render(), EdgeDO.class);
        assertEquals("direct", fetched.get(0).props().get("type"));
        fetched.get(0).props().put("type", "all");
        template.save(AlephWrappers.saveE("table_direct_table", fetched));
        assertEquals("all", template.selectOne(AlephWrappers.fetchE("table_direct_table", keys).render(), EdgeDO.class)
                .props().get("type"));
        template.delete(AlephWrappers.deleteE("table_direct_table", fetched));
        assertTrue(template.selectObjectList(traversal("t1").outE("table_direct_table").render()).isEmpty());

        // deleting a vertex takes its edges along
        mapper.deleteByIds(Collections.singletonList("t2"));
        assertNull(mapper.selectById("t2"));
        assertTrue(template.selectObjectList(traversal("q1").outE("sql_output_table").render()).isEmpty());
        assertThrows(AlephExecutionException.class, () -> template.selectMaps("GO FROM \"t1\" OVER"));
    }

    @Test
    void ddlThenDesc() {
        assertTrue(template.execute(" create tag biz_entity (name FIXED_STRING(64) comment 'the name',size INT64); "
                + "alter tag biz_entity comment = 'an entity'; "));
        assertTrue(template.execute("desc tag biz_entity"));
        assertFalse(template.execute(" create tag biz_entity (name STRING); "));
        assertTrue(template.execute("  alter tag biz_entity add (owner STRING  comment 'who'); alter tag biz_entity drop (size); "));
        List<Map<String, Object>> desc = template.selectMaps("desc tag biz_entity");
        assertEquals(Arrays.asList("name", "owner"), desc.stream().map(r -> r.get("Field")).collect(Collectors.toList()));
        assertEquals("fixed_string(64)", desc.get(0).get("Type"));
        assertEquals("the name", desc.get(0).get("Comment"));

        assertFalse(template.execute("desc edge biz_relation"));
        assertTrue(template.execute(" create edge biz_relation (); "));
        assertTrue(template.selectMaps("desc edge biz_relation").isEmpty());
        assertTrue(template.execute(" drop edge biz_relation; "));
        assertFalse(template.execute("desc edge biz_relation"));
    }
}
