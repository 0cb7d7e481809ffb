package com.rallavex.bigmeta.custom;

import lombok.Data;

/**
 * @desc message sql 内容实体
 */
@Data
public class SqlDetail {

    private String sql;

    private String sqlDialect;

    /**
     * This is boxed, so it stays null when not set.
     */
    private Boolean caseSensitive;

}
