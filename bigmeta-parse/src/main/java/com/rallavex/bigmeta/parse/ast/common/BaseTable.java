package com.rallavex.bigmeta.parse.ast.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A table by name (its alias, or "" when the column is unqualified).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BaseTable {

    private String name;
}
