/*
 * Holds the parsed parts of a create statement as a BaseSchema node. The target name and its guid
 * are fixed at construction. The liked table name, column and partition definitions, comment,
 * location and the temporary, if-not-exists and external flags are all set afterwards through the
 * Lombok setters.
 */
package com.rallavex.bigmeta.parse.ast.schema;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.common.CreationColumn;
import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.enums.SqlType;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Getter
@Setter
public class CreateSchema extends BaseSchema {

    private final MultiplePartName name;

    private final String nameGuid;

    private MultiplePartName likedTableName;

    private List<CreationColumn> creationColumns;

    private List<CreationColumn> partitions;

    private String comment;

    private String location;

    private boolean isTemporary;

    private boolean isCreateIfNotExists;

    private boolean isExternal;

    public CreateSchema(NodePosition position, @NonNull MultiplePartName name, String guid, SqlType sqlType) {
        super(position, sqlType);
        this.name = name;
        this.nameGuid = guid;
    }

    /**
     * Lets the SQL type passed to the constructor be replaced after the node is built.
     */
    public void setSqlType(SqlType sqlType) {
        this.sqlType = sqlType;
    }
}
