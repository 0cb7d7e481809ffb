package com.rallavex.aleph.core.mapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's graph ORM (aleph) over Nebula Graph, backed by a small in-memory engine:
 * the graph models. V is a vertex (vid, tag as label, properties), E an edge (src, dst, rank, edge
 * type as label, properties) and P a path. Subclasses add fields that map to properties (see
 * {@link com.rallavex.aleph.core.annotation.Property}).
 */
public final class Model {

    private Model() {
    }

    /**
     * A vertex. Vertex ids are strings, so id() answers a String whatever the id type argument.
     */
    public static class V<I> implements Serializable {
        private static final long serialVersionUID = 1L;

        protected I id;
        protected String label;
        protected Map<String, Object> props = new LinkedHashMap<>();

        public String id() {
            return id == null ? null : id.toString();
        }

        public String label() {
            return label;
        }

        public V<I> setLabel(String label) {
            this.label = label;
            return this;
        }

        /** The live property map: changes to it are saved with the model. */
        public Map<String, Object> props() {
            return props;
        }

        public void put(String name, Object value) {
            this.props.put(name, value);
        }

        public void putAll(Map<String, Object> props) {
            this.props.putAll(props);
        }
    }

    /**
     * An edge, addressed by edge type (label), src, dst and rank (an int64, so rank() answers a
     * Long). It shares label and properties with {@link V}; its id stays unset.
     */
    public static class E<R, S, D> extends V<String> {
        private static final long serialVersionUID = 1L;

        protected S src;
        protected D dst;
        protected R rank;

        public S src() {
            return src;
        }

        public D dst() {
            return dst;
        }

        /** The rank as Long, whatever the rank type argument. */
        public Long rank() {
            return rank == null ? null : rank instanceof Number ? (Long) ((Number) rank).longValue() : Long.valueOf(rank.toString());
        }

        public void setSrc(S src) {
            this.src = src;
        }

        public void setDst(D dst) {
            this.dst = dst;
        }

        public void setRank(R rank) {
            this.rank = rank;
        }

        @Override
        public E<R, S, D> setLabel(String label) {
            this.label = label;
            return this;
        }

        @Override
        public String toString() {
            return label + "(" + src + "->" + dst + "@" + rank + ")" + props;
        }
    }

    /**
     * A path: its edges in walking order, each as stored (src to dst).
     */
    public static class P implements Serializable {
        private static final long serialVersionUID = 1L;

        private final List<E<Object, String, String>> edges;

        public P(List<E<Object, String, String>> edges) {
            this.edges = new ArrayList<>(edges);
        }

        public List<E<Object, String, String>> edges() {
            return edges;
        }
    }
}
