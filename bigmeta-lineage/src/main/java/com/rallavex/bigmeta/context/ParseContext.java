/*
 * Mutable holder for the state passed along while a collected SQL script is parsed. Lombok's @Data
 * generates its getters, setters, equals, hashCode and toString. Only metadata starts as an empty
 * HashMap, so entries can be added without a null check. sqlNodes, variables and every other
 * reference field start null until a caller sets them.
 */
package com.rallavex.bigmeta.context;

import com.rallavex.bigmeta.custom.ParseMessageContentType;
import com.rallavex.bigmeta.custom.SqlDetail;
import com.rallavex.bigmeta.custom.TaskContent;
import lombok.Data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于解析sql脚本过程中，在解析上下文中传递的数据
 */
@Data
public class ParseContext {
    // 当前采集任务全量内容
    private TaskContent taskContent;
    // 当前解析事件类型
    private ParseMessageContentType parseMessageContentType;
    // 当前数据源类型
    private String datasourceType;
    // 当前流程是否更新schema
    private boolean updateSchema;
    // 当前数据源名
    private String datasourceName;
    // 当前库名（即连接数据源时，指定的当前库）
    private String contextDb;
    // 当前正在处理的use 库名
    private String useDatabase;
    /**
     * Starts null, and this class never derives it from contextDb or useDatabase, so whoever sets
     * it must keep the two consistent.
     */
    private String databaseSchema;
    // database与useDatabase合并入schema后，对应的useDatabaseSchema
    private String useDatabaseSchema;
    /**
     * These timestamps are boxed Longs, so they stay null until set, and unboxing an unset one
     * throws a NullPointerException.
     */
    private Long bizTime;
    private Long collectTime;
    // sql语句解析器，antlr或sqlparser
    private String parserType;

    // 该条消息下，所有分割后的sql语句
    private List<SqlDetail> sqlNodes;

    // 元数据
    private Map<String, List<String>> metadata = new HashMap<>();
    // 当前变量k-v
    private Map<String, String> variables;
    // 租户ID
    private String tenantId;
    // 链路id
    private String traceId;
    // 解析时间戳
    private Long startParsedTimestamp;
}
