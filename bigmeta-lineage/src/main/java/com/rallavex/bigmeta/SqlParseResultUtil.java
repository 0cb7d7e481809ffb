/*
 * Turns batches of JSON messages, each describing a SQL script, into per-statement results that
 * hold lineage or schema entity data. parseSqlToEntityDataList decodes the messages into
 * SqlScriptContext objects. doParseSqlToEntityData builds ParserOptions for each script from
 * system properties and the datasource type. executeParse runs the lineage parser and converts
 * each parse result into DDL schema entities or DML lineage entities. parseSqlToEntityDataList
 * catches failures and turns them into failed Result entries, so callers get one list that mixes
 * successes and errors. Redis is shared state here: it records seen SQL ids when deduplication is
 * on, and it stores the column lists of complete tables.
 */
package com.rallavex.bigmeta;

import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.common.CommentUtils;
import com.rallavex.bigmeta.common.RedisUtils;
import com.rallavex.bigmeta.common.Result;
import com.rallavex.bigmeta.context.SqlContext;
import com.rallavex.bigmeta.context.SqlScriptContext;
import com.rallavex.bigmeta.convert.LineageEntityConvert;
import com.rallavex.bigmeta.convert.entity.edge.ImpactEdge;
import com.rallavex.bigmeta.convert.entity.edge.enums.ImpactLevel;
import com.rallavex.bigmeta.convert.entity.edge.enums.ImpactType;
import com.rallavex.bigmeta.convert.entity.tag.SqlTag;
import com.rallavex.bigmeta.convert.entity.tag.Table;
import com.rallavex.bigmeta.convert.model.EntityData;
import com.rallavex.bigmeta.lineage.LineageUtil;
import com.rallavex.bigmeta.lineage.model.SqlParseResult;
import com.rallavex.bigmeta.parse.enums.SqlDialect;
import com.rallavex.bigmeta.parse.enums.SqlParserType;
import com.rallavex.bigmeta.parse.enums.SqlType;
import com.rallavex.bigmeta.parse.model.ParserOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Deprecated
public class SqlParseResultUtil {

    /**
     * Matches a semicolon and the whitespace around it only when an even number of single quotes
     * follows it, so semicolons inside quoted literals are not split points.
     */
    private static final String SQL_SPLIT_REGEX = "\\s*;\\s*(?=([^']*'[^']*')*[^']*$)";

    /**
     * Case-insensitive match of text starting with "use", capturing everything after it as the
     * database name.
     */
    private static Pattern USE_DB_PATTERN = Pattern.compile("^use\\s*(.*)", Pattern.CASE_INSENSITIVE);

    private static ExecutorService executorService = Executors.newFixedThreadPool(1);

    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Returns the JSON array text of parseSqlToEntityDataList's results; a null or empty message
     * list short-circuits to "[]".
     */
    public static String parseSqlToEntityData(List<String> messageList, String datasourceName, String datasourceType){
        if(CollectionUtils.isEmpty(messageList)){
            return "[]";
        }
        List<Result<List<EntityData>>> resAllList=  parseSqlToEntityDataList(messageList,  datasourceName,  datasourceType);

        for(Result<List<EntityData>> item : resAllList){
            if(item.getIsSuccess()){
            }
        }

        return JSONObject.toJSONString(resAllList);
    }

    /**
     * Messages that fail to decode get an error Result carrying the raw message and no SQL id, and
     * they are left out of parsing. The rest are parsed together; if that whole step throws, one
     * failed Result holding only the exception message is appended. All decode errors therefore
     * come before all parse results, not in message order.
     */
    public static List<Result<List<EntityData>>> parseSqlToEntityDataList(List<String> messageList, String datasourceName, String datasourceType){
        if(CollectionUtils.isEmpty(messageList)){
            return new ArrayList<>();
        }
        List<Result<List<EntityData>>> resAllList = new ArrayList<>();
        List<SqlScriptContext> sqlScriptContexts = new ArrayList<>(messageList.size());
        for (String message : messageList) {
            try{
                SqlScriptContext scriptContext = JSONObject.parseObject(message, SqlScriptContext.class);
                String traceId = scriptContext.getTraceId();
                // A blank trace id is replaced with a random UUID, so every decoded script carries
                // a trace id into its ParserOptions.
                if(StringUtils.isBlank(traceId)){
                    traceId =  UUID.randomUUID().toString();
                    scriptContext.setTraceId(traceId);
                }
                sqlScriptContexts.add(scriptContext);
            }catch (Exception e){
                resAllList.add(getErrorResult(message, null, "message json parse fail"));
                continue;
            }
        }

        try{
            List<Result<List<EntityData>>> resList = doParseSqlToEntityData(sqlScriptContexts, datasourceName, datasourceType);
            resAllList.addAll(resList);
        }catch (Exception e){
            Result<List<EntityData>> item = new Result<>();
            item.setIsSuccess(false);
            item.setErrorMessage(e.getMessage());
            resAllList.add(item);
        }

        return resAllList;
    }

    /**
     * Builds fresh ParserOptions for each script, splits the script into statements and appends
     * every statement's results in order. This method does not catch exceptions itself, so one
     * script's exception ends the whole batch.
     */
    public static List<Result<List<EntityData>>> doParseSqlToEntityData(List<SqlScriptContext> scriptList, String datasourceName, String datasourceType) {
        if (CollectionUtils.isEmpty(scriptList)) {
            return Collections.emptyList();
        }
        List<Result<List<EntityData>>> resultEntityList = new ArrayList<>();
        for (SqlScriptContext scriptContext : scriptList) {

            SqlParserType parserType = null;
            if (scriptContext.getSqlParserType() != null) {
                // valueOf throws IllegalArgumentException for a name that SqlParserType does not
                // define, which aborts all remaining scripts.
                parserType = SqlParserType.valueOf(scriptContext.getSqlParserType());
            }
            ParserOptions parserOptions = ParserOptions.builder().sqlParserType(parserType).build();
            parserOptions.setDatasourceName(datasourceName);
            parserOptions.setTraceId(scriptContext.getTraceId());
            parserOptions.setNeedCheckMeta(true); //血缘解析到数据时生成实体信息

            SqlDialect dialect = SqlDialect.find(datasourceType);

            String allSql = scriptContext.getSqlScript();
            // An unknown datasource type fails each script separately with an error result that
            // has no SQL id, and parsing moves on to the next script.
            if (dialect == null) {
                resultEntityList.add(getErrorResult(allSql, null, "lack datasource Type"));
                continue;
            }
            parserOptions.setSqlDialect(dialect);

            String isCaseSensitive = System.getProperty("meta_fetcher_case_sensitive");
            // Only the exact string "true" turns case sensitivity on; an unset property or "TRUE"
            // leaves it off.
            parserOptions.setCaseSensitiveMode("true".equals(isCaseSensitive));
            
            parserOptions.setContextDb(scriptContext.getContextDb());

            // 扫描环境配置支持metadata预注入
            parserOptions.setPreMetadata(scriptContext.getPreMetadata());

            //给lineage赋予createTime Long collectTime,根据整个sql脚本获取collectTime
            Long collectTime = System.currentTimeMillis();

            // preSplitSqlScript returns a one-element list, so this loop runs once per script, on
            // the whole formatted script.
            List<SqlContext> sqlList = preSplitSqlScript(allSql);
            for(SqlContext sqlcontext : sqlList){
                String sql = sqlcontext.getSingleSql();

                Boolean distinctSqlIdCheckSwitch = false;
                // The switch is read again for every statement, so a change to the property takes
                // effect partway through a batch.
                String checkSwitch = System.getProperty("distinctSqlIdCheckSwitch");
                if("true".equals(checkSwitch)){
                    distinctSqlIdCheckSwitch = true;
                }

                // sql指纹
                String sqlId = LineageEntityConvert.genSqlId(sql);
                // Set on the shared options so executeParse can attach this id to its failed
                // results.
                parserOptions.setSqlId(sqlId);  //统一设置给每一条sql

                // A SQL id already present in Redis yields an empty successful result with no
                // reparse. Otherwise the id is stored before parsing, so a statement that then
                // fails still counts as seen on later calls.
                if(distinctSqlIdCheckSwitch){
                    String exist = RedisUtils.getByKey(sqlId);
                    if(StringUtils.isNotBlank(exist)){
                        Result<List<EntityData>> emptyRes = Result.successWithData(Collections.EMPTY_LIST);
                        resultEntityList.add(emptyRes);
                        continue;
                    }else{
                        RedisUtils.putKeyValue(sqlId, "true");
                    }

                }

                long sqlStart = System.currentTimeMillis();
                // executeParse reads its SQL from the context, so the script text is overwritten
                // here with the single formatted statement.
                scriptContext.setSqlScript(sql);
                List<Result<List<EntityData>>> entityData = new ArrayList<>();

                // A blank use-db leaves any earlier useDatabase on the options untouched;
                // preSplitSqlScript supplies an empty one, so this branch is not taken with that
                // splitter.
                if (StringUtils.isNotBlank(sqlcontext.getUseDb())) {
                    parserOptions.setUseDatabase(sqlcontext.getUseDb());
                }

                entityData = executeParse(scriptContext, datasourceName, parserOptions, collectTime);
                // Only the first result is checked, because a parser failure comes back as a
                // one-element list. A failure whose message contains "lack column" is replaced by
                // an error carrying the SQL, its id and code BIGMETA_LINEAGE_001. Other failures
                // are appended unchanged.
                if(entityData.get(0).getIsSuccess() == false && StringUtils.contains(entityData.get(0).getErrorMessage(), "lack column")){
                    //跳过lack column类型的错误
                    Result result = getErrorResult(sql, sqlId, entityData.get(0).getErrorMessage());
                    result.setErrorCode("BIGMETA_LINEAGE_001");
                    resultEntityList.add(result);  //存在缺失column的语句也直接跳过
                    continue;
                }
                resultEntityList.addAll(entityData);

                long sqlEnd = System.currentTimeMillis();
                long l = sqlEnd - sqlStart;

            }

        }
        return resultEntityList;
    }

    /**
     * Runs the lineage parser on the context's SQL and converts each parse result by statement
     * type. A parser failure returns a single failed Result at once. Any exception, including an
     * unsupported type, appends one failed Result after the results already converted, and that
     * failed Result carries parserOptions' SQL id.
     */
    public static List<Result<List<EntityData>>> executeParse(SqlScriptContext scriptContext, String datasourceName, ParserOptions parserOptions, Long collectTime) {
        String sql = scriptContext.getSqlScript();

        List<Result<List<EntityData>>> entityList = new ArrayList<>();
        try {

            Result<List<SqlParseResult>> parseResults = LineageUtil.getLineage(sql, parserOptions);
            if (!parseResults.getIsSuccess()) {
                Result<List<EntityData>> res = new Result<>();
                res.setErrorMessage(parseResults.getErrorMessage());
                res.setIsSuccess(false);
                res.setSqlGuid(parserOptions.getSqlId());
                entityList.add(res);
                return entityList;
            }

            //创建lineage
            for (SqlParseResult parseResult : parseResults.getContent()) {
                SqlType sqlType = parseResult.getSqlType();

                // bizTime 为 0 时视为未设置
                Long srcSysUpdateTime = scriptContext.getBizTime();
                // For example, a bizTime of 0 is passed on as null, while 1700 stays 1700.
                if (srcSysUpdateTime != null && srcSysUpdateTime == 0L) {
                    srcSysUpdateTime = null;
                }

                // sql指纹
                String sqlId = LineageEntityConvert.genSqlId(sql);
                if (SqlType.DDL_SQL_TYPES.contains(sqlType)) {
                    // DDL conversion receives no SQL id; only the DML branch tags entities with
                    // it.
                    List<EntityData> entityDatas = LineageEntityConvert.convertSchemaEntityData(parseResult, datasourceName, parserOptions, srcSysUpdateTime, collectTime);
                    String tableGuid = null;
                    for (EntityData entityData : entityDatas) {
                        if ("Table".equals(entityData.getTypeCode())) {
                            Table table = (Table) entityData.getData();
                            tableGuid = table.getGuid();
                        }
                    }
                    // Stores the column names of complete tables in Redis, keyed by table guid.
                    cacheTableSchema(entityDatas);

                    entityList.add(Result.successWithData(entityDatas));
                } else if (SqlType.DML_SQL_TYPES.contains(sqlType)) {
                    // Unlike LineageEntityThread, this passes the SQL id and the flag true.
                    List<EntityData> entityDatas = LineageEntityConvert.convertLineageEntityData(sqlId, parseResult, datasourceName, parserOptions, srcSysUpdateTime, collectTime, true);
                    String sqlTagId = null;
                    String dstTable = null;         //sql目标
                    Set<String> srcTable = new HashSet<>();    //sql要素
                    Boolean isCompleteData = false;
                    Boolean onlyExistInDirect = true;
                    // dstTable ends as the destination of the last table-level edge of type direct
                    // or all, and srcTable collects the sources of all such edges.
                    // onlyExistInDirect stays true only when no edge of type direct or all exists.
                    for (EntityData entityData : entityDatas) {
                        if ("LineageSqlTag".equals(entityData.getTypeCode())) {
                            SqlTag sqlTag = (SqlTag) entityData.getData();
                            sqlTagId = sqlTag.getGuid();
                            isCompleteData = entityData.getIsCompleteData();
                        }
                        if ("LineageImpactEdge".equals(entityData.getTypeCode())) {
                            ImpactEdge impactEdge = (ImpactEdge) entityData.getData();
                            if (ImpactLevel.TABLE.getValue().equals(impactEdge.getLevel()) &&
                                    (ImpactType.DIRECT.getValue().equals(impactEdge.getType()) ||
                                            ImpactType.ALL.getValue().equals(impactEdge.getType()))) {
                                dstTable = impactEdge.getDstGuid();
                                srcTable.add(impactEdge.getSrcGuid());
                            }
                            if (ImpactType.DIRECT.getValue().equals(impactEdge.getType()) ||
                                    ImpactType.ALL.getValue().equals(impactEdge.getType())) {
                                onlyExistInDirect = false;
                            }
                        }
                    }
                    if (!CollectionUtils.isEmpty(srcTable) && StringUtils.isBlank(dstTable)) {
                    }
                    if (onlyExistInDirect) {
                    }

                    cacheTableSchema(entityDatas);
                    final Result result = Result.successWithData(entityDatas);
                    // The SQL id on the success result lets callers match entities to their
                    // statement.
                    result.setSqlGuid(sqlId);
                    entityList.add(result);
                } else {
                    // Caught below, so an unsupported type becomes a failed Result with this
                    // message.
                    throw new RuntimeException("unSupport sqlType");
                }
            }

        } catch (Exception e) {
            Result<List<EntityData>> res = new Result<>();
            res.setErrorMessage(e.getMessage());
            res.setIsSuccess(false);
            res.setSqlGuid(parserOptions.getSqlId());
            entityList.add(res);
            return entityList;
        }
        return entityList;
    }

    /**
     * Does nothing when the system property cache_table_shutDown is exactly "true". Otherwise each
     * Table entity flagged complete has its column names joined by commas under its guid: columns
     * id and name give "id,name". Once the first complete check holds, the second condition adds
     * nothing.
     */
    private static void cacheTableSchema(List<EntityData> entityDataList) {
        String cacheShut = System.getProperty("cache_table_shutDown");
        if ("true".equals(cacheShut)) {
            return;
        }
        for (EntityData entityData : entityDataList) {
            if ("Table".equals(entityData.getTypeCode()) && entityData.getIsCompleteData() &&
                    (entityData.getIsCompleteData() || entityData.getIsChildrenCompleteData())) {
                Table table = (Table) entityData.getData();
                List<String> columns = table.getColumns().stream().map(x -> x.getName()).collect(Collectors.toList());
                String columnStr = columns.stream().collect(Collectors.joining(","));
                RedisUtils.putKeyValue(table.getGuid(), columnStr);
            }
        }
    }

    // 整个脚本作为单条sql处理，不做拆分
    private static List<SqlContext> preSplitSqlScript(String allSql) {
        // Gives one SqlContext with the trimmed, formatted script and an empty use-db; a null
        // script throws NullPointerException at trim.
        List<SqlContext> sqlAndUseDbList = new ArrayList<>();

        String lastUseDb = "";
        String sql = allSql.trim();
        sql = formatSql(sql);

        sqlAndUseDbList.add(new SqlContext(sql, lastUseDb));

        return sqlAndUseDbList;
    }

    // 统一逻辑,去除分号，去除注释
    public static String formatSql(String sql) {
        // 解决首尾换行符、首尾 ; 问题
        String sqlTrim = sql.trim();
        // Repeats until no semicolon ends the text: "select 1;;" becomes "select 1". Whitespace
        // stops the loop, so "select 1; ;" becomes "select 1; ".
        while (sqlTrim.endsWith(";")) {
            sqlTrim = sqlTrim.substring(0, sqlTrim.length() - 1);
        }

        // Only texts longer than 13 characters are checked. Their first 12 characters,
        // upper-cased, must start with "CREATE VIEW", so "create view v as" qualifies but "create
        // view" with two spaces does not. Comments are removed only when the removeComment
        // property is also "true".
        if (sqlTrim.length() > 13) {
            String prefix = sqlTrim.substring(0, 12).toUpperCase(Locale.ROOT);
            if (prefix.startsWith("CREATE VIEW")) {
                String removeComment = System.getProperty("removeComment");
                if("true".equals(removeComment)){
                    sqlTrim = CommentUtils.removeComment(sqlTrim);
                }
            }
        }
        return sqlTrim;
    }

    /**
     * sqlId may be null, as it is for undecodable messages and unknown datasource types.
     */
    private static Result getErrorResult(String sql, String sqlId, String errorMessage) {
        Result errorRes = Result.failWithMessage(errorMessage);
        errorRes.setSql(sql);
        errorRes.setSqlGuid(sqlId);
        errorRes.setErrorMessage(errorMessage);
        return errorRes;
    }


}
