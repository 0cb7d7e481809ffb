package com.rallavex.aleph.core.session;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's graph ORM (aleph) over Nebula Graph, backed by a small in-memory engine:
 * a session runs nGQL and answers the result rows (column name to value, in yield order).
 */
public interface AlephSession {

    List<Map<String, Object>> execute(String ngql);
}
