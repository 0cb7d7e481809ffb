package com.rallavex.aleph.core.nebula.session;

import com.rallavex.aleph.core.binding.Configuration;
import com.rallavex.aleph.core.nebula.engine.NebulaGraph;
import com.rallavex.aleph.core.session.AlephSession;
import com.rallavex.aleph.core.session.AlephSessionFactory;
import com.vesoft.nebula.client.graph.NebulaPoolConfig;
import com.vesoft.nebula.client.graph.data.HostAddress;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the maker's graph ORM (aleph) over Nebula Graph, backed by a small in-memory engine:
 * takes the Nebula connection settings but opens no connection. Sessions run on an in-memory graph,
 * one per space for the whole process, so every factory, template and mapper of a space in this JVM
 * sees the same data.
 */
public class AlephNebulaSessionFactory implements AlephSessionFactory {

    private static final Logger LOG = LoggerFactory.getLogger(AlephNebulaSessionFactory.class);

    private static final Map<String, NebulaGraph> SPACES = new ConcurrentHashMap<>();

    private final Configuration configuration;
    private final NebulaGraph graph;

    public AlephNebulaSessionFactory(Configuration configuration, List<HostAddress> hosts, String space,
                                     String username, String password, NebulaPoolConfig poolConfig) {
        this.configuration = configuration;
        this.graph = SPACES.computeIfAbsent(space, s -> new NebulaGraph());
        LOG.info("Graph space {} (configured hosts {}, user {}, pool {}-{}) served by the in-memory graph", space,
                hosts, username, poolConfig.getMinConnSize(), poolConfig.getMaxConnSize());
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    @Override
    public AlephSession openSession() {
        return graph::execute;
    }
}
