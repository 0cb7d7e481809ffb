/*
 * Holds a column's caliber: expression, SQL and related text.
 */
package com.rallavex.bigmeta.controller.web.entity.vo;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class ColumnCaliberVO {
    private String expression;
    private String sql;
    private String functions;
    private String bizCaliber;
    private String tableSql;

    /**
     * Fills only expression and sql; the other three fields stay null.
     */
    public ColumnCaliberVO(String expression, String sql) {
        this.expression = expression;
        this.sql = sql;
    }
}
