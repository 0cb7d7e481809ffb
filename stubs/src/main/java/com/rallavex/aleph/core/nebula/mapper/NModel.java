package com.rallavex.aleph.core.nebula.mapper;

import com.rallavex.aleph.core.mapper.Model;

/**
 * Stand-in for the maker's graph ORM (aleph) over Nebula Graph, backed by a small in-memory engine:
 * the Nebula flavour of the graph models. Edges the engine returns are NModel.E.
 */
public final class NModel {

    private NModel() {
    }

    public static class E<R, S, D> extends Model.E<R, S, D> {
        private static final long serialVersionUID = 1L;

        /** An edge key (src, dst, rank), e.g. to fetch an edge. */
        public static <R, S, D> E<R, S, D> of(S src, D dst, R rank) {
            E<R, S, D> e = new E<>();
            e.src = src;
            e.dst = dst;
            e.rank = rank;
            return e;
        }
    }
}
