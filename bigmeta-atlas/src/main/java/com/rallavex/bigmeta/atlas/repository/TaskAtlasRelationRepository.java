/*
 * Declares one lookup, from task GUID strings to the set of SQL GUIDs inside them.
 */
package com.rallavex.bigmeta.atlas.repository;

import java.util.Collection;
import java.util.Set;

public interface TaskAtlasRelationRepository {

    /**
     * 从任务穿透获取所有的sql guid
     *
     * @param taskGuidCollection
     * @return
     */
    Set<String> traverseSqlCollectionInTask(Collection<String> taskGuidCollection);
}
