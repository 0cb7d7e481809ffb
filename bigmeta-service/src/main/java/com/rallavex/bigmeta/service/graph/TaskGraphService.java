/*
 * Declares lookups from one or many task GUIDs to their SQL GUIDs.
 */
package com.rallavex.bigmeta.service.graph;

import java.util.Collection;
import java.util.List;

public interface TaskGraphService {

    List<String> listSqlGuid(String taskGuid);

    List<String> traverseSqlGuidCollection(Collection<String> taskGuidCollection);
}
