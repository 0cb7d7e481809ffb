/*
 * Parsed COMMENT_ON statement that attaches text to either a table or a column named by a
 * multi-part name. Type, name and content are fixed in the constructor. Only the guid can change:
 * it is set later through the Lombok setter, read back with getGuid, and stays null until it is
 * set.
 */
package com.rallavex.bigmeta.parse.ast.schema;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.enums.SqlType;
import lombok.Setter;

public class CommentSchema extends BaseSchema {

    public enum Type {
        TABLE, COLUMN
    }

    private final Type type;

    private final MultiplePartName name;

    @Setter
    private String guid;

    private final String content;

    public CommentSchema(NodePosition position, Type type, MultiplePartName name, String content) {
        super(position, SqlType.COMMENT_ON);
        this.type = type;
        this.name = name;
        this.content = content;
    }

    public Type getType() {
        return type;
    }

    public MultiplePartName getName() {
        return name;
    }

    public String getGuid() {
        return guid;
    }

    public String getContent() {
        return content;
    }

}
