/*
 * Node for a use statement that carries optional datasource, database and schema names. The SQL
 * type is always USE, and the Lombok builder on the constructor lets callers set any subset of the
 * names, leaving the rest null.
 */
package com.rallavex.bigmeta.parse.ast.schema;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.enums.SqlType;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UseSchema extends BaseSchema{

    private String datasourceName;
    private String databaseName;
    private String databaseSchemaName;

    @Builder
    public UseSchema(NodePosition position, String datasourceName, String databaseName ,String databaseSchemaName){
        super(position, SqlType.USE);
        this.datasourceName = datasourceName;
        this.databaseName = databaseName;
        this.databaseSchemaName = databaseSchemaName;
    }
}
