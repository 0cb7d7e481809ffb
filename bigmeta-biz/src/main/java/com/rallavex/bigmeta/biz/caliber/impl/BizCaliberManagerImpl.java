/*
 * Turns one column's SQL into a Markdown account of where its value comes from and how it is
 * filtered. getBizCaliber parses the SQL with the ANTLR parser in PostgreSQL dialect and loads
 * table and column descriptions into a map keyed "db.table" and "db.table.column" via
 * buildCaliberMetaMap. It then walks the parse scope with the shared visitor and renders the
 * target, source-table, computation and filter sections. The private helpers recurse over
 * SemanticExpressionResult trees, adding a tab to the prefix per nesting level. Per-call semantic
 * state lives in SemanticThreadLocal, set up before the visit and cleared in a finally block,
 * while init publishes connection settings as JVM system properties at startup.
 */
package com.rallavex.bigmeta.biz.caliber.impl;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.biz.caliber.BizCaliberManager;
import com.rallavex.bigmeta.biz.caliber.context.BizCaliberContext;
import com.rallavex.bigmeta.biz.caliber.context.BizCaliberResult;
import com.rallavex.bigmeta.biz.caliber.context.SemanticExpressionResult;
import com.rallavex.bigmeta.biz.caliber.context.SemanticSourceTable;
import com.rallavex.bigmeta.biz.caliber.context.SemanticThreadLocal;
import com.rallavex.bigmeta.biz.caliber.visitor.SemanticCaliberVisitor;
import com.rallavex.bigmeta.common.util.GuidUtils;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.convert.entity.TableAllGuid;
import com.rallavex.bigmeta.convert.util.UnifyGuidConvertor;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityColumnDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTableDO;
import com.rallavex.bigmeta.lineage.LineageUtil;
import com.rallavex.bigmeta.parse.AstUtils;
import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.build.context.BaseParserContext;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.rallavex.bigmeta.parse.enums.SqlDialect;
import com.rallavex.bigmeta.parse.enums.SqlParserType;
import com.rallavex.bigmeta.parse.model.ParserOptions;
import com.rallavex.bigmeta.service.EntityColumnService;
import com.rallavex.bigmeta.service.EntityTableService;
import com.rallavex.bigmeta.service.req.EntityColumnRequest;
import com.rallavex.bigmeta.service.req.EntityTableRequest;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class BizCaliberManagerImpl implements BizCaliberManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(BizCaliberManagerImpl.class);

    @Resource
    private EntityTableService tableService;

    @Resource
    private EntityColumnService columnService;

    @Value("${server.port}")
    private String port;

    /**
     * Built in init as host plus ":" plus port, then published as the system property
     * meta_fetcher_ip.
     */
    private String bigMetaUrl;

    @Value("${airflow.processor.lineage-jvm-args.redis_host}")
    private String redisHost;

    @Value("${airflow.processor.lineage-jvm-args.redis_port}")
    private String redisPort;

    @Value("${airflow.processor.lineage-jvm-args.redis_database}")
    private String redisDatabase;

    @Value("${airflow.processor.lineage-jvm-args.redis_password}")
    private String redisPassword;

    @Value("${airflow.processor.lineage-jvm-args.redis_key_timeout}")
    private String redisKeyTimeout;

    /**
     * A single static visitor instance serves every call; each call's results travel through the
     * BizCaliberContext it is given and through SemanticThreadLocal.
     */
    private static final SemanticCaliberVisitor BIZ_CALIBER_VISITOR = new SemanticCaliberVisitor();

    private final String P = "<p>";

    private final String P_E = "</p>";

    private final String STRONG = "<strong>";

    private final String STRONG_E = "</strong>";

    private final String BR = "<br/>";

    private final String EM = "<em>";

    private final String EM_E = "</em>";

    private final String BETA_INFO = "<p><em><strong>Beta测试版本，仅供参考！</strong></em></p><br/>";

    private final String TABLE_TITLE = "<p><strong>输出目标表：</strong><br/></p>";

    private final String COLUMN_TITLE = "<p><strong>输出目标字段：</strong><br/></p>";

    private final String COLUMN_SOURCE_TITLE = "<p><strong>字段数据来源：</strong><br/></p>";

    private final String COLUMN_CALIBER_TITLE = "<p><strong>字段加工逻辑：</strong><br/></p>";

    private final String COLUMN_CONDITION_TITLE = "<p><strong>过滤条件：</strong><br/></p>";

    private final String COLUMN_GROUP_TITLE = "<p><strong>汇总纬度：</strong><br/></p>";

    private final String COLUMN_CALIBER_DIGEST = "口径摘要：";

    /**
     * Returned instead of Markdown whenever parsing or rendering throws, so callers always get a
     * displayable string.
     */
    private final String MOCK = "<p>业务口径暂无结果</p>";

    private String bigMetaHost = "http://127.0.0.1";

    @PostConstruct
    public void init() {
        bigMetaUrl = bigMetaHost + ":" + port;
        System.setProperty("meta_fetcher_ip", bigMetaUrl);
        System.setProperty("redis_host", redisHost);
        System.setProperty("redis_port", redisPort);
        System.setProperty("redis_database", redisDatabase);
        System.setProperty("redis_password", redisPassword);
        System.setProperty("redis_key_timeout", redisKeyTimeout);
        // warm up the lineage parser once at startup
        try {
            LineageUtil.getLineage("select 1", null);
        } catch (Throwable e) {
            // Any Throwable, including Errors, is logged and not rethrown, so bean creation and
            // application startup continue even if this first lineage call fails.
            LogUtils.error(LOGGER, e, "biz caliber init error");
        }
    }

    @Override
    public String getBizCaliber(String columnGuid, String caliberSql, Long tenantId) {
        GuidUtils.DbGuidEntity dbGuidEntity = GuidUtils.parseGuid(columnGuid, GuidUtils.DbEntityTypeEnum.COLUMN);
        ParserOptions parserOptions = ParserOptions.builder().sqlParserType(SqlParserType.ANTLR).build();
        parserOptions.setDatasourceName(dbGuidEntity.getDatasource());
        parserOptions.setDatabaseSchema(dbGuidEntity.getSchema().get(0));
        parserOptions.setSqlDialect(SqlDialect.POSTGRESQL);
        parserOptions.setContextDb(dbGuidEntity.getDatabase());

        BaseParserContext parserContext = null;
        try {
            // Parse failures return before SemanticThreadLocal.init, so there is no thread-local
            // state to clean up on this path.
            parserContext = AstUtils.parseSql(caliberSql, parserOptions);
        } catch (Exception e) {
            LogUtils.error(LOGGER, e, "biz caliber parseSql error, columnGuid:{}, sql:{}, parserOptions:{}",
                    columnGuid, caliberSql, JSON.toJSONString(parserOptions));
            return MOCK;
        }
        try {
            // Must precede the visit, which relies on the thread-local state; the finally block
            // removes it so a pooled thread does not carry it into the next request.
            SemanticThreadLocal.init();
            // The output table is passed as a one-part name holding only the table, and the
            // converter resolves the rest of its GUID from the parser options.
            Map<String, String> bizMap = buildCaliberMetaMap(tenantId, dbGuidEntity.getDatasource(), parserOptions,
                    parserContext,
                    MultiplePartName.of(null, Arrays.asList(dbGuidEntity.getTable())));
            BizCaliberContext context = new BizCaliberContext();
            context.setBizMap(bizMap);
            // Besides returning the select and where results, the visitor fills the context's
            // direct and indirect source-table lists read below.
            BizCaliberResult bizCaliberResult = BIZ_CALIBER_VISITOR.visit(
                    parserContext.getRootScope(), context);

            // 当前表 当前字段
            String curTableBiz = bizMap.get(dbGuidEntity.getDatabase() + "." + dbGuidEntity.getTable());
            // Keys must match the format built in buildCaliberMetaMap; a missing description gives
            // null, which the blank checks below skip, so no bracketed text is printed.
            String curColumnBiz = bizMap.get(
                    dbGuidEntity.getDatabase() + "." + dbGuidEntity.getTable() + "." + dbGuidEntity.getColumn());

            // For database d, table t and description "x", the header renders as "## 目标字段\n*
            // 输出目标表\n\t* d.t【x】\n".
            StringBuilder bizCaliber = new StringBuilder();
            bizCaliber.append("## 目标字段");
            bizCaliber.append("\n");
            // table info
            bizCaliber.append("* 输出目标表");
            bizCaliber.append("\n");
            bizCaliber.append("\t* ").append(dbGuidEntity.getDatabase()).append(".")
                    .append(dbGuidEntity.getTable());
            if (StringUtils.isNotBlank(curTableBiz)) {
                bizCaliber.append("【").append(curTableBiz).append("】");
            }
            bizCaliber.append("\n");

            // column info
            bizCaliber.append("* 输出目标字段");
            bizCaliber.append("\n");
            bizCaliber.append("\t* ").append(dbGuidEntity.getColumn());
            if (StringUtils.isNotBlank(curColumnBiz)) {
                bizCaliber.append("【").append(curColumnBiz).append("】");
            }
            bizCaliber.append("\n");

            bizCaliber.append("## 计算口径");
            bizCaliber.append("\n");
            bizCaliber.append("### 计算使用的数据表");
            bizCaliber.append("\n");
            if (CollectionUtils.isEmpty(context.getSourceTables())) {
                bizCaliber.append("* ").append("无").append("\n");
            } else {
                // Sorting by index on a stream produces a new list, leaving the context's list
                // untouched; each table is printed with its biz text only.
                List<SemanticSourceTable> sourceTables = context.getSourceTables().stream()
                        .sorted(Comparator.comparing(SemanticSourceTable::getIndex))
                        .collect(Collectors.toList());
                for (SemanticSourceTable table : sourceTables) {
                    bizCaliber.append("*").append(" ").append(table.getBiz()).append("\n");
                }
            }

            SemanticExpressionResult selectExpressionResult = bizCaliberResult.getSelectExpression();
            bizCaliber.append("### 字段计算逻辑");
            bizCaliber.append("\n");
            // If the select result were null, getBiz would throw here; the catch below would turn
            // that into MOCK.
            bizCaliber.append(getBiz(selectExpressionResult, "")).append("\n");

            // where condition
            bizCaliber.append("## 过滤条件");
            bizCaliber.append("\n");
            bizCaliber.append("### 过滤条件使用的数据表");
            bizCaliber.append("\n");
            if (CollectionUtils.isEmpty(context.getIndirectSourceTables())) {
                bizCaliber.append("* ").append("无").append("\n");
            } else {
                List<SemanticSourceTable> sourceTables = context.getIndirectSourceTables().stream()
                        .sorted(Comparator.comparing(SemanticSourceTable::getIndex))
                        .collect(Collectors.toList());
                for (SemanticSourceTable table : sourceTables) {
                    bizCaliber.append("*").append(" ").append(table.getBiz()).append("\n");
                }
            }
            bizCaliber.append("### 过滤逻辑");
            bizCaliber.append("\n");
            // The two following conditions are complements, so exactly one of them runs: either
            // the remark trees are rendered or the single "无" bullet is.
            SemanticExpressionResult whereResult = bizCaliberResult.getWhereExpression();
            if (Objects.nonNull(whereResult) && CollectionUtils.isNotEmpty(whereResult.getRemarks())) {
                for (SemanticExpressionResult whereRemark : whereResult.getRemarks()) {
                    bizCaliber.append(getWhereBiz(whereRemark, ""));
                }
            }
            if (Objects.isNull(whereResult) || CollectionUtils.isEmpty(whereResult.getRemarks())) {
                bizCaliber.append("* ").append("无").append("\n");
            }
            return (bizCaliber.toString());
        } catch (Throwable e) {
            LogUtils.error(LOGGER, e, "generate biz caliber exception! columnGuid:{}, sql:{}", columnGuid,
                    caliberSql);
            return MOCK;
        } finally {
            SemanticThreadLocal.remove();
        }
    }

    /**
     * Renders two levels: each child's bizExpression becomes a top-level bullet, and that child's
     * own remarks are rendered through getBiz one tab deeper.
     */
    private String getGroupBiz(SemanticExpressionResult groupRemark) {
        StringBuilder sb = new StringBuilder();
        if (CollectionUtils.isNotEmpty(groupRemark.getRemarks())) {
            for (SemanticExpressionResult childGroup : groupRemark.getRemarks()) {
                sb.append("* ").append(childGroup.getBizExpression()).append("\n");
                if (CollectionUtils.isNotEmpty(childGroup.getRemarks())) {
                    for (SemanticExpressionResult child : childGroup.getRemarks()) {
                        sb.append(getBiz(child, "\t")).append("\n");
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Chooses a layout from bizExpression. "union" lists each branch with its filters two tabs
     * deeper, or "无" when a branch has none. AND or OR reads exactly remarks 0 and 1 and places
     * the operator before the right side. Any other value is a leaf bullet whose children are
     * rendered as SQL blocks through getBiz.
     */
    private String getWhereBiz(SemanticExpressionResult whereRemark, String prefix) {
        StringBuilder sb = new StringBuilder();
        String unionExpression = whereRemark.getBizExpression();
        if ("union".equalsIgnoreCase(unionExpression)) {
            sb.append(prefix).append("* ").append(whereRemark.getBizPrefix()).append("\n");
            for (SemanticExpressionResult childWhereRemark : whereRemark.getRemarks()) {
                sb.append(prefix + "\t").append("* ").append(childWhereRemark.getBizPrefix())
                        .append("\n");
                if (CollectionUtils.isNotEmpty(childWhereRemark.getRemarks())) {
                    for (SemanticExpressionResult second : childWhereRemark.getRemarks()) {
                        sb.append(getWhereBiz(second, prefix + "\t\t"));
                    }
                } else {
                    sb.append(prefix + "\t\t").append("* ").append("无").append("\n");
                }
            }
            return sb.toString();
        }
        if ("AND".equalsIgnoreCase(unionExpression) || "OR".equalsIgnoreCase(unionExpression)) {
            // For prefix "", a left side of "* a > 1\n" and a right side of "* b = 2\n" render as
            // "* a > 1\n* AND b = 2\n".
            SemanticExpressionResult left = whereRemark.getRemarks().get(0);
            String leftStr = getWhereChildBiz(left, unionExpression, prefix);
            SemanticExpressionResult right = whereRemark.getRemarks().get(1);
            String rightStr = getWhereChildBiz(right, unionExpression, prefix);
            sb.append(leftStr);
            String startPrefix = prefix + "* ";
            // The right side's own bullet is removed so its text hangs after the operator; a
            // parenthesised right side "* (\n..." becomes "* AND (\n...".
            if (rightStr.startsWith(startPrefix)) {
                rightStr = rightStr.substring(startPrefix.length());
            }
            sb.append(prefix).append("* ").append(whereRemark.getBizExpression()).append(" ")
                    .append(rightStr);
            return sb.toString();
        }
        sb.append(prefix).append("* ").append(whereRemark.getBizExpression()).append("\n");
        if (CollectionUtils.isNotEmpty(whereRemark.getRemarks())) {
            for (SemanticExpressionResult child : whereRemark.getRemarks()) {
                sb.append(getBiz(child, prefix + "\t")).append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * An operand whose operator matches its parent's, for example AND inside AND, is flattened at
     * the same prefix. A different operator, such as OR inside AND, is framed by "(" and ")"
     * bullets with its contents one tab deeper, which keeps the precedence readable.
     */
    private String getWhereChildBiz(SemanticExpressionResult expressionResult, String parentUnionType, String prefix) {
        String childUnionType = expressionResult.getBizExpression();
        String bizStr = null;
        // a nested AND/OR of a different kind than its parent is wrapped in parentheses
        if (isWhereUnionType(childUnionType) && !childUnionType.equalsIgnoreCase(parentUnionType)) {
            StringBuilder bizSb = new StringBuilder();
            bizSb.append(prefix).append("* ").append("(").append("\n");
            bizSb.append(getWhereBiz(expressionResult, prefix + "\t"));
            bizSb.append(prefix).append("* ").append(")").append("\n");
            bizStr = bizSb.toString();
        } else {
            bizStr = getWhereBiz(expressionResult, prefix);
        }
        return bizStr;
    }

    /**
     * Comparison ignores case, and a null argument yields false because equalsIgnoreCase(null) is
     * false.
     */
    private boolean isWhereUnionType(String unionType) {
        if (ExpressionType.AND.getName().equalsIgnoreCase(unionType) ||
                ExpressionType.OR.getName().equalsIgnoreCase(unionType)) {
            return true;
        }
        return false;
    }

    /**
     * A blank curExpression returns only a newline and skips its children entirely. A non-blank
     * bizPrefix adds a bullet and indents the SQL block and every child one extra tab. Each
     * child's output is followed by an extra newline.
     */
    private String getBiz(SemanticExpressionResult semanticExpressionResult, String prefix) {
        if (StringUtils.isBlank(semanticExpressionResult.getCurExpression())) {
            return "\n";
        }

        StringBuilder sb = new StringBuilder();
        if (StringUtils.isBlank(semanticExpressionResult.getBizPrefix())) {
            sb.append(prefix).append("```sql").append("\n");
            // transformBiz already ends with a newline, so this append leaves an empty line before
            // the closing fence.
            sb.append(transformBiz(semanticExpressionResult.getCurExpression(), prefix)).append("\n");
            sb.append(prefix).append("```").append("\n");
        } else {
            sb.append(prefix).append("* ").append(semanticExpressionResult.getBizPrefix()).append("\n");
            prefix = prefix + "\t";
            sb.append(prefix).append("```sql").append("\n");
            sb.append(transformBiz(semanticExpressionResult.getCurExpression(), prefix)).append("\n");
            sb.append(prefix).append("```").append("\n");
        }
        if (CollectionUtils.isNotEmpty(semanticExpressionResult.getRemarks())) {
            for (SemanticExpressionResult child : semanticExpressionResult.getRemarks()) {
                sb.append(getBiz(child, prefix)).append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Prefixes every line so multi-line SQL stays inside an indented fence, for example "a\nb"
     * with prefix "\t" gives "\ta\n\tb\n". split drops trailing empty strings, so a final newline
     * in biz adds no extra line.
     */
    private String transformBiz(String biz, String prefix) {
        String[] bizS = biz.split("\n");
        StringBuilder sb = new StringBuilder();
        for (String s : bizS) {
            sb.append(prefix).append(s).append("\n");
        }
        return sb.toString();
    }

    /**
     * Issues one batched table query and one batched column query for every input table and the
     * output table. A repeated key is overwritten by the later row, and a null description is
     * stored as "".
     */
    private Map<String, String> buildCaliberMetaMap(Long tenantId, String datasource, ParserOptions parserOptions,
            BaseParserContext parserContext, MultiplePartName outputTable) {
        Map<String, String> bizMap = new HashMap<>();

        // The output table is appended after all inputs, so its GUID is always in both requests
        // even when the SQL reads no tables.
        List<String> inputOutputTableGuids = Stream.concat(
                        parserContext.getExternalOutput().getInputTableNames().stream(),
                        Stream.of(outputTable))
                .map(multiplePartName -> {
                    TableAllGuid tableAllGuid = UnifyGuidConvertor
                            .getTableAllGuid(multiplePartName.getParts(), parserOptions);
                    return tableAllGuid.getTableGuid();
                }).collect(Collectors.toList());
        EntityTableRequest entityTableRequest = new EntityTableRequest();
        entityTableRequest.setGuidList(inputOutputTableGuids);
        entityTableRequest.setTenantId(tenantId);
        List<EntityTableDO> entityTableDOS = tableService.selectEntityTableListByGuidList(entityTableRequest);
        entityTableDOS.forEach(entityTableDO -> {
            GuidUtils.DbGuidEntity dbGuidEntity = GuidUtils.parseGuid(entityTableDO.getGuid(),
                    GuidUtils.DbEntityTypeEnum.TABLE);
            String desc = Objects.nonNull(entityTableDO.getDescription()) ? entityTableDO.getDescription() : "";
            desc = removeQuotationMark(desc);
            bizMap.put(dbGuidEntity.getDatabase() + "." + dbGuidEntity.getTable(), desc);
        });

        EntityColumnRequest entityColumnRequest = new EntityColumnRequest();
        // Columns are fetched by their tables' GUIDs, so descriptions cover every column of those
        // tables, not only the columns the SQL references.
        entityColumnRequest.setTableGuidList(inputOutputTableGuids);
        entityColumnRequest.setTenantId(tenantId);
        List<EntityColumnDO> entityColumnDOS = columnService
                .selectEntityColumnListByTableGuidList(entityColumnRequest);
        entityColumnDOS.forEach(entityColumnDO -> {
            GuidUtils.DbGuidEntity dbGuidEntity = GuidUtils.parseGuid(entityColumnDO.getGuid(),
                    GuidUtils.DbEntityTypeEnum.COLUMN);
            String desc = Objects.nonNull(entityColumnDO.getDescription()) ? entityColumnDO.getDescription() : "";
            desc = removeQuotationMark(desc);
            bizMap.put(dbGuidEntity.getDatabase() + "." + dbGuidEntity.getTable() + "."
                    + dbGuidEntity.getColumn(), desc);
        });
        return bizMap;
    }

    /**
     * Only descriptions that are exactly one or two double quotes, or one or two single quotes,
     * become empty; quoted text such as "\"abc\"" is returned unchanged.
     */
    private static String removeQuotationMark(String str) {
        if ("\"".equals(str)) {
            return "";
        }
        if ("\"\"".equals(str)) {
            return "";
        }
        if ("'".equals(str)) {
            return "";
        }
        if ("''".equals(str)) {
            return "";
        }
        return str;
    }

}
