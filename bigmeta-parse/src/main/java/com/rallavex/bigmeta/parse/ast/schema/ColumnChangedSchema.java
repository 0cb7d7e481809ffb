/*
 * Value object for one column change. The old name, new name and data type are fixed by the
 * builder, while the comment, the column to place it after and the first-position flag are
 * optional and set later; the Boolean flag stays null when unset. Lombok generates the getters,
 * the setters for the non-final fields, equals, hashCode and toString.
 */
package com.rallavex.bigmeta.parse.ast.schema;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class ColumnChangedSchema {
    private final String oldName;
    private final String newName;
    private final String dataType;
    private String comment;
    private String afterColumn;
    private Boolean isFirst;

    @Builder
    public ColumnChangedSchema(String oldName, String newName, String dataType) {
        this.oldName = oldName;
        this.newName = newName;
        this.dataType = dataType;
    }

}
