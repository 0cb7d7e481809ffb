/*
 * Turns a JSON parse message into a JSON lineage result by parsing each SQL node in order and
 * converting what each statement yields into entity data. parse deserializes the message, builds a
 * ParseContext and sets MDC keys, then doParseListOfOrderedSql walks the nodes by index through
 * doParseSingleSql. The ParseContext is shared mutable state across that loop: USE statements
 * change the current database for later nodes, CREATE columns are cached as metadata for later
 * statements, and COMMENT ON schemas are gathered until every node is done. Afterwards task
 * entities are prepended, DDL results may be dropped, and the whole list is serialized with
 * success and failure counts.
 */
package com.rallavex.bigmeta;

import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.common.MessageResolveResult;
import com.rallavex.bigmeta.common.Result;
import com.rallavex.bigmeta.context.ParseContext;
import com.rallavex.bigmeta.convert.MessageLineageEntityConvert;
import com.rallavex.bigmeta.convert.enums.TableType;
import com.rallavex.bigmeta.convert.model.EntityData;
import com.rallavex.bigmeta.convert.schema.base.BaseEntity;
import com.rallavex.bigmeta.convert.schema.base.TagType;
import com.rallavex.bigmeta.convert.schema.tag.SqlTag;
import com.rallavex.bigmeta.convert.schema.tag.TableTag;
import com.rallavex.bigmeta.custom.FillComment;
import com.rallavex.bigmeta.custom.ModifyDroppedEntityGuid;
import com.rallavex.bigmeta.custom.ModifyTempTableGuid;
import com.rallavex.bigmeta.custom.ParseMessage;
import com.rallavex.bigmeta.custom.ParseMessageContentType;
import com.rallavex.bigmeta.custom.SqlDetail;
import com.rallavex.bigmeta.custom.TaskContent;
import com.rallavex.bigmeta.lineage.LineageMetaFetcher;
import com.rallavex.bigmeta.lineage.LineageUtil;
import com.rallavex.bigmeta.lineage.model.SqlParseResult;
import com.rallavex.bigmeta.parse.AstUtils;
import com.rallavex.bigmeta.parse.ast.common.BaseColumn;
import com.rallavex.bigmeta.parse.ast.schema.CommentSchema;
import com.rallavex.bigmeta.parse.ast.schema.CreateSchema;
import com.rallavex.bigmeta.parse.ast.schema.UseSchema;
import com.rallavex.bigmeta.parse.build.context.SnoopContext;
import com.rallavex.bigmeta.parse.enums.SqlDialect;
import com.rallavex.bigmeta.parse.enums.SqlParserType;
import com.rallavex.bigmeta.parse.enums.SqlType;
import com.rallavex.bigmeta.parse.exception.LineageErrorCode;
import com.rallavex.bigmeta.parse.exception.MissingMetadataException;
import com.rallavex.bigmeta.parse.exception.MissingVariableException;
import com.rallavex.bigmeta.parse.exception.ParseException;
import com.rallavex.bigmeta.parse.exception.UnSupportSchemaException;
import com.rallavex.bigmeta.parse.exception.UnSupportScopeException;
import com.rallavex.bigmeta.parse.exception.WrongMetadataException;
import com.rallavex.bigmeta.parse.meta.IMetaFetcher;
import com.rallavex.bigmeta.parse.model.ParserOptions;
import com.rallavex.bigmeta.parse.util.LogUtils;
import com.rallavex.bigmeta.parse.util.SqlUtils;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * 解析SQL或者消息体
 *
 */
public class MessageParser {

    /**
     * Shared by every static method here; logging goes through LogUtils, and the MDC keys set in
     * initMDC and doParseSingleSql tag each line written on the current thread.
     */
    private static final Logger logger = LoggerFactory.getLogger(MessageParser.class);
    /**
     * Returned as-is when the context has no SQL nodes, so that case yields a bare array rather
     * than a serialized MessageResolveResult.
     */
    private static final String EMPTY_JSON_ARRAY = "[]";
    /**
     * System property values are compared with this string using equals, so only the exact
     * lowercase "true" turns a switch on; a missing property or "TRUE" leaves it off.
     */
    private static final String JVM_ARGUMENT_VALUE_TRUE = "true";


    /**
     * 解析解析message
     * @param message
     * @param datasourceName
     * @param datasourceType
     * @return
     */
    public static String parse(String message, String datasourceName, String datasourceType) {
        // Null and empty messages are rejected the same way before any JSON work, because
        // StringUtils.isEmpty treats both as empty.
        if (StringUtils.isEmpty(message)) {
            throw new IllegalStateException("Invalid task");
        }
        ParseMessage parseMessage;
        try {
            parseMessage = JSONObject.parseObject(message, ParseMessage.class);
        } catch (Exception e) {
            // Any deserialization failure is reported with a fixed message and the cause is not
            // attached, so the original exception text is lost to the caller.
            throw new IllegalStateException("Invalid message");
        }
        // Context building and MDC setup sit outside the try, so a message without content throws
        // to the caller instead of being logged and turned into null.
        ParseContext parseContext = buildParseContext(parseMessage, datasourceName, datasourceType);
        initMDC(parseContext);

        try {
            // Every exception from the parse run is logged and becomes a null return, so callers
            // must treat null as failure; the finally block clears MDC keys on both paths so they
            // don't leak into later logs on this thread.
            return doParseListOfOrderedSql(parseContext);
        } catch (Exception e) {
            LogUtils.error(logger, "message parse error", e);
            return null;
        } finally {
            clearMDC();
        }
    }

    /**
    * 根据 rawTask 字段解析生成结果，暂未实现，始终返回 null
    * @param rawTask
    * @param datasourceName
    * @param datasourceType
    * @return
    */
    public static String parseTaskWithRawTask(String rawTask, String datasourceName, String datasourceType) {
        return null;
    }


    /**
     * Nodes are parsed strictly in index order because earlier statements change shared context:
     * USE updates the database used for later options and CREATE columns are cached as metadata
     * for later nodes.
     */
    public static String doParseListOfOrderedSql(ParseContext parseContext) {
        // Fails fast with IllegalArgumentException on an unknown parser type or datasource type;
        // parse catches that and returns null.
        checkParseContext(parseContext);
        if (CollectionUtils.isEmpty(parseContext.getSqlNodes())) {
            LogUtils.warn(logger, "Task's content sql is empty");
            return EMPTY_JSON_ARRAY;
        }

        int success = 0;
        int failure = 0;

        List<Result<List<EntityData<BaseEntity>>>> resultEntityList = Lists.newArrayList();
        List<CommentSchema> commentSchemaList = Lists.newArrayList();
        for (int i = 0; i < parseContext.getSqlNodes().size(); i++) {
            List<Result<List<EntityData<BaseEntity>>>> results = doParseSingleSql(parseContext, i, commentSchemaList);
            for (Result<List<EntityData<BaseEntity>>> result : results) {
                // Results with codes 008 and 009 (unsupported schema or scope) count as successes,
                // so a run of 3 good results, 1 unsupported and 1 metadata error gives success=4,
                // failure=1; getErrorCode is read only for unsuccessful results thanks to
                // short-circuit.
                if (result.getIsSuccess() || result.getErrorCode().equals(LineageErrorCode.BIGMETA_LINEAGE_008.getMessage())
                        || result.getErrorCode().equals(LineageErrorCode.BIGMETA_LINEAGE_009.getMessage())) {
                    success++;
                } else {
                    failure++;
                }
            }
            resultEntityList.addAll(results);
        }

        // 所有 SQL 解析结束后再去填充 comment
        if (CollectionUtils.isNotEmpty(commentSchemaList)) {
            // COMMENT ON statements may come after the statement that creates their target, so
            // comments are applied to the finished list rather than per node.
            FillComment.fill(resultEntityList, commentSchemaList, parseContext);
        }

        // TASK messages get guid adjustments first, then the task entity, built from the adjusted
        // list, is inserted at 0, and the delete-task entity is inserted at 0 after it, so the
        // final order is delete-task, task, then the per-SQL results.
        if (parseContext.getParseMessageContentType() == ParseMessageContentType.TASK) {
            /*
            * 判断是否临时表guid前面设置标识
            * */
            ModifyTempTableGuid.modify(resultEntityList, parseContext.getTaskContent().getTaskId());

            //dropd结束后实体的情况
            ModifyDroppedEntityGuid.modify(resultEntityList);

            resultEntityList.add(0, Result.successWithData(MessageLineageEntityConvert.createTaskEntityData(parseContext, resultEntityList)));
            //添加删除脚本
            resultEntityList.add(0, Result.successWithData(MessageLineageEntityConvert.createDeleteTaskEntityData(parseContext )));
        } else if (parseContext.getParseMessageContentType() == ParseMessageContentType.TASK_DELETE) {
            resultEntityList.add(0, Result.successWithData(MessageLineageEntityConvert.createTaskEntityData(parseContext, resultEntityList)));
        }

        //过滤掉ddl语句解析后的结果
        if (!parseContext.isUpdateSchema()) {
            // Runs after the task entries are added, so they are checked by the same filter as the
            // per-SQL results.
            removeDdlStatementResult(resultEntityList);
        }


        MessageResolveResult messageResolveResult;
        TaskContent taskContent = parseContext.getTaskContent();
        // Task id, name and platform are added to the result only when a task is present; SQL-only
        // messages fall back to the counts-only constructor.
        if (Objects.nonNull(taskContent)) {
            messageResolveResult = new MessageResolveResult(resultEntityList, success, failure,
                    taskContent.getTaskId(), taskContent.getTaskName(), taskContent.getPlatform());
        } else {
            messageResolveResult = new MessageResolveResult(resultEntityList, success, failure);
        }
        String jsonRes = JSONObject.toJSONString(messageResolveResult);
        // Measured from the timestamp set when the context was built, so this covers every node
        // plus the post-processing above.
        LogUtils.info(logger, "[TASK PARSED OVER] whole time cost = " + (System.currentTimeMillis() - parseContext.getStartParsedTimestamp()));
        return jsonRes;
    }

    /**
     * Produces zero or more results for one node: one error result on any failure, otherwise one
     * result per non-SELECT parse result whose converted content is non-empty. The options built
     * here are mutable and shared by all parse results of this node.
     */
    public static List<Result<List<EntityData<BaseEntity>>>> doParseSingleSql(ParseContext parseContext, int index, List<CommentSchema> commentSchemaList) {
        List<Result<List<EntityData<BaseEntity>>>> singleSqlEntityResultList = Lists.newArrayList();
        ParserOptions option = buildParserOptions(parseContext, index);
        // These MDC keys are replaced for each node and removed only by clearMDC in parse, so
        // callers going straight to this method keep them on the thread.
        MDC.put("sqlId", option.getSqlId());
        MDC.put("dialect", Objects.isNull(option.getSqlDialect()) ? "" : option.getSqlDialect().name());

        String curSql = parseContext.getSqlNodes().get(index).getSql();
        LogUtils.sql(option.getSqlId(),curSql);
        LogUtils.info(logger, "[START PARSING SQL] sqlId={}, sqlIndex={}", option.getSqlId(), index);
        //solve sql
        try{

            Result<List<SqlParseResult>> singleSqlParseResult = LineageUtil.getLineage(curSql, option);
            // A failed lineage result is reported with code 004, the same code used for missing
            // variables, and returns early without running the conversion loop.
            if(!singleSqlParseResult.getIsSuccess()){
                singleSqlEntityResultList.add(buildErrorEntityResult(singleSqlParseResult.getErrorMessage(), LineageErrorCode.BIGMETA_LINEAGE_004.getMessage(), option.getSqlId(), curSql, index));
                logging(singleSqlEntityResultList, index);
                return singleSqlEntityResultList;
            }

            //convert entity data
            for(SqlParseResult parseResult : singleSqlParseResult.getContent()) {
                // 表达式血缘不需要输出
                if (parseResult.getSqlType() == SqlType.SELECT) {
                    continue;
                }
                Result<List<EntityData<BaseEntity>>> result = convertSqlParseResult2EntityData(parseResult, parseContext, option, commentSchemaList);
                // USE and COMMENT ON conversions return empty content, so they are skipped here;
                // their effect is already applied to the context or the comment list, and no
                // metadata is cached for them.
                if (CollectionUtils.isEmpty(result.getContent())) {
                    continue;
                }
                result.setSql(curSql);
                result.setTimeCost(System.currentTimeMillis() - option.getStartParsedTimestamp());
                // Read after conversion, so a MULTIPLE_INSERT_INTO statement carries the renamed
                // guid set by changeSqlId rather than the one built for the node.
                result.setSqlGuid(option.getSqlGuid());

                // add result
                singleSqlEntityResultList.add(result);
                // cache metadata
                cacheParseResultMetadata(parseResult, parseContext);
            }
        } catch (WrongMetadataException e) {
            singleSqlEntityResultList.add(buildErrorEntityResult(e.getMessage(), LineageErrorCode.BIGMETA_LINEAGE_001.getMessage(), option.getSqlId(), curSql, index));
        } catch (MissingMetadataException e) {
            singleSqlEntityResultList.add(buildErrorEntityResult(e.getMessage(), LineageErrorCode.BIGMETA_LINEAGE_002.getMessage(), option.getSqlId(), curSql, index));
        } catch (ParseCancellationException e) {
            // 判断是否是因为动态sql原因引发的
            if (judgeIsDynamicSqlError(e.getMessage())) {
                // Parser cancellation is split by the quoted token in its message: when that token
                // is a whole ${...} placeholder the SQL is treated as dynamic (007), otherwise as
                // a syntax failure (003).
                singleSqlEntityResultList.add(buildErrorEntityResult(e.getMessage(), LineageErrorCode.BIGMETA_LINEAGE_007.getMessage(), option.getSqlId(), curSql, index));
            } else {
                singleSqlEntityResultList.add(buildErrorEntityResult(e.getMessage(), LineageErrorCode.BIGMETA_LINEAGE_003.getMessage(), option.getSqlId(), curSql, index));
            }
        } catch (MissingVariableException e) {
            singleSqlEntityResultList.add(buildErrorEntityResult(e.getMessage(), LineageErrorCode.BIGMETA_LINEAGE_004.getMessage(), option.getSqlId(), curSql, index));
        } catch (UnSupportSchemaException e) {
                LogUtils.antlrUnSupport(e.getMessage());
            LogUtils.warn(logger, "[SQL PARSING UNSUPPORTED] sqlId={}, sqlIndex={}, message ={}", option.getSqlId(), index, e.getMessage());
            singleSqlEntityResultList.add(buildErrorEntityResult(e.getMessage(),  LineageErrorCode.BIGMETA_LINEAGE_008.getMessage(), option.getSqlId(), curSql, index));
        } catch (UnSupportScopeException e) {
                LogUtils.antlrUnSupport(e.getMessage());
            LogUtils.warn(logger, "[SQL PARSING UNSUPPORTED] sqlId={}, sqlIndex={}, message ={}", option.getSqlId(), index, e.getMessage());
            singleSqlEntityResultList.add(buildErrorEntityResult(e.getMessage(), LineageErrorCode.BIGMETA_LINEAGE_009.getMessage(), option.getSqlId(), curSql, index));
        } catch (NullPointerException e) {
            singleSqlEntityResultList.add(buildErrorEntityResult(e.getMessage(), LineageErrorCode.BIGMETA_LINEAGE_005.getMessage(), option.getSqlId(), curSql, index));
        } catch (ParseException e) {
            singleSqlEntityResultList.add(buildErrorEntityResult(e.getMessage(), LineageErrorCode.BIGMETA_LINEAGE_010.getMessage(), option.getSqlId(), curSql, index));
        } catch(Throwable e){
                // The catch-all also catches the RuntimeException thrown for unsupported SQL types
                // during conversion; since that message has no "duplicate column" text it ends up
                // as code 020.
                LogUtils.antlr(ExceptionUtils.getStackTrace(e));
            String message = e.getMessage();
            if (message != null && message.contains("duplicate column")) {
                singleSqlEntityResultList.add(buildErrorEntityResult(e.getMessage(), LineageErrorCode.BIGMETA_LINEAGE_006.getMessage(), option.getSqlId(), curSql, index));
            } else {
                // ExceptionUtils.getMessage prefixes the exception's short class name, so code 020
                // results still say what kind of error occurred even when getMessage is null.
                singleSqlEntityResultList.add(buildErrorEntityResult(ExceptionUtils.getMessage(e), LineageErrorCode.BIGMETA_LINEAGE_020.getMessage(), option.getSqlId(), curSql, index));
            }
        }
        logging(singleSqlEntityResultList, index);
        return singleSqlEntityResultList;
    }

    /**
     * Takes the text between the first two single quotes and checks that all of it is one
     * placeholder. For "mismatched input '${dt}' expecting" the token is ${dt}, which matches; for
     * "at 'a ${dt}'" the token has extra text and the method returns false. A message with fewer
     * than two quotes returns false.
     */
    private static boolean judgeIsDynamicSqlError(String errorMessage) {
        String singleQuotation = "'";
        int firstIndex = errorMessage.indexOf(singleQuotation);
        if (firstIndex == -1) {
            return Boolean.FALSE;
        }

        int secondIndex = errorMessage.indexOf(singleQuotation, firstIndex + 1);
        if (secondIndex == -1) {
            return Boolean.FALSE;
        }

        String targetStr = errorMessage.substring(firstIndex + 1, secondIndex);
        String dynamicSqlErrorPattern = "\\$\\{[^}]+\\}";
        Pattern regexPattern = Pattern.compile(dynamicSqlErrorPattern);
        Matcher matcher = regexPattern.matcher(targetStr);
        return matcher.matches();
    }


    /**
     * Maps one parse result onto entity data by SQL type. USE and COMMENT ON change only shared
     * state and return an empty list, DDL and DML types are delegated to
     * MessageLineageEntityConvert, and any other type throws.
     */
    private static Result<List<EntityData<BaseEntity>>> convertSqlParseResult2EntityData(SqlParseResult parseResult, ParseContext parseContext, ParserOptions options, List<CommentSchema> commentSchemaList) {
        List<EntityData<BaseEntity>> entityDataList = Lists.newArrayList();
        if (SqlType.USE == parseResult.getSqlType()) {
            UseSchema useSchema = (UseSchema) parseResult.getBaseSchema();
            // Each USE part is applied only when non-empty, so "USE db" keeps the earlier
            // datasource and schema while changing the database for the nodes built after this
            // one.
            if (StringUtils.isNotEmpty(useSchema.getDatasourceName())) {
                parseContext.setDatasourceName(useSchema.getDatasourceName());
            }
            if (StringUtils.isNotEmpty(useSchema.getDatabaseName())) {
                parseContext.setUseDatabase(useSchema.getDatabaseName());
            }
            if (StringUtils.isNotEmpty(useSchema.getDatabaseSchemaName())) {
                parseContext.setUseDatabaseSchema(useSchema.getDatabaseSchemaName());
            }
        } else if (SqlType.COMMENT_ON == parseResult.getSqlType()) {
            commentSchemaList.add((CommentSchema) parseResult.getBaseSchema());
        } else if (SqlType.DDL_SQL_TYPES.contains(parseResult.getSqlType())) {
            entityDataList = MessageLineageEntityConvert.convertDdlEntityData(parseResult, parseContext, options);
        } else if (SqlType.DML_SQL_TYPES.contains(parseResult.getSqlType())) {
            if (SqlType.MULTIPLE_INSERT_INTO == parseResult.getSqlType()) {
                //change sqlGuid;
                changeSqlId(options, getMultipleInsertSqlGuid(options.getSqlId(), parseResult.getMultipleInsertSqlIndex()));
            }
            entityDataList = MessageLineageEntityConvert.convertLineageEntityData(parseResult, parseContext, options);
        }else{
            throw new RuntimeException("unSupport sqlType");
        }
        return Result.successWithData(entityDataList);
    }

    /**
     * Only the last dot-separated segment of the guid is replaced: options with guid "T.abc" and
     * new id "abc_2" end up with sqlId "abc_2" and guid "T.abc_2".
     */
    private static void changeSqlId(ParserOptions options, String newSqlId) {
        options.setSqlId(newSqlId);
        String[] split = options.getSqlGuid().split("\\.");
        split[split.length - 1] = newSqlId;
        options.setSqlGuid(StringUtils.join(split, "."));
    }

    /**
     * Removes each successful result that has a SQL entity of type DROP, or a TABLE entity that is
     * neither a temp table nor marked dropped; scanning an entity list stops at the first such
     * entity. Failed results are always kept.
     */
    private static void removeDdlStatementResult(List<Result<List<EntityData<BaseEntity>>>> resultEntityList) {
        List<Result<List<EntityData<BaseEntity>>>> readyToRemoveResultEntityList = Lists.newArrayList();
        for (Result<List<EntityData<BaseEntity>>> resultEntity : resultEntityList) {
            if (!resultEntity.getIsSuccess()) {
                continue;
            }
            for (EntityData<BaseEntity> entityData : resultEntity.getContent()) {
                if (TagType.SQL.getCode().equals(entityData.getTypeCode())) {
                    SqlTag sqlTag = (SqlTag) entityData.getData();
                    if (SqlType.DROP.name().equals(sqlTag.getSqlType())) {
                        readyToRemoveResultEntityList.add(resultEntity);
                        break;
                    }
                }
                if (TagType.TABLE.getCode().equals(entityData.getTypeCode())) {
                    TableTag tableTag = (TableTag) entityData.getData();
                    if (TableType.TEMP_TABLE.name().equals(tableTag.getType())) {
                        continue;
                    }

                    if (tableTag.getIsDropped()) {
                        continue;
                    }

                    readyToRemoveResultEntityList.add(resultEntity);
                    break;
                }
            }
        }

        // Removal is done after scanning because removing during the for-each over the same list
        // would throw ConcurrentModificationException; List.remove takes out the first element
        // equal to each chosen result.
        for (Result<List<EntityData<BaseEntity>>> resultEntity : readyToRemoveResultEntityList) {
            resultEntityList.remove(resultEntity);
        }
    }



    /**
     * Only for TASK and other non-SQL content: a CREATE result with columns stores its column
     * names under the table guid in the context metadata, which later nodes receive as
     * preMetadata. Other schema types and SQL-only messages add nothing.
     */
    private static void cacheParseResultMetadata(SqlParseResult parseResult, ParseContext parseContext) {
        if (parseContext.getParseMessageContentType() != ParseMessageContentType.SQL && !Objects.isNull(parseResult.getBaseSchema())) {
            if (!(parseResult.getBaseSchema() instanceof CreateSchema)) {
                return;
            }
            CreateSchema createSchema = (CreateSchema) parseResult.getBaseSchema();
            if (CollectionUtils.isNotEmpty(createSchema.getCreationColumns())) {
                parseContext.getMetadata().put(createSchema.getNameGuid(), createSchema.getCreationColumns().stream()
                        .map(BaseColumn::getName)
                        .collect(Collectors.toList()));
            }
        }
    }

    /**
     * 构造 parseContext
     *
     * @param parseMessage
     * @return
     */
    public static ParseContext buildParseContext(ParseMessage parseMessage, String datasourceName, String datasourceType) {
        // Rejects both a null message and a message without content, because every field below is
        // read from the content.
        if (Objects.isNull(parseMessage) || Objects.isNull(parseMessage.getContent())) {
            throw new IllegalStateException("ParseMessage cannot be null");
        }

        ParseContext parseContext = new ParseContext();
        parseContext.setParseMessageContentType(parseMessage.getContent().getContentType());
        parseContext.setTraceId(parseMessage.getTraceId());
        parseContext.setTaskContent(parseMessage.getContent().getTask());
        parseContext.setSqlNodes(parseMessage.getContent().getSqlNodes());
        parseContext.setDatasourceType(datasourceType);
        parseContext.setContextDb(parseMessage.getContent().getContextDb());
        parseContext.setDatabaseSchema(parseMessage.getContent().getDatabaseSchema());
        parseContext.setUpdateSchema(parseMessage.getContent().isUpdateSchema());
        parseContext.setStartParsedTimestamp(System.currentTimeMillis());

        // A datasource name inside the message overrides the one passed in; an empty value falls
        // back to the argument.
        if (StringUtils.isEmpty(parseMessage.getContent().getDatasourceName())) {
            parseContext.setDatasourceName(datasourceName);
        } else {
            parseContext.setDatasourceName(parseMessage.getContent().getDatasourceName());
        }

        if(Objects.nonNull(parseMessage.getContent().getCollectStartTime())){
            parseContext.setCollectTime(parseMessage.getContent().getCollectStartTime());
        }else{
            parseContext.setCollectTime(System.currentTimeMillis());
        }

        if (Objects.nonNull(parseMessage.getContent().getVariables())) {
            parseContext.setVariables(parseMessage.getContent().getVariables());
        } else {
            // An empty map takes the place of absent variables, so later option building always
            // passes a non-null map.
            parseContext.setVariables(new HashMap<>(8));
        }

        if (ParseMessageContentType.TASK.equals(parseContext.getParseMessageContentType())) {
            // TASK content needs a task object here, since the task guid is generated from its
            // platform and id and is later used as the prefix of every SQL guid.
            parseContext.getTaskContent().setTaskGuid(MessageLineageEntityConvert.generateTaskGuid(parseContext.getTaskContent().getPlatform(), parseContext.getTaskContent().getTaskId()));
        }
        return parseContext;
    }

    /**
     * 构造 parserOptions
     *
     * @param parseContext
     * @param index
     * @return
     */
    private static ParserOptions buildParserOptions(ParseContext parseContext, int index) {
        //generate sql_id/sql_guid/useDatabase/usedatabaseschema/context variables
        SqlDetail sqlDetail = parseContext.getSqlNodes().get(index);
        // The sqlId is derived only from the SQL text, then joined to the task guid with a dot;
        // without a task guid the datasource name fills both arguments of generateTaskGuid.
        String sqlId = SqlUtils.genSqlId(sqlDetail.getSql());
        String sqlGuid;
        if (Objects.nonNull(parseContext.getTaskContent()) && StringUtils.isNotEmpty(parseContext.getTaskContent().getTaskGuid())) {
            sqlGuid = parseContext.getTaskContent().getTaskGuid() + "." + sqlId;
        } else {
            sqlGuid = MessageLineageEntityConvert.generateTaskGuid(parseContext.getDatasourceName(), parseContext.getDatasourceName()) + "." + sqlId;
        }

        ParserOptions options = ParserOptions.builder()
                .contextDb(parseContext.getContextDb())//底层切换语句中，不能覆盖 --
                .useDatabase(parseContext.getUseDatabase())
                .useDatabaseSchema(parseContext.getUseDatabaseSchema())
                .datasourceName(parseContext.getDatasourceName())
                .databaseSchema(parseContext.getDatabaseSchema())
                .preMetadata(parseContext.getMetadata())
                .sqlId(sqlId)
                .sqlGuid(sqlGuid)
                .sqlIndex(index)
                .needCheckMeta(true)
                .guidForceValidation(true)
                .traceId(parseContext.getTraceId())
                .startParsedTimestamp(System.currentTimeMillis())
                .variables(parseContext.getVariables())
                .build();
        //多方言处理
        if (StringUtils.isNotEmpty(sqlDetail.getSqlDialect())) {
            // A dialect set on the node wins over the datasource type, so one message can mix
            // dialects across its nodes.
            options.setSqlDialect(SqlDialect.find(sqlDetail.getSqlDialect()));
        } else {
            options.setSqlDialect(SqlDialect.find(parseContext.getDatasourceType()));
        }

        //大小写策略
        if (Objects.nonNull(sqlDetail.getCaseSensitive())) {
            //设置大小写策略，并将名字全部转换为小写
            options.setCaseSensitiveMode(sqlDetail.getCaseSensitive());
            // With a case-insensitive node the context names are lower-cased with Locale.ROOT,
            // which keeps the result independent of the JVM's default locale; null names are left
            // as null.
            if (!sqlDetail.getCaseSensitive()) {
                if (Objects.nonNull(options.getContextDb())) {
                    options.setContextDb(options.getContextDb().toLowerCase(Locale.ROOT));
                }
                if (Objects.nonNull(options.getUseDatabase())) {
                    options.setUseDatabase(options.getUseDatabase().toLowerCase(Locale.ROOT));
                }
                if (Objects.nonNull(options.getUseDatabaseSchema())) {
                    options.setUseDatabaseSchema(options.getUseDatabaseSchema().toLowerCase(Locale.ROOT));
                }
                if (Objects.nonNull(options.getDatasourceName())) {
                    options.setDatasourceName(options.getDatasourceName().toLowerCase(Locale.ROOT));
                }
                if (Objects.nonNull(options.getDatabaseSchema())) {
                    options.setDatabaseSchema(options.getDatabaseSchema().toLowerCase(Locale.ROOT));
                }
            }
        } else {
            //jvm参数默认
            options.setCaseSensitiveMode(JVM_ARGUMENT_VALUE_TRUE.equals(System.getProperty("meta_fetcher_case_sensitive")));
        }
        // 关闭算子血缘计算
        options.setIsCloseOperatorLineage(JVM_ARGUMENT_VALUE_TRUE.equals(System.getProperty("close_operator_lineage")));
        // The returned options hold the context's metadata and variables maps, so additions made
        // while parsing are seen by options built for later nodes.
        return options;
    }


    /**
     * 构建错误结果数据
     *
     * @param errorMessage
     * @param errorCode
     * @param sqlId
     * @param sql
     * @param sqlIndex
     * @return
     */
    private static Result<List<EntityData<BaseEntity>>> buildErrorEntityResult(String errorMessage, String errorCode, String sqlId, String sql, int sqlIndex) {
        Result<List<EntityData<BaseEntity>>> res = new Result<>();
        res.setErrorCode(errorCode);
        res.setErrorMessage(errorMessage);
        res.setIsSuccess(Boolean.FALSE);
        // The sqlId, not the full guid, is stored as sqlGuid here, so error results carry the bare
        // id while success results carry the prefixed guid.
        res.setSqlGuid(sqlId);
        res.setSql(sql);
        res.setSqlIndex(sqlIndex);
        return res;
    }

    /**
     * 获取 insrtSqlGuid
     *
     * @param sqlGuid
     * @param index
     * @return
     */
    private static String getMultipleInsertSqlGuid(String sqlGuid, int index) {
        // Keeps the text before the first underscore and appends the index: id "abc" with index 2
        // gives "abc_2", and "abc_1" with index 3 gives "abc_3".
        String multipleInsertSplit = "_";
        return sqlGuid.split(multipleInsertSplit)[0] + "_" + index;
    }

    /**
     * 对输入进行审核
     *
     * @param parseContext
     */
    private static void checkParseContext(ParseContext parseContext) {
        if (StringUtils.isNotEmpty(parseContext.getParserType())) {
            try {
                // valueOf is used only as a membership test: a parser type that is set must match
                // a SqlParserType constant name exactly, or the run is rejected.
                SqlParserType.valueOf(parseContext.getParserType());
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("Task is invalid, wrong parserType: " + parseContext.getParserType());
            }
        }
        // SqlDialect.find must return a dialect for the datasource type, and it is the fallback in
        // buildParserOptions when a node sets no dialect.
        if (Objects.isNull(SqlDialect.find(parseContext.getDatasourceType()))) {
            throw new IllegalArgumentException("Task is invalid, wrong datasourceType: " + parseContext.getDatasourceType());
        }
    }

    public static void logging(List<Result<List<EntityData<BaseEntity>>>> resultList, int index) {
        for (Result<List<EntityData<BaseEntity>>> res : resultList) {
            // Results without a guid are not logged; success results log their entity count and
            // failures their error message.
            if (StringUtils.isEmpty(res.getSqlGuid())) {
                continue;
            }
            if (res.getIsSuccess()) {
                LogUtils.info(logger,"[SQL PARSED SUCCESSFULLY] sqlId={}, sqlIndex={}, timeCost={}, entitySize={}",
                        res.getSqlGuid(), index, res.getTimeCost(), res.getContent().size());
            } else {
                LogUtils.error(logger,"[SQL PARSING FAILED] sqlId={}, sqlIndex={}, message ={}", res.getSqlGuid(), index, res.getErrorMessage());
            }
        }
    }

    /**
     * Returns a snoop context for each SQL whose type was recognized, dropping the rest; a null or
     * empty list returns an empty list before the parser is set up. The parser is initialized with
     * a new LineageMetaFetcher on every call before snooping.
     */
    public static List<SnoopContext> snoopSqls(List<String> sqls, SqlDialect sqlDialect, Boolean isCaseSensitive) {
        if (CollectionUtils.isEmpty(sqls)) {
            return Lists.newArrayList();
        }
        List<SnoopContext> snoopContexts = Lists.newArrayList();
        IMetaFetcher metaFetcherInstance = new LineageMetaFetcher();
        AstUtils.initBigParser(metaFetcherInstance);
        for (String sql : sqls) {
            SnoopContext snoopContext = AstUtils.snoopSql(sql, sqlDialect, isCaseSensitive);
            if (Objects.nonNull(snoopContext.getSqlType())) {
                snoopContexts.add(snoopContext);
            }
        }
        return snoopContexts;
    }

    private static void initMDC(ParseContext parseContext) {
        MDC.put("traceId", parseContext.getTraceId());
        MDC.put("version", "0.6.2.1");
        // taskId comes from the task only for TASK content and is set to an empty string
        // otherwise, replacing any value left from earlier use of the thread.
        if (parseContext.getParseMessageContentType() == ParseMessageContentType.TASK) {
            MDC.put("taskId", parseContext.getTaskContent().getTaskId());
        } else {
            MDC.put("taskId", "");
        }
    }

    /**
     * Removes every key set by initMDC and doParseSingleSql, since MDC values are bound to the
     * thread and would otherwise appear in unrelated log lines on that thread.
     */
    private static void clearMDC() {
        MDC.remove("traceId");
        MDC.remove("version");
        MDC.remove("sqlId");
        MDC.remove("taskId");
        MDC.remove("dialect");
    }

}
