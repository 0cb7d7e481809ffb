package com.rallavex.aleph.core.condition;

import com.rallavex.aleph.core.condition.common.P;
import com.rallavex.aleph.core.condition.common.T;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Stand-in for the maker's graph ORM (aleph) over Nebula Graph, backed by a small in-memory engine:
 * a traversal built step by step and rendered to nGQL. Each hop (outE, inE, bothE; with a step count
 * "1 TO n STEPS") becomes a GO statement; hops are piped, each starting from the vertices the one
 * before reached. E, inV and outV add WHERE predicates and YIELD columns to the last hop, about the
 * edge, the vertex the hop starts from ($^) and the vertex it reaches ($$). Without a yield the
 * reached vertex ids are yielded. A start id beginning with "$-." refers to a column of the rows
 * piped in. A shortestPath traversal renders FIND SHORTEST PATH over its one hop.
 */
public class Traversal {

    private static final String EDGE = "edge";
    private static final String SRC_VERTEX = "$^";
    private static final String DST_VERTEX = "$$";

    private final List<String> from;
    private final String pathTo;
    private final List<String> hops = new ArrayList<>();
    private final List<Integer> hopSteps = new ArrayList<>();
    private final List<String> where = new ArrayList<>();
    private final List<String> yields = new ArrayList<>();

    public Traversal(List<String> from, String pathTo) {
        this.from = from;
        this.pathTo = pathTo;
    }

    public Traversal outE(String... edgeTypes) {
        return hop(0, edgeTypes, "");
    }

    public Traversal inE(String... edgeTypes) {
        return hop(0, edgeTypes, " REVERSELY");
    }

    public Traversal bothE(String... edgeTypes) {
        return hop(0, edgeTypes, " BIDIRECT");
    }

    public Traversal outE(int steps, String... edgeTypes) {
        return hop(steps, edgeTypes, "");
    }

    public Traversal inE(int steps, String... edgeTypes) {
        return hop(steps, edgeTypes, " REVERSELY");
    }

    public Traversal bothE(int steps, String... edgeTypes) {
        return hop(steps, edgeTypes, " BIDIRECT");
    }

    public Traversal E(T... yields) {
        return addYields(EDGE, yields);
    }

    public Traversal E(P... predicates) {
        return filter(EDGE, predicates);
    }

    public Traversal inV(T... yields) {
        return addYields(SRC_VERTEX, yields);
    }

    public Traversal outV(T... yields) {
        return addYields(DST_VERTEX, yields);
    }

    public Traversal outV(P... predicates) {
        return filter(DST_VERTEX, predicates);
    }

    public String render() {
        if (hops.isEmpty()) {
            throw new IllegalStateException("A traversal needs at least one hop");
        }
        if (pathTo != null) {
            int steps = hopSteps.get(0) > 0 ? hopSteps.get(0) : 5;
            return "FIND SHORTEST PATH FROM " + vids(from) + " TO " + Statement.vid(pathTo) + " OVER "
                    + hops.get(0) + " UPTO " + steps + " STEPS YIELD path AS p";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hops.size(); i++) {
            int steps = hopSteps.get(i);
            sb.append("GO ").append(steps > 0 ? "1 TO " + steps + " STEPS " : "")
                    .append("FROM ").append(i == 0 ? vids(from) : "$-.vid").append(" OVER ").append(hops.get(i));
            if (i < hops.size() - 1) {
                sb.append(" YIELD DISTINCT id($$) AS vid | ");
            }
        }
        if (!where.isEmpty()) {
            sb.append(" WHERE ").append(String.join(" AND ", where));
        }
        sb.append(yields.isEmpty() ? " YIELD DISTINCT id($$) AS id" : " YIELD " + String.join(", ", yields));
        return sb.toString();
    }

    @Override
    public String toString() {
        return render();
    }

    private Traversal hop(int steps, String[] edgeTypes, String direction) {
        String over = edgeTypes == null ? "" : Arrays.stream(edgeTypes).filter(Objects::nonNull).collect(Collectors.joining(","));
        hops.add((over.isEmpty() ? "*" : over) + direction);
        hopSteps.add(steps);
        return this;
    }

    private Traversal addYields(String element, T... ts) {
        for (T t : ts) {
            for (T.Item item : t.items()) {
                String alias = item.alias != null ? item.alias : item.name != null ? item.name : element.equals(EDGE) ? EDGE : "vertex";
                yields.add(expression(element, item.name) + " AS " + alias);
            }
        }
        return this;
    }

    private Traversal filter(String element, P... predicates) {
        for (P p : predicates) {
            where.add(expression(element, p.name()) + " " + p.operator() + " " + Statement.literal(p.value()));
        }
        return this;
    }

    /** The nGQL expression for a property of the edge or of a vertex; null means the element itself. */
    private static String expression(String element, String name) {
        if (name == null) {
            return element;
        }
        if (element.equals(EDGE)) {
            switch (name) {
                case "src": return "src(edge)";
                case "dst": return "dst(edge)";
                case "rank": return "rank(edge)";
                case "label": return "type(edge)";
                default: return "properties(edge)." + name;
            }
        }
        switch (name) {
            case "id": return "id(" + element + ")";
            case "label": return "tags(" + element + ")[0]";
            default: return "properties(" + element + ")." + name;
        }
    }

    private static String vids(List<String> ids) {
        return ids.stream().map(Statement::vid).collect(Collectors.joining(", "));
    }
}
