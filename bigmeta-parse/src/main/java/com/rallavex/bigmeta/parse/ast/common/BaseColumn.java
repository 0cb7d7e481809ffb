package com.rallavex.bigmeta.parse.ast.common;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A column by name, with the table it is read from when known.
 */
@Data
@NoArgsConstructor
public class BaseColumn {

    private String name;

    private BaseTable baseTable;

    public BaseColumn(String name) {
        this.name = name;
    }
}
