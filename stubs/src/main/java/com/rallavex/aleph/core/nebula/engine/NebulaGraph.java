package com.rallavex.aleph.core.nebula.engine;

import com.rallavex.aleph.core.exception.AlephExecutionException;
import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.aleph.core.mapper.Models;
import com.rallavex.aleph.core.nebula.engine.Ngql.Kind;
import com.rallavex.aleph.core.nebula.mapper.NModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Stand-in for Nebula Graph: a small in-memory graph engine for one space. It stores vertices (tags
 * with properties) and edges (type, src, dst, rank, properties), keeps a catalog of the declared
 * tags and edge types, and executes the nGQL subset the project sends: GO (n or m TO n STEPS,
 * REVERSELY, BIDIRECT, WHERE, YIELD [DISTINCT]) with pipes and $-.column, FETCH PROP ON, FIND
 * SHORTEST PATH, GET SUBGRAPH, a bare YIELD of piped-in rows, INSERT VERTEX/EDGE (upsert), DELETE
 * VERTEX/EDGE, CREATE/ALTER/DROP TAG|EDGE and DESC TAG|EDGE. Statements run one at a time. A WHERE in a multi-step GO applies at
 * every step: edges it rejects are not walked.
 */
public class NebulaGraph {

    /** A stored edge. */
    private static final class Edge {
        final String type;
        final String src;
        final String dst;
        final long rank;
        final Map<String, Object> props;

        Edge(String type, String src, String dst, long rank, Map<String, Object> props) {
            this.type = type;
            this.src = src;
            this.dst = dst;
            this.rank = rank;
            this.props = props;
        }

        String key() {
            return key(type, src, dst, rank);
        }

        static String key(String type, String src, String dst, long rank) {
            return type + '\u0000' + src + '\u0000' + dst + '\u0000' + rank;
        }
    }

    /** A declared tag or edge type. */
    private static final class Schema {
        final Map<String, String[]> columns = new LinkedHashMap<>();
        String comment;
    }

    /** What an expression sees: the piped-in row, the edge walked and its start ($^) and end ($$). */
    private final class Scope {
        Map<String, Object> input = Collections.emptyMap();
        Edge edge;
        String from;
        String to;
        Model.V<String> vertex;
        Model.P path;
    }

    private interface Expr {
        Object eval(Scope scope);
    }

    private static final class Column {
        final String name;
        final Expr expr;

        Column(String name, Expr expr) {
            this.name = name;
            this.expr = expr;
        }
    }

    private final Map<String, LinkedHashMap<String, Map<String, Object>>> vertices = new LinkedHashMap<>();
    private final Map<String, Edge> edges = new LinkedHashMap<>();
    private final Map<String, Set<String>> outEdges = new HashMap<>();
    private final Map<String, Set<String>> inEdges = new HashMap<>();
    private final Map<String, Schema> tags = new LinkedHashMap<>();
    private final Map<String, Schema> edgeTypes = new LinkedHashMap<>();

    /** Runs the ";"-separated statements and answers the rows of the last one. */
    public synchronized List<Map<String, Object>> execute(String ngql) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String statement : Ngql.split(ngql, ';')) {
            if (!statement.trim().isEmpty()) {
                rows = null;
                for (String stage : Ngql.split(statement, '|')) {
                    rows = stage(new Ngql(stage), rows);
                }
            }
        }
        return rows;
    }

    private List<Map<String, Object>> stage(Ngql q, List<Map<String, Object>> input) {
        List<Map<String, Object>> rows;
        if (q.accept("GO")) {
            rows = go(q, input);
        } else if (q.accept("FETCH")) {
            rows = fetch(q);
        } else if (q.accept("FIND")) {
            rows = shortestPath(q);
        } else if (q.accept("GET")) {
            rows = subgraph(q);
        } else if (q.accept("INSERT")) {
            rows = insert(q);
        } else if (q.accept("DELETE")) {
            rows = delete(q);
        } else if (q.accept("CREATE")) {
            rows = create(q);
        } else if (q.accept("ALTER")) {
            rows = alter(q);
        } else if (q.accept("DROP")) {
            rows = drop(q);
        } else if (q.accept("DESC") || q.accept("DESCRIBE")) {
            rows = describe(q);
        } else if (q.accept("YIELD")) {
            rows = yieldRows(q, input);
        } else {
            throw q.error("unsupported statement");
        }
        if (!q.atEnd()) {
            throw q.error("unexpected text");
        }
        return rows;
    }

    // ---------------------------------------------------------------- queries

    private List<Map<String, Object>> go(Ngql q, List<Map<String, Object>> input) {
        int min = 1;
        int max = 1;
        if (q.peek().kind == Kind.NUMBER) {
            min = (int) q.number();
            max = min;
            if (q.accept("TO")) {
                max = (int) q.number();
            }
            q.expect("STEPS");
        }
        q.expect("FROM");
        List<Map<String, Object>> starts = new ArrayList<>();
        List<String> startIds = new ArrayList<>();
        if (q.accept("$-")) {
            q.expect(".");
            String column = q.word();
            for (Map<String, Object> row : input == null ? Collections.<Map<String, Object>>emptyList() : input) {
                if (row.get(column) != null) {
                    starts.add(row);
                    startIds.add(String.valueOf(row.get(column)));
                }
            }
        } else {
            for (String id : vids(q)) {
                starts.add(Collections.emptyMap());
                startIds.add(id);
            }
        }
        q.expect("OVER");
        Set<String> types = edgeTypeList(q);
        String direction = q.accept("REVERSELY") ? "IN" : q.accept("BIDIRECT") ? "BOTH" : "OUT";
        Expr where = q.accept("WHERE") ? expression(q) : null;
        q.expect("YIELD");
        boolean distinct = q.accept("DISTINCT");
        List<Column> columns = columns(q);

        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < starts.size(); i++) {
            Set<String> walked = new HashSet<>();
            List<String> frontier = Collections.singletonList(startIds.get(i));
            for (int step = 1; step <= max && !frontier.isEmpty(); step++) {
                List<String> next = new ArrayList<>();
                for (String from : frontier) {
                    for (Edge e : adjacent(from, types, direction)) {
                        Scope scope = new Scope();
                        scope.input = starts.get(i);
                        scope.edge = e;
                        scope.from = from;
                        scope.to = e.src.equals(from) && !(direction.equals("IN") && e.dst.equals(from)) ? e.dst : e.src;
                        if (!walked.add(e.key() + '\u0000' + from) || (where != null && !truthy(where.eval(scope)))) {
                            continue;
                        }
                        next.add(scope.to);
                        if (step >= min) {
                            rows.add(row(columns, scope));
                        }
                    }
                }
                frontier = next;
            }
        }
        return distinct ? distinct(rows) : rows;
    }

    /** A bare YIELD stage: one row per piped-in row, its columns read from $-. */
    private List<Map<String, Object>> yieldRows(Ngql q, List<Map<String, Object>> input) {
        boolean distinct = q.accept("DISTINCT");
        List<Column> columns = columns(q);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : input == null ? Collections.<Map<String, Object>>emptyList() : input) {
            Scope scope = new Scope();
            scope.input = row;
            rows.add(row(columns, scope));
        }
        return distinct ? distinct(rows) : rows;
    }

    private List<Map<String, Object>> fetch(Ngql q) {
        q.expect("PROP");
        q.expect("ON");
        String name = q.word();
        List<Scope> found = new ArrayList<>();
        while (!q.is("YIELD")) {
            q.accept(",");
            String id = q.string();
            Scope scope = new Scope();
            if (q.accept("->")) {
                String dst = q.string();
                long rank = q.accept("@") ? q.number() : 0L;
                scope.edge = edges.get(Edge.key(name, id, dst, rank));
                if (scope.edge != null) {
                    found.add(scope);
                }
            } else if (vertices.containsKey(id) && vertices.get(id).containsKey(name)) {
                scope.vertex = Models.vertex(id, name, vertices.get(id).get(name));
                found.add(scope);
            }
        }
        q.expect("YIELD");
        List<Column> columns = columns(q);
        List<Map<String, Object>> rows = new ArrayList<>();
        found.forEach(scope -> rows.add(row(columns, scope)));
        return rows;
    }

    private List<Map<String, Object>> shortestPath(Ngql q) {
        q.expect("SHORTEST");
        q.expect("PATH");
        q.expect("FROM");
        String src = q.string();
        q.expect("TO");
        String dst = q.string();
        q.expect("OVER");
        Set<String> types = edgeTypeList(q);
        String direction = q.accept("REVERSELY") ? "IN" : q.accept("BIDIRECT") ? "BOTH" : "OUT";
        int steps = 5;
        if (q.accept("UPTO")) {
            steps = (int) q.number();
            q.expect("STEPS");
        }
        q.expect("YIELD");
        List<Column> columns = columns(q);
        // breadth first: the edge each vertex was first reached by
        Map<String, Edge> reachedBy = new HashMap<>();
        Set<String> seen = new HashSet<>(Collections.singleton(src));
        List<String> frontier = Collections.singletonList(src);
        for (int step = 0; step < steps && !frontier.isEmpty() && !seen.contains(dst); step++) {
            List<String> next = new ArrayList<>();
            for (String from : frontier) {
                for (Edge e : adjacent(from, types, direction)) {
                    String to = e.src.equals(from) && !direction.equals("IN") ? e.dst : e.src;
                    if (seen.add(to)) {
                        reachedBy.put(to, e);
                        next.add(to);
                    }
                }
            }
            frontier = next;
        }
        if (src.equals(dst) || !reachedBy.containsKey(dst)) {
            return new ArrayList<>();
        }
        List<Model.E<Object, String, String>> path = new ArrayList<>();
        for (String at = dst; !at.equals(src); ) {
            Edge e = reachedBy.get(at);
            path.add(0, edgeValue(e));
            at = e.src.equals(at) ? e.dst : e.src;
        }
        Scope scope = new Scope();
        scope.path = new Model.P(path);
        return new ArrayList<>(Collections.singletonList(row(columns, scope)));
    }

    /**
     * One row per step: the vertices first reached at that step and the edges walked from them.
     */
    private List<Map<String, Object>> subgraph(Ngql q) {
        q.expect("SUBGRAPH");
        q.accept("WITH");
        q.accept("PROP");
        int steps = (int) q.number();
        q.expect("STEPS");
        q.expect("FROM");
        List<String> starts = vids(q);
        String direction = q.accept("IN") ? "IN" : q.accept("BOTH") ? "BOTH" : q.accept("OUT") ? "OUT" : "BOTH";
        Set<String> types = q.is("YIELD") ? Collections.emptySet() : edgeTypeList(q);
        q.expect("YIELD");
        String verticesAlias = "VERTICES";
        String edgesAlias = "EDGES";
        do {
            String what = q.word();
            String alias = q.accept("AS") ? q.word() : what;
            if (what.equalsIgnoreCase("VERTICES")) {
                verticesAlias = alias;
            } else if (what.equalsIgnoreCase("EDGES")) {
                edgesAlias = alias;
            } else {
                throw q.error("GET SUBGRAPH yields VERTICES and EDGES");
            }
        } while (q.accept(","));

        List<Map<String, Object>> rows = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        Set<String> walked = new HashSet<>();
        List<String> level = new ArrayList<>();
        for (String s : starts) {
            if (exists(s) && seen.add(s)) {
                level.add(s);
            }
        }
        for (int step = 0; step <= steps && !level.isEmpty(); step++) {
            List<Object> nodes = new ArrayList<>();
            List<Object> relationships = new ArrayList<>();
            List<String> next = new ArrayList<>();
            for (String v : level) {
                nodes.add(vertexValue(v));
                for (Edge e : adjacent(v, types, direction)) {
                    String to = e.src.equals(v) && !direction.equals("IN") ? e.dst : e.src;
                    if ((step < steps || seen.contains(to)) && walked.add(e.key())) {
                        relationships.add(edgeValue(e));
                        if (seen.add(to)) {
                            next.add(to);
                        }
                    }
                }
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put(verticesAlias, nodes);
            row.put(edgesAlias, relationships);
            rows.add(row);
            level = next;
        }
        return rows;
    }

    // ---------------------------------------------------------------- data changes

    private List<Map<String, Object>> insert(Ngql q) {
        boolean vertex = q.accept("VERTEX");
        if (!vertex) {
            q.expect("EDGE");
        }
        if (q.accept("IF")) {
            q.expect("NOT");
            q.expect("EXISTS");
        }
        String name = q.word();
        List<String> names = new ArrayList<>();
        q.expect("(");
        while (!q.accept(")")) {
            names.add(q.word());
            q.accept(",");
        }
        q.expect("VALUES");
        do {
            String id = q.string();
            String dst = null;
            long rank = 0L;
            if (!vertex) {
                q.expect("->");
                dst = q.string();
                rank = q.accept("@") ? q.number() : 0L;
            }
            q.expect(":");
            q.expect("(");
            Map<String, Object> props = new LinkedHashMap<>();
            for (int i = 0; i < names.size(); i++) {
                if (i > 0) {
                    q.expect(",");
                }
                props.put(names.get(i), literal(q));
            }
            q.expect(")");
            if (vertex) {
                vertices.computeIfAbsent(id, k -> new LinkedHashMap<>()).put(name, props);
            } else {
                Edge e = new Edge(name, id, dst, rank, props);
                edges.put(e.key(), e);
                outEdges.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(e.key());
                inEdges.computeIfAbsent(dst, k -> new LinkedHashSet<>()).add(e.key());
            }
        } while (q.accept(","));
        return new ArrayList<>();
    }

    private List<Map<String, Object>> delete(Ngql q) {
        if (q.accept("VERTEX")) {
            List<String> ids = vids(q);
            boolean withEdge = q.accept("WITH");
            if (withEdge) {
                q.expect("EDGE");
            }
            for (String id : ids) {
                vertices.remove(id);
                if (withEdge) {
                    List<String> keys = new ArrayList<>(outEdges.getOrDefault(id, Collections.emptySet()));
                    keys.addAll(inEdges.getOrDefault(id, Collections.emptySet()));
                    keys.forEach(this::removeEdge);
                }
            }
        } else {
            q.expect("EDGE");
            String type = q.word();
            do {
                String src = q.string();
                q.expect("->");
                String dst = q.string();
                removeEdge(Edge.key(type, src, dst, q.accept("@") ? q.number() : 0L));
            } while (q.accept(","));
        }
        return new ArrayList<>();
    }

    private void removeEdge(String key) {
        Edge e = edges.remove(key);
        if (e != null) {
            outEdges.getOrDefault(e.src, new HashSet<>()).remove(key);
            inEdges.getOrDefault(e.dst, new HashSet<>()).remove(key);
        }
    }

    // ---------------------------------------------------------------- catalog

    private Map<String, Schema> catalog(Ngql q) {
        if (q.accept("TAG")) {
            return tags;
        }
        q.expect("EDGE");
        return edgeTypes;
    }

    private Schema declared(Map<String, Schema> catalog, String name) {
        Schema schema = catalog.get(name);
        if (schema == null) {
            throw new AlephExecutionException("ExecutionError: " + (catalog == tags ? "Tag" : "Edge") + " not existed: " + name);
        }
        return schema;
    }

    private List<Map<String, Object>> create(Ngql q) {
        Map<String, Schema> catalog = catalog(q);
        boolean ifNotExists = q.accept("IF") && q.accept("NOT") && q.accept("EXISTS");
        String name = q.word();
        Schema schema = new Schema();
        q.expect("(");
        if (!q.accept(")")) {
            columnDefinitions(q, schema, false);
        }
        if (q.accept("COMMENT")) {
            q.accept("=");
            schema.comment = q.string();
        }
        if (catalog.containsKey(name)) {
            if (ifNotExists) {
                return new ArrayList<>();
            }
            throw new AlephExecutionException("ExecutionError: Existed: " + name);
        }
        catalog.put(name, schema);
        return new ArrayList<>();
    }

    private List<Map<String, Object>> alter(Ngql q) {
        Map<String, Schema> catalog = catalog(q);
        Schema schema = declared(catalog, q.word());
        do {
            if (q.accept("COMMENT")) {
                q.accept("=");
                schema.comment = q.string();
            } else if (q.accept("ADD")) {
                q.expect("(");
                columnDefinitions(q, schema, false);
            } else if (q.accept("CHANGE")) {
                q.expect("(");
                columnDefinitions(q, schema, true);
            } else {
                q.expect("DROP");
                q.expect("(");
                do {
                    String column = q.word();
                    if (schema.columns.remove(column) == null) {
                        throw new AlephExecutionException("ExecutionError: column not found: " + column);
                    }
                } while (q.accept(","));
                q.expect(")");
            }
        } while (q.accept(","));
        return new ArrayList<>();
    }

    /** Reads "name type [NULL|NOT NULL] [DEFAULT value] [COMMENT 'text']" entries up to ")". */
    private void columnDefinitions(Ngql q, Schema schema, boolean change) {
        do {
            String column = q.word();
            String type = q.word().toLowerCase();
            if (q.accept("(")) {
                type += "(" + q.number() + ")";
                q.expect(")");
            }
            String nullable = "YES";
            String comment = null;
            Object defaultValue = null;
            while (!q.is(",") && !q.is(")")) {
                if (q.accept("NOT")) {
                    q.expect("NULL");
                    nullable = "NO";
                } else if (q.accept("NULL")) {
                    nullable = "YES";
                } else if (q.accept("DEFAULT")) {
                    defaultValue = literal(q);
                } else {
                    q.expect("COMMENT");
                    comment = q.string();
                }
            }
            if (change != schema.columns.containsKey(column)) {
                throw new AlephExecutionException("ExecutionError: column " + (change ? "not found: " : "existed: ") + column);
            }
            schema.columns.put(column, new String[]{type, nullable, defaultValue == null ? null : defaultValue.toString(), comment});
        } while (q.accept(","));
        q.expect(")");
    }

    private List<Map<String, Object>> drop(Ngql q) {
        Map<String, Schema> catalog = catalog(q);
        boolean ifExists = q.accept("IF") && q.accept("EXISTS");
        String name = q.word();
        if (catalog.remove(name) == null && !ifExists) {
            declared(catalog, name);
        }
        return new ArrayList<>();
    }

    private List<Map<String, Object>> describe(Ngql q) {
        Map<String, Schema> catalog = catalog(q);
        Schema schema = declared(catalog, q.word());
        List<Map<String, Object>> rows = new ArrayList<>();
        schema.columns.forEach((field, def) -> {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("Field", field);
            row.put("Type", def[0]);
            row.put("Null", def[1]);
            row.put("Default", def[2]);
            row.put("Comment", def[3]);
            rows.add(row);
        });
        return rows;
    }

    // ---------------------------------------------------------------- graph helpers

    private boolean exists(String id) {
        return vertices.containsKey(id) || !outEdges.getOrDefault(id, Collections.emptySet()).isEmpty()
                || !inEdges.getOrDefault(id, Collections.emptySet()).isEmpty();
    }

    private List<Edge> adjacent(String vid, Set<String> types, String direction) {
        List<Edge> list = new ArrayList<>();
        if (!direction.equals("IN")) {
            outEdges.getOrDefault(vid, Collections.emptySet()).forEach(k -> list.add(edges.get(k)));
        }
        if (!direction.equals("OUT")) {
            inEdges.getOrDefault(vid, Collections.emptySet()).forEach(k -> list.add(edges.get(k)));
        }
        list.removeIf(e -> !types.isEmpty() && !types.contains(e.type));
        return list;
    }

    private Model.V<String> vertexValue(String id) {
        Map<String, Map<String, Object>> byTag = vertices.getOrDefault(id, new LinkedHashMap<>());
        Map<String, Object> props = new LinkedHashMap<>();
        byTag.values().forEach(props::putAll);
        return Models.vertex(id, byTag.isEmpty() ? null : byTag.keySet().iterator().next(), props);
    }

    private static Model.E<Object, String, String> edgeValue(Edge e) {
        NModel.E<Object, String, String> value = NModel.E.of(e.src, e.dst, e.rank);
        value.setLabel(e.type);
        value.putAll(e.props);
        return value;
    }

    // ---------------------------------------------------------------- expressions

    private List<String> vids(Ngql q) {
        List<String> ids = new ArrayList<>();
        do {
            ids.add(q.string());
        } while (q.accept(","));
        return ids;
    }

    private Set<String> edgeTypeList(Ngql q) {
        Set<String> types = new HashSet<>();
        if (q.accept("*")) {
            return types;
        }
        do {
            types.add(q.word());
        } while (q.accept(","));
        return types;
    }

    private List<Column> columns(Ngql q) {
        List<Column> columns = new ArrayList<>();
        do {
            int start = q.position();
            Expr expr = expression(q);
            String name = q.textFrom(start);
            if (q.accept("AS")) {
                name = q.word();
            }
            columns.add(new Column(name, expr));
        } while (q.accept(","));
        return columns;
    }

    private static Map<String, Object> row(List<Column> columns, Scope scope) {
        Map<String, Object> row = new LinkedHashMap<>();
        columns.forEach(c -> row.put(c.name, c.expr.eval(scope)));
        return row;
    }

    private static List<Map<String, Object>> distinct(List<Map<String, Object>> rows) {
        Map<List<Object>, Map<String, Object>> unique = new LinkedHashMap<>();
        for (Map<String, Object> row : rows) {
            List<Object> key = new ArrayList<>();
            for (Object v : row.values()) {
                if (v instanceof Model.E) {
                    Model.E<?, ?, ?> e = (Model.E<?, ?, ?>) v;
                    key.add(Edge.key(e.label(), String.valueOf(e.src()), String.valueOf(e.dst()), e.rank()));
                } else {
                    key.add(v instanceof Model.V ? "vertex:" + ((Model.V<?>) v).id() : v);
                }
            }
            unique.putIfAbsent(key, row);
        }
        return new ArrayList<>(unique.values());
    }

    private Expr expression(Ngql q) {
        Expr left = comparison(q);
        while (q.is("AND") || q.is("OR")) {
            boolean and = q.next().text.equalsIgnoreCase("AND");
            Expr l = left;
            Expr r = comparison(q);
            left = and ? s -> truthy(l.eval(s)) && truthy(r.eval(s)) : s -> truthy(l.eval(s)) || truthy(r.eval(s));
        }
        return left;
    }

    private Expr comparison(Ngql q) {
        Expr left = postfix(q);
        if (q.accept("==")) {
            Expr right = postfix(q);
            return s -> same(left.eval(s), right.eval(s));
        }
        if (q.accept("!=")) {
            Expr right = postfix(q);
            return s -> !same(left.eval(s), right.eval(s));
        }
        if (q.accept("IN")) {
            Expr right = postfix(q);
            return s -> {
                Object value = left.eval(s);
                Object list = right.eval(s);
                return list instanceof Collection && ((Collection<?>) list).stream().anyMatch(v -> same(value, v));
            };
        }
        return left;
    }

    private Expr postfix(Ngql q) {
        Expr expr = primary(q);
        while (true) {
            if (q.accept(".")) {
                String name = q.word();
                Expr target = expr;
                expr = s -> {
                    Object v = target.eval(s);
                    return v instanceof Map ? ((Map<?, ?>) v).get(name) : null;
                };
            } else if (q.accept("[")) {
                int index = (int) q.number();
                q.expect("]");
                Expr target = expr;
                expr = s -> {
                    Object v = target.eval(s);
                    return v instanceof List && ((List<?>) v).size() > index ? ((List<?>) v).get(index) : null;
                };
            } else {
                return expr;
            }
        }
    }

    private Expr primary(Ngql q) {
        if (q.accept("$-")) {
            q.expect(".");
            String column = q.word();
            return s -> s.input.get(column);
        }
        if (q.accept("$^")) {
            return s -> vertexValue(s.from);
        }
        if (q.accept("$$")) {
            return s -> vertexValue(s.to);
        }
        if (q.accept("(")) {
            Expr inner = expression(q);
            q.expect(")");
            return inner;
        }
        if (q.peek().kind == Kind.STRING || q.peek().kind == Kind.NUMBER || q.is("[") || q.is("-")
                || q.is("true") || q.is("false") || q.is("NULL")) {
            Object value = literal(q);
            return s -> value;
        }
        String word = q.word().toLowerCase();
        if (q.accept("(")) {
            Expr arg = expression(q);
            q.expect(")");
            switch (word) {
                case "id": return s -> { Object v = arg.eval(s); return v instanceof Model.V ? ((Model.V<?>) v).id() : null; };
                case "src": return s -> { Object v = arg.eval(s); return v instanceof Model.E ? ((Model.E<?, ?, ?>) v).src() : null; };
                case "dst": return s -> { Object v = arg.eval(s); return v instanceof Model.E ? ((Model.E<?, ?, ?>) v).dst() : null; };
                case "rank": return s -> { Object v = arg.eval(s); return v instanceof Model.E ? ((Model.E<?, ?, ?>) v).rank() : null; };
                case "type": return s -> { Object v = arg.eval(s); return v instanceof Model.E ? ((Model.E<?, ?, ?>) v).label() : null; };
                case "properties": return s -> { Object v = arg.eval(s); return v instanceof Model.V ? ((Model.V<?>) v).props() : null; };
                case "tags": return s -> {
                    Object v = arg.eval(s);
                    return v instanceof Model.V ? new ArrayList<>(vertices.getOrDefault(((Model.V<?>) v).id(), new LinkedHashMap<>()).keySet()) : null;
                };
                default: throw q.error("unknown function " + word);
            }
        }
        switch (word) {
            case "edge": return s -> s.edge == null ? null : edgeValue(s.edge);
            case "vertex": return s -> s.vertex;
            case "path": return s -> s.path;
            default: throw q.error("unknown name " + word);
        }
    }

    private Object literal(Ngql q) {
        if (q.accept("[")) {
            List<Object> list = new ArrayList<>();
            while (!q.accept("]")) {
                list.add(literal(q));
                q.accept(",");
            }
            return list;
        }
        if (q.accept("-")) {
            Object v = q.next().value;
            return v instanceof Long ? (Object) (-(Long) v) : (Object) (-(Double) v);
        }
        if (q.accept("true")) {
            return Boolean.TRUE;
        }
        if (q.accept("false")) {
            return Boolean.FALSE;
        }
        if (q.accept("NULL")) {
            return null;
        }
        Ngql.Token t = q.next();
        if (t.kind != Kind.STRING && t.kind != Kind.NUMBER) {
            throw q.error("expected a value but found '" + t.text + "'");
        }
        return t.value;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }

    private static boolean truthy(Object value) {
        return Boolean.TRUE.equals(value);
    }
}
