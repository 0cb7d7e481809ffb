package com.rallavex.aleph.core.session;

import com.rallavex.aleph.core.condition.Statement;
import com.rallavex.aleph.core.exception.AlephExecutionException;
import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.aleph.core.mapper.Models;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the maker's graph ORM (aleph) over Nebula Graph, backed by a small in-memory engine:
 * runs statements through sessions of its factory and maps the result rows. Failures of the select
 * methods throw {@link AlephExecutionException}; execute answers false instead.
 */
public class AlephSessionTemplate {

    private static final Logger LOG = LoggerFactory.getLogger(AlephSessionTemplate.class);

    private final AlephSessionFactory sessionFactory;

    private AlephSessionTemplate(AlephSessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    public static AlephSessionTemplate newInstance(AlephSessionFactory sessionFactory) {
        return new AlephSessionTemplate(sessionFactory);
    }

    /** Runs the statement(s); false when one fails. */
    public boolean execute(String ngql) {
        try {
            run(ngql);
            return true;
        } catch (AlephExecutionException e) {
            LOG.warn("nGQL failed: {} ({})", ngql, e.getMessage());
            return false;
        }
    }

    public List<Map<String, Object>> selectMaps(String ngql) {
        return run(ngql);
    }

    /** The first column of each row: vertex ids, or edges for a traversal yielding E(T.it()). */
    @SuppressWarnings("unchecked")
    public <R> List<R> selectObjectList(String ngql) {
        return run(ngql).stream().map(row -> (R) row.values().iterator().next()).collect(Collectors.toList());
    }

    public List<Model.E<Object, String, String>> selectEdgeList(String ngql) {
        return selectObjectList(ngql);
    }

    public <T> List<T> selectList(String ngql, Class<T> type) {
        return run(ngql).stream().map(row -> Models.bind(row, type)).collect(Collectors.toList());
    }

    public <T> T selectOne(String ngql, Class<T> type) {
        List<T> list = selectList(ngql, type);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The first path a FIND PATH statement yields, or null. */
    public Model.P selectPath(String ngql) {
        List<Object> paths = selectObjectList(ngql);
        return paths.isEmpty() ? null : (Model.P) paths.get(0);
    }

    public void save(Statement statement) {
        run(statement.render());
    }

    public void delete(Statement statement) {
        run(statement.render());
    }

    private List<Map<String, Object>> run(String ngql) {
        return sessionFactory.openSession().execute(ngql);
    }
}
