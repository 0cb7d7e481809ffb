package com.rallavex.bigmeta.context;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * 用于直接解析SQL脚本解析时传递解析上下文
 */
@Data
public class SqlScriptContext {
    // 待解析SQL脚本
    private String sqlScript;
    // 所在db
    private String contextDb;
    // 业务时间
    private Long bizTime;
    // 租户ID
    private String tenantId;
    // sql语句解析器，antlr或sqlparser
    private String sqlParserType;
    // 前置元数据
    private Map<String, List<String>> preMetadata;
    // 验证模式，仅仅验证SQL语句合法性
    private Boolean validateMode = false;
    // 当前为测试模式，不发送任何事件，只返回解析血缘等
    private Boolean isTest = false;
    // 链路id
    private String traceId;
    // 业务描述
    private String describe;
}
