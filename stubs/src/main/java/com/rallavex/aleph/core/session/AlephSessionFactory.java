package com.rallavex.aleph.core.session;

/**
 * Stand-in for the maker's graph ORM (aleph) over Nebula Graph, backed by a small in-memory engine:
 * opens sessions on a graph space.
 */
public interface AlephSessionFactory {

    AlephSession openSession();
}
