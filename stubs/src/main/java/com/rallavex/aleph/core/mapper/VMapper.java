package com.rallavex.aleph.core.mapper;

import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the maker's graph ORM (aleph) over Nebula Graph, backed by a small in-memory engine:
 * a vertex mapper. Interfaces extending it get an implementation from
 * {@link com.rallavex.aleph.core.binding.Configuration#mapper}; the tag is the model class name
 * without its "VertexDO" suffix, in underscore case (TableVertexDO: table, DatabaseSchemaVertexDO:
 * database_schema).
 *
 * @param <T>  vertex model
 * @param <ID> vertex id type
 */
public interface VMapper<T, ID> {

    /** The vertex with this id under the mapper's tag, or null. */
    T selectById(ID id);

    List<T> selectByIds(Collection<ID> ids);

    /** Deletes the vertices and their edges. */
    void deleteByIds(Collection<ID> ids);

    /** Inserts or replaces the vertices under the mapper's tag. */
    void save(Collection<? extends T> models);
}
