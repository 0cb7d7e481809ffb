/*
 * Node for a delete statement: the constructor fixes the SQL type to DELETE and stores the target
 * table name, readable only through its getter.
 */
package com.rallavex.bigmeta.parse.ast.schema;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.enums.SqlType;

import lombok.Getter;

public class DeleteSchema extends BaseSchema {

    @Getter
    private final MultiplePartName tableName;

    public DeleteSchema(NodePosition nodePosition, MultiplePartName tableName) {
        super(nodePosition, SqlType.DELETE);
        this.tableName = tableName;
    }
}
