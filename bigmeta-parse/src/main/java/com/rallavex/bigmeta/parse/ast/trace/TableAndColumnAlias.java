/*
 * Pairs a table alias with a field alias. Both are read through getters only.
 */
package com.rallavex.bigmeta.parse.ast.trace;

import lombok.Getter;

@Getter
public class TableAndColumnAlias {

    private String tableAlias;
    private String fieldAlias;

    public TableAndColumnAlias(String tableAlias, String fieldAlias) {
        this.tableAlias = tableAlias;
        this.fieldAlias = fieldAlias;
    }

}
