package com.rallavex.bigmeta.parse.ast.common;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * A column declared by a CREATE / ALTER statement or a table function's column definition list.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class CreationColumn extends BaseColumn {

    private String dataType;

    private String comment;

    public CreationColumn(String name) {
        super(name);
    }

    public CreationColumn(String name, String dataType, String comment) {
        super(name);
        this.dataType = dataType;
        this.comment = comment;
    }
}
