package com.rallavex.bigmeta.parse.ast.schema;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.common.CreationColumn;
import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.enums.SqlType;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * Description: ChangeInfo TableA CHANGE COLUMN a a1 string comment
 * "虚拟ColumnMeta" Rename TableA.a TO TableA.a1
 * Add TableA ADD COLUMNS c1 string
 * Replace TableA REPLACE COLUMNS (a1 string comment, c1 date comment)
 */
@Getter
public class AlterColumnSchema extends BaseSchema {

    /**
     * Which of the statement forms in the class description this node holds.
     */
    public enum Type {
        CHANGE_INFO,
        ADD_COLUMN,
        REPLACE_COLUMN
    }

    private final Type type;

    private final MultiplePartName tableName;

    @Setter
    private String lastTableGuid;

    @Setter
    private ColumnChangedSchema changedColumn;

    @Setter
    private List<CreationColumn> creationColumns;


    /**
     * sqlType is always ALTER_COLUMN. The builder only takes position, type and table name.
     * lastTableGuid, changedColumn and creationColumns stay null until their setters are called.
     */
    @Builder
    public AlterColumnSchema(NodePosition position, Type type, MultiplePartName tableName) {
        super(position, SqlType.ALTER_COLUMN);
        this.type = type;
        this.tableName = tableName;
    }

}
