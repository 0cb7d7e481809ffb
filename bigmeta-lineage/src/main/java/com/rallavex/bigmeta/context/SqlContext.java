package com.rallavex.bigmeta.context;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 用于记录sql解析过程中，sql解析内容修改过程
 */
@Data
@AllArgsConstructor
public class SqlContext  {

    // 当前正在解析的sql
    private String singleSql;
    // 使用的库
    private String useDb;
}
