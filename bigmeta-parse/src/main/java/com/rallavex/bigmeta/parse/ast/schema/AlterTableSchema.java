/*
 * Parsed form of an ALTER_TABLE statement whose Type distinguishes renaming a table, renaming a
 * view and modifying properties. The builder sets only the position, the type and the source table
 * name; the new name and the modified-property map are set later through setters, and either one
 * stays null if never set.
 */
package com.rallavex.bigmeta.parse.ast.schema;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.enums.SqlType;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import java.util.Map;

@Getter
public class AlterTableSchema extends BaseSchema {

    public enum Type {
        RENAME_TABLE,
        RENAME_VIEW,
        MODIFY_PROPERTIES
    }

    private final Type type;

    private final MultiplePartName tableName;

    @Setter
    private MultiplePartName newTableName;

    @Setter
    private Map<String, String> modifiedProperties;


    @Builder
    public AlterTableSchema(NodePosition position, Type type, MultiplePartName tableName) {
        super(position, SqlType.ALTER_TABLE);
        this.type = type;
        this.tableName = tableName;
    }

}
