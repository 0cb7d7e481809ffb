/*
 * Declares how create, alter and drop operations are issued for two kinds of schema objects,
 * entities and relationships. Create and alter take a Table model, and alter also takes the
 * columns to add and to drop. Drop takes only a name, and every operation may fail with an Aleph
 * or dialect execution exception.
 */
package com.rallavex.bigmeta.lake.storage.admin.dialect;

import com.rallavex.aleph.core.exception.AlephExecutionException;
import com.rallavex.bigmeta.lake.storage.admin.exception.DialectExecutionException;
import com.rallavex.bigmeta.lake.storage.admin.model.Column;
import com.rallavex.bigmeta.lake.storage.admin.model.Table;

public interface DDLExecutor {

    void createEntity(Table entity) throws AlephExecutionException, DialectExecutionException;

    void createRelationship(Table relationship) throws AlephExecutionException, DialectExecutionException;

    void alterEntity(Table entity, Column[] add, Column[] drop) throws AlephExecutionException,
            DialectExecutionException;

    void alterRelationship(Table relationship, Column[] add, Column[] drop) throws AlephExecutionException,
            DialectExecutionException;

    void dropEntity(String entity) throws AlephExecutionException, DialectExecutionException;

    void dropRelationship(String relationship) throws AlephExecutionException, DialectExecutionException;

}
