package com.rallavex.aleph.core.binding;

import com.rallavex.aleph.core.condition.Statement;
import com.rallavex.aleph.core.condition.Traversal;
import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.aleph.core.mapper.Models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in for the maker's graph ORM (aleph) over Nebula Graph, backed by a small in-memory engine:
 * entry points that build traversals and fetch, insert and delete statements.
 */
public final class AlephWrappers {

    private AlephWrappers() {
    }

    public static Traversal traversal(String... vids) {
        return new Traversal(Arrays.asList(vids), null);
    }

    public static Traversal traversal(Collection<String> vids) {
        return new Traversal(new ArrayList<>(vids), null);
    }

    public static Traversal shortestPath(String src, String dst) {
        return new Traversal(Arrays.asList(src), dst);
    }

    public static Statement fetchV(String label, String... vids) {
        return fetchV(label, Arrays.asList(vids));
    }

    public static Statement fetchV(String label, Collection<String> vids) {
        return new Statement("FETCH PROP ON " + label + " "
                + vids.stream().map(Statement::quote).collect(Collectors.joining(", ")) + " YIELD vertex AS v");
    }

    public static Statement fetchE(String label, Model.E<?, ?, ?>... edges) {
        return new Statement("FETCH PROP ON " + label + " "
                + Arrays.stream(edges).map(AlephWrappers::edgeKey).collect(Collectors.joining(", ")) + " YIELD edge AS e");
    }

    /** Inserts the vertices under the tag; an existing vertex's properties of that tag are replaced. */
    public static Statement saveV(String label, Collection<? extends Model.V<?>> vertices) {
        List<Map<String, Object>> props = vertices.stream().map(Models::properties).collect(Collectors.toList());
        List<String> names = names(props);
        List<String> values = new ArrayList<>();
        int i = 0;
        for (Model.V<?> v : vertices) {
            values.add(Statement.quote(v.id()) + ":" + values(names, props.get(i++)));
        }
        return insert("VERTEX", label, names, values);
    }

    /** Inserts the edges of this type; an existing edge (same src, dst and rank) is replaced. */
    public static Statement saveE(String label, Collection<? extends Model.E<?, ?, ?>> edges) {
        List<Map<String, Object>> props = edges.stream().map(Models::properties).collect(Collectors.toList());
        List<String> names = names(props);
        List<String> values = new ArrayList<>();
        int i = 0;
        for (Model.E<?, ?, ?> e : edges) {
            values.add(edgeKey(e) + ":" + values(names, props.get(i++)));
        }
        return insert("EDGE", label, names, values);
    }

    /** Deletes the vertices with all their edges. */
    public static Statement deleteV(String label, Collection<String> vids) {
        return new Statement(vids.isEmpty() ? "" : "DELETE VERTEX "
                + vids.stream().map(Statement::quote).collect(Collectors.joining(", ")) + " WITH EDGE");
    }

    public static Statement deleteE(String label, Collection<? extends Model.E<?, ?, ?>> edges) {
        return new Statement(edges.isEmpty() ? "" : "DELETE EDGE " + label + " "
                + edges.stream().map(AlephWrappers::edgeKey).collect(Collectors.joining(", ")));
    }

    private static Statement insert(String kind, String label, List<String> names, List<String> values) {
        return new Statement(values.isEmpty() ? "" : "INSERT " + kind + " " + label + "(" + String.join(", ", names)
                + ") VALUES " + String.join(", ", values));
    }

    private static List<String> names(List<Map<String, Object>> props) {
        Set<String> names = new LinkedHashSet<>();
        props.forEach(p -> names.addAll(p.keySet()));
        return new ArrayList<>(names);
    }

    private static String values(List<String> names, Map<String, Object> props) {
        return names.stream().map(n -> Statement.literal(props.get(n))).collect(Collectors.joining(", ", "(", ")"));
    }

    private static String edgeKey(Model.E<?, ?, ?> e) {
        return Statement.quote(String.valueOf(e.src())) + "->" + Statement.quote(String.valueOf(e.dst())) + "@"
                + (e.rank() == null ? 0L : e.rank());
    }
}
