/*
 * Builds caliber (process) views for a column from lineage data: each PROCESS entity linked to the
 * column becomes either a task-tagged expression (optionally compressed) or a full analysis. The
 * full analysis holds a direct part, an indirect part and formatted SQL. The direct part rewrites
 * the stored expression against the upstream columns and their owning tables. The indirect part
 * parses the process SQL and visits its scopes against the input tables. A fresh
 * ProcessAnalysisContext is built per analysis and handed to one of two static visitors shared by
 * every call. The visitor records into the context before the code reads the used columns and
 * calls removeUnusedProperty, so that order must be kept.
 */
package com.rallavex.bigmeta.biz.manager.impl;

import com.alibaba.fastjson.JSON;
import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.bigmeta.biz.caliber.util.ProcessExpressionTypeUtils;
import com.rallavex.bigmeta.biz.caliber.visitor.ProcessExpressionColumnNameParser;
import com.rallavex.bigmeta.biz.caliber.visitor.ProcessScopeAnalysisFormatter;
import com.rallavex.bigmeta.biz.manager.LineageManager;
import com.rallavex.bigmeta.biz.manager.ProcessManager;
import com.rallavex.bigmeta.biz.manager.SqlManager;
import com.rallavex.bigmeta.biz.manager.TaskManager;
import com.rallavex.bigmeta.biz.manager.dto.CaliberCompressContext;
import com.rallavex.bigmeta.biz.manager.dto.DirectCalculateProcessDTO;
import com.rallavex.bigmeta.biz.manager.dto.IndirectCalculateProcessDTO;
import com.rallavex.bigmeta.biz.manager.dto.ProcessAnalysisContext;
import com.rallavex.bigmeta.biz.manager.dto.ProcessAnalysisDTO;
import com.rallavex.bigmeta.biz.manager.dto.ProcessColumnDTO;
import com.rallavex.bigmeta.biz.manager.dto.ProcessExpressionDTO;
import com.rallavex.bigmeta.biz.manager.dto.ProcessFilterConditionDTO;
import com.rallavex.bigmeta.biz.manager.dto.ProcessTableDTO;
import com.rallavex.bigmeta.biz.manager.utils.CalciteSqlFormatterUtil;
import com.rallavex.bigmeta.biz.model.entity.TaskAssetModel;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.BizErrorCode;
import com.rallavex.bigmeta.common.util.GuidUtils;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.convert.schema.base.EdgeType;
import com.rallavex.bigmeta.convert.schema.base.TagType;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseRelationVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityColumnDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDefaultDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTableDO;
import com.rallavex.bigmeta.graphservice.enums.DirectionEnum;
import com.rallavex.bigmeta.lineage.LineageMetaFetcher;
import com.rallavex.bigmeta.parse.AstUtils;
import com.rallavex.bigmeta.parse.build.antlr.expression.ExpressionAntlrSqlStatementParser;
import com.rallavex.bigmeta.parse.build.context.BaseParserContext;
import com.rallavex.bigmeta.parse.enums.SqlDialect;
import com.rallavex.bigmeta.parse.enums.SqlParserType;
import com.rallavex.bigmeta.parse.model.ParserOptions;
import com.rallavex.bigmeta.service.EntityColumnService;
import com.rallavex.bigmeta.service.EntityDefaultService;
import com.rallavex.bigmeta.service.EntityTableService;
import com.rallavex.bigmeta.service.GraphQueryService;
import com.rallavex.bigmeta.service.graph.TableGraphService;
import com.rallavex.bigmeta.service.req.CommonLineageRequest;
import com.rallavex.bigmeta.service.req.EntityColumnRequest;
import com.rallavex.bigmeta.service.req.EntityDefaultRequest;
import com.rallavex.bigmeta.service.req.MultiStepType;
import com.rallavex.bigmeta.service.res.EntityRelationResponse;
import com.rallavex.bigmeta.service.res.EntityResponse;
import com.rallavex.bigmeta.service.res.RelationResponse;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Spring singleton whose collaborators are field-injected; the two static visitors below are
 * therefore shared by every request this bean serves.
 */
@Service
public class ProcessManagerImpl implements ProcessManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessManagerImpl.class);

    @Resource
    private LineageManager lineageManager;
    @Resource
    private TaskManager taskManager;
    @Resource
    private EntityDefaultService entityDefaultService;
    @Resource
    private GraphQueryService graphQueryService;
    @Resource
    private EntityTableService entityTableService;
    @Resource
    private TableGraphService tableGraphService;
    @Resource
    private EntityColumnService entityColumnService;
    @Resource
    private SqlManager sqlManager;

    /**
     * Both visitors are created once per class and reused; each visit receives its per-call
     * ProcessAnalysisContext as an argument instead of holding it.
     */
    private static final ProcessExpressionColumnNameParser EXPRESSION_ANALYSIS = new ProcessExpressionColumnNameParser();
    private static final ProcessScopeAnalysisFormatter SCOPE_ANALYSIS = new ProcessScopeAnalysisFormatter();


    /**
     * Returns one DTO per PROCESS entity in the caliber response, in response order; a null
     * response yields an empty list and other entity types are skipped.
     */
    @Override
    public List<ProcessExpressionDTO> queryProcessExpressionDTOByColumnGuid(Long tenantId, String columnGuid,
                                                                            String type) {
        // 根据字段guid查询口径信息
        EntityRelationResponse entityRelationResponse =
                lineageManager.queryCaliberByColumn(columnGuid, tenantId);

        List<ProcessExpressionDTO> processExpressionDTOList = Lists.newArrayList();
        if (Objects.isNull(entityRelationResponse)) {
            return processExpressionDTOList;
        }

        for (EntityResponse entityResponse : entityRelationResponse.getEntities()) {
            if (!TagType.PROCESS.getCode().equals(entityResponse.getTypeCode())) {
                continue;
            }

            // 1.构建process_expression_dto
            ProcessExpressionDTO expressionDTO = new ProcessExpressionDTO();
            String processGuid = entityResponse.getGuid();
            expressionDTO.setProcessGuid(processGuid);
            // Task guid, name and id come from the task asset linked to this process guid, looked
            // up once per process.
            TaskAssetModel taskAssetModel =
                    taskManager.queryTaskAssetModelByProcessGuid(processGuid, tenantId);
            expressionDTO.setTaskGuid(taskAssetModel.getTaskGuid());
            expressionDTO.setTaskName(taskAssetModel.getTaskName());
            expressionDTO.setTaskId(taskAssetModel.getTaskId());

            // 2.取process节点的概览口径，表类型时递归压缩
            String processCompressExpression = getProcessCompressExpression(expressionDTO, entityResponse, tenantId, type);
            expressionDTO.setExpression(processCompressExpression);

            // 3.填充process_expression_type
            expressionDTO.setProcessType(ProcessExpressionTypeUtils.getProcessExpressionType(processCompressExpression));

            processExpressionDTOList.add(expressionDTO);
        }

        return processExpressionDTOList;
    }

    /**
     * Each process found for the column gets a full analysis through
     * queryProcessAnalysisDTOByProcessGuid, passing the same columnGuid so the indirect part
     * resolves the same datasource and database.
     */
    @Override
    public List<ProcessAnalysisDTO> queryProcessAnalysisDTOByColumnGuid(Long tenantId, String columnGuid) {
        List<ProcessAnalysisDTO> resultList = Lists.newArrayList();
        // 根据字段guid查询口径信息
        EntityRelationResponse entityRelationResponse =
                lineageManager.queryCaliberByColumn(columnGuid, tenantId);
        if (Objects.isNull(entityRelationResponse)) {
            return resultList;
        }

        for (EntityResponse entityResponse : entityRelationResponse.getEntities()) {
            if (!TagType.PROCESS.getCode().equals(entityResponse.getTypeCode())) {
                continue;
            }
            String processGuid = entityResponse.getGuid();
            resultList.add(queryProcessAnalysisDTOByProcessGuid(tenantId, processGuid, columnGuid));
        }
        return resultList;
    }

    /**
     * Loads the stored Process entity and assembles four parts: direct logic, indirect logic,
     * formatted process SQL and formatted original SQL. A missing entity or missing JSON returns
     * an empty DTO with nothing set.
     */
    @Override
    public ProcessAnalysisDTO queryProcessAnalysisDTOByProcessGuid(Long tenantId, String processGuid, String columnGuid) {
        ProcessAnalysisDTO processAnalysisDTO = new ProcessAnalysisDTO();
        EntityDefaultRequest entityDefaultRequest = new EntityDefaultRequest();
        entityDefaultRequest.setGuid(processGuid);
        entityDefaultRequest.setTypeCode("Process");
        entityDefaultRequest.setTenantId(tenantId);
        EntityDefaultDO entityDefaultDO =
                entityDefaultService.selectEntityDefault(entityDefaultRequest);
        if (Objects.isNull(entityDefaultDO) || Objects.isNull(entityDefaultDO.getJson())) {
            return processAnalysisDTO;
        }

        // "sql" is checked before "expression", so JSON lacking both fails with
        // DIRECT_PROCESS_ERROR.
        if (!entityDefaultDO.getJson().has("sql")) {
            throw new BigMetaException(BizErrorCode.DIRECT_PROCESS_ERROR,
                    "direction process sql is null");
        }

        if (!entityDefaultDO.getJson().has("expression")) {
            throw new BigMetaException(BizErrorCode.PROCESS_EXPRESSION_ERROR,
                    "process expression is null");
        }
        String processSql = entityDefaultDO.getJson().get("sql").asText();
        String processOverviewExpression = entityDefaultDO.getJson().get("expression").asText();
        // The SQL entity behind the process supplies the original text here and, inside
        // getInDirectCalculateProcess, the dialect and the "inputTableGuids" property.
        EntityResponse originSqlResponse =
                lineageManager.querySqlEntityResponseByProcess(processGuid, tenantId);

        String originSql = originSqlResponse.getProperties().getString("content");
        // 直接口径
        processAnalysisDTO.setDirectCalculateProcess(
                getDirectCalculateProcess(tenantId, processGuid, processOverviewExpression));
        // 间接口径
        processAnalysisDTO.setInDirectCalculateProcess(getInDirectCalculateProcess(tenantId,
                originSqlResponse,
                processSql, columnGuid));
        // 加工sql
        processAnalysisDTO.setSql(sqlFormat(processSql));
        // 原始加工sql
        processAnalysisDTO.setOriginSql(sqlFormat(originSql));
        return processAnalysisDTO;

    }


    /**
     * Returns the formatted SQL, or the argument unchanged when the formatter throws any
     * exception.
     */
    private String sqlFormat(String sql) {
        try {
            sql = CalciteSqlFormatterUtil.format(sql);
        } catch (Exception e) {
            // ignore
        }
        return sql;
    }

    /**
     * Parses the process SQL with the ANTLR parser. The datasource and context database come from
     * the column guid, and the dialect comes from the original SQL entity. The scope visitor then
     * extracts filter conditions over the input tables. A parse exception or a null parser context
     * both yield an empty IndirectCalculateProcessDTO instead of an error.
     */
    private IndirectCalculateProcessDTO getInDirectCalculateProcess(Long tenantId,
                                                                    EntityResponse originSqlResponse,
                                                                    String processSql,
                                                                    String columnGuid) {
        GuidUtils.DbGuidEntity dbGuidEntity =
                GuidUtils.parseGuid(columnGuid, GuidUtils.DbEntityTypeEnum.COLUMN);
        ParserOptions parserOptions = ParserOptions.builder().sqlParserType(SqlParserType.ANTLR).build();
        parserOptions.setDatasourceName(dbGuidEntity.getDatasource());
        SqlDialect dialect =
                sqlManager.getSqlDialectBySqlGuid(originSqlResponse.getGuid(), tenantId);
        parserOptions.setSqlDialect(dialect);
        parserOptions.setContextDb(dbGuidEntity.getDatabase());
        BaseParserContext parserContext = null;
        try {
            // The statement parser factory is held statically in AstUtils; the first call that
            // finds it null initializes it with a LineageMetaFetcher, and later calls reuse it.
            if (AstUtils.getSqlStatementParserFactory() == null) {
                AstUtils.initBigParser(new LineageMetaFetcher());
            }
            parserContext = AstUtils.parseSql(processSql, parserOptions);
        } catch (Exception e) {
            // 解析SQL失败时返回空的间接口径
            LogUtils.error(LOGGER, e,
                    "process indirect calculate process parseSql error, columnGuid:{}, sql:{}, parserOptions:{}",
                    columnGuid, processSql, JSON.toJSONString(parserOptions));
            return new IndirectCalculateProcessDTO();
        }

        // Input tables are taken from the original SQL entity's "inputTableGuids" property, cast
        // to a collection of guid strings.
        List<EntityTableDO> entityTableDOList =
                entityTableService.selectEntityTableListByGuidList(tenantId,
                        (Collection<String>) originSqlResponse.getProperties().get("inputTableGuids"));
        ProcessAnalysisContext processAnalysisContext =
                buildInDirectCalculateProcessAnalysisContext(tenantId, entityTableDOList);
        if (Objects.isNull(parserContext)) {
            // 解析结果为空时返回空的间接口径
            LogUtils.error(LOGGER,
                    new NullPointerException("process indirect calculate process parseSql error , parserContext is null"),
                    "process indirect calculate process parseSql error, columnGuid:{}, sql:{}, parserOptions:{}",
                    columnGuid, processSql, JSON.toJSONString(parserOptions));
            return new IndirectCalculateProcessDTO();
        }
        ProcessFilterConditionDTO filterConditionDTO = SCOPE_ANALYSIS.visit(parserContext.getRootScope(),
                processAnalysisContext);
        IndirectCalculateProcessDTO indirectCalculateProcessDTO = new IndirectCalculateProcessDTO();
        indirectCalculateProcessDTO.setFilterCondition(filterConditionDTO);
        // removeUnusedProperty runs after the visit, so whatever the visitor recorded is in place
        // before the table list is read from the context.
        processAnalysisContext.removeUnusedProperty();
        indirectCalculateProcessDTO.setUsedPropertyList(processAnalysisContext.getProcessTableDTOList());
        return indirectCalculateProcessDTO;
    }

    /**
     * Collects the input tables and their columns for the scope visitor. Table-to-column edges are
     * grouped by source table guid, e.g. edges (t1,c1),(t1,c2),(t2,c2) give {t1:{c1,c2}, t2:{c2}}.
     * Each table becomes a DTO named "schema.table" holding its column set, and the distinct
     * columns c1,c2 are loaded in one query.
     */
    private ProcessAnalysisContext buildInDirectCalculateProcessAnalysisContext(Long tenantId,
                                                                                List<EntityTableDO> entityTableDOList) {
        List<Model.E<Object, String, String>> tableColumnRelation =
                tableGraphService.traverseColumnGuidEdgeList(entityTableDOList.stream().map(BaseRelationVertexDO::getGuid).collect(Collectors.toList()));
        // With no edges at all, the context has neither tables nor columns, even when input tables
        // were found.
        if (tableColumnRelation.isEmpty()) {
            return new ProcessAnalysisContext(Collections.emptyList(), Collections.emptyList());
        }
        Map<String, Set<String>> relationMap =
                tableColumnRelation.stream().collect(Collectors.groupingBy(Model.E::src, Collectors.mapping(Model.E::dst, Collectors.toSet())));
        List<ProcessTableDTO> processTableDTOList = entityTableDOList.stream().map(entityTableDO -> {
            ProcessTableDTO processTableDTO = new ProcessTableDTO();
            processTableDTO.setTableGuid(entityTableDO.getGuid());
            // getTableSchemaNameByGuid returns an empty string for a missing schema guid, which
            // yields a name like ".orders".
            processTableDTO.setTableName(getTableSchemaNameByGuid(entityTableDO.getDatabaseSchemaGuid()) + "." + entityTableDO.getName());
            processTableDTO.setTableType(entityTableDO.getType());
            // A null table description becomes an empty string, whereas column descriptions below
            // are copied as they are.
            processTableDTO.setTableDescription(Objects.nonNull(entityTableDO.getDescription()) ?
                    entityTableDO.getDescription() : StringUtils.EMPTY);
            // A table with no column edges gets an empty holding set rather than null.
            processTableDTO.setHoldingColumnGuidSet(relationMap.getOrDefault(entityTableDO.getGuid(), Collections.emptySet()));
            return processTableDTO;
        }).collect(Collectors.toList());
        // distinct keeps a column reached from several tables to a single guid in the request.
        List<String> columnGuidList =
                relationMap.values().stream().flatMap(Set::stream).distinct().collect(Collectors.toList());
        EntityColumnRequest entityColumnRequest = new EntityColumnRequest();
        entityColumnRequest.setGuidList(columnGuidList);
        entityColumnRequest.setTenantId(tenantId);
        List<EntityColumnDO> entityColumnDOList =
                entityColumnService.selectEntityColumnListByGuidList(entityColumnRequest);
        List<ProcessColumnDTO> processColumnDTOList = entityColumnDOList.stream().map(columnDO -> {
            ProcessColumnDTO processColumnDTO = new ProcessColumnDTO();
            processColumnDTO.setColumnGuid(columnDO.getGuid());
            processColumnDTO.setColumnName(columnDO.getName());
            processColumnDTO.setColumnDescription(columnDO.getDescription());
            return processColumnDTO;
        }).collect(Collectors.toList());
        return ProcessAnalysisContext.builder().processTableDTOList(processTableDTOList).processColumnDTOList(processColumnDTOList).build();
    }

    /**
     * Finds the COLUMN entities upstream of the process and builds column DTOs from their "name"
     * and "description" properties. Tables owning those columns are added via
     * getProcessTableDTOList. The stored overview expression is parsed and rewritten by the
     * expression visitor. Without upstream columns, or when parsing or visiting throws, the raw
     * expression is returned wrapped as it is.
     */
    private DirectCalculateProcessDTO getDirectCalculateProcess(Long tenantId,
                                                                String processGuid,
                                                                String processOverviewExpression) {
        EntityRelationResponse upstreamColumnResponse =
                lineageManager.queryUpstreamColumnByCaliberGuid(processGuid, tenantId);
        List<EntityResponse> columnEntityResponseList =
                upstreamColumnResponse.getEntities().stream()
                        .filter(entityResponse -> TagType.COLUMN.getCode().equals(entityResponse.getTypeCode())).distinct().collect(Collectors.toList());
        List<String> columnGuidList =
                columnEntityResponseList.stream().map(EntityResponse::getGuid).collect(Collectors.toList());
        if (columnGuidList.isEmpty()) {
            return new DirectCalculateProcessDTO(processOverviewExpression);
        }
        List<ProcessColumnDTO> processColumnDTOList =
                columnEntityResponseList.stream().map(entityResponse -> {
                    ProcessColumnDTO processColumnDTO = new ProcessColumnDTO();
                    processColumnDTO.setColumnGuid(entityResponse.getGuid());
                    processColumnDTO.setColumnName(entityResponse.getProperties().getString("name"));
                    processColumnDTO.setColumnDescription(entityResponse.getProperties().getString("description"));
                    return processColumnDTO;
                }).collect(Collectors.toList());
        List<ProcessTableDTO> processTableDTOList = getProcessTableDTOList(tenantId, columnGuidList);
        ProcessAnalysisContext processAnalysisContext = ProcessAnalysisContext.builder().processColumnDTOList(processColumnDTOList).processTableDTOList(processTableDTOList).build();
        String analysisExpression;
        try {
            // Building the AST sits inside the try, so a malformed expression and a visitor
            // failure both fall back to the raw expression.
            analysisExpression = EXPRESSION_ANALYSIS.visit(ExpressionAntlrSqlStatementParser.buildExpressionAst(processOverviewExpression), processAnalysisContext);
        } catch (Exception e) {
            // 捕获异常，Expression解析原样输出
            LogUtils.error(LOGGER, e,
                    "process direct calculate process parseExpression error , analysisExpression:{}",
                    processOverviewExpression);
            return new DirectCalculateProcessDTO(processOverviewExpression);
        }
        return buildDirectCalculateProcessDTO(analysisExpression, processAnalysisContext);

    }

    /**
     * Reads the columns the visitor traversed before removeUnusedProperty, then the table list
     * after it; swapping these steps changes what each list reflects.
     */
    private DirectCalculateProcessDTO buildDirectCalculateProcessDTO(String analysisExpression,
                                                                     ProcessAnalysisContext processAnalysisContext) {
        DirectCalculateProcessDTO directCalculateProcessDTO = new DirectCalculateProcessDTO();
        // 解析process Expression
        directCalculateProcessDTO.setFieldCalculateLogic(analysisExpression);
        directCalculateProcessDTO.setUsedColumnSet(processAnalysisContext.getTraversedProcessColumnSet());
        processAnalysisContext.removeUnusedProperty();
        directCalculateProcessDTO.setUsedPropertyList(processAnalysisContext.getProcessTableDTOList());
        return directCalculateProcessDTO;
    }

    /**
     * Runs a one-step INPUT graph query over TABLE_HAVE_COLUMN edges from the given columns,
     * keeping only TABLE entities from the response. Each table's holding set is the destination
     * guids of relations whose source is that table's guid, or an empty set when none match.
     */
    private List<ProcessTableDTO> getProcessTableDTOList(Long tenantId,
                                                         List<String> columnGuidList) {
        CommonLineageRequest lineageRequest = new CommonLineageRequest();
        lineageRequest.setTenantId(tenantId);
        lineageRequest.setGuidList(columnGuidList);
        MultiStepType multiStepType = new MultiStepType();
        multiStepType.setStep(1);
        multiStepType.setDirectionEnum(DirectionEnum.INPUT);
        multiStepType.setEdgeTypeList(Collections.singletonList(EdgeType.TABLE_HAVE_COLUMN.getCode()));
        lineageRequest.setMultiStepType(multiStepType);
        EntityRelationResponse tableEntityResponse = graphQueryService.queryEntityRelation(lineageRequest);
        Map<String, Set<String>> relationMap = tableEntityResponse.getRelationResponses().stream()
                .collect(Collectors.groupingBy(RelationResponse::getSrcGuid, Collectors.mapping(RelationResponse::getDstGuid, Collectors.toSet())));
        List<EntityResponse> tableEntityList = tableEntityResponse.getEntities().stream().
                filter(entityResponse -> TagType.TABLE.getCode().equals(entityResponse.getTypeCode()))
                .collect(Collectors.toList());

        return tableEntityList.stream().map(entityResponse -> {
            ProcessTableDTO processTableDTO = new ProcessTableDTO();
            String schemaGuid = entityResponse.getProperties().getString("databaseSchemaGuid");
            processTableDTO.setTableName(getTableSchemaNameByGuid(schemaGuid) + "." + entityResponse.getProperties().getString("name"));
            processTableDTO.setTableType(entityResponse.getProperties().getString("type"));
            Object descriptionObj = entityResponse.getProperties().get("description");
            // The description property is cast to String when present and replaced by an empty
            // string when absent.
            processTableDTO.setTableDescription(Objects.nonNull(descriptionObj) ? (String) descriptionObj : StringUtils.EMPTY);
            processTableDTO.setHoldingColumnGuidSet(relationMap.getOrDefault(entityResponse.getGuid(), Collections.emptySet()));
            return processTableDTO;
        }).collect(Collectors.toList());
    }

    /**
     * Returns the process entity's "expression" property. Only when type equals the upper-cased
     * TABLE code is it replaced by the compressed caliber expression from lineageManager. Any
     * failure there is logged at info level with its stack trace and rethrown as
     * CALIBER_PROCESS_ERROR carrying the overview expression.
     */
    private String getProcessCompressExpression(ProcessExpressionDTO expressionDTO,
                                                EntityResponse processRelationEntity,
                                                Long tenantId,
                                                String type) {

        String processGuid = expressionDTO.getProcessGuid();
        String expressionOverview = processRelationEntity.getProperties().getString("expression");

        // The comparison is case-sensitive against the upper-cased code, so a type in another case
        // skips compression and returns the raw expression.
        if (TagType.TABLE.getCode().toUpperCase().equals(type)) {
            // A new context is created for each process, so nothing gathered while compressing one
            // process is seen by the next.
            CaliberCompressContext ctx = new CaliberCompressContext(lineageManager, tenantId);
            try {
                expressionOverview = lineageManager.buildCompressCaliberExpressionFromCaliberGuid(processGuid, expressionOverview, ctx);
            } catch (Exception e) {
                LogUtils.info(LOGGER, "[jdoe]" + e.getMessage(), ExceptionUtils.getStackTrace(e));
                throw new BigMetaException(BizErrorCode.CALIBER_PROCESS_ERROR, expressionOverview);
            }
        }
        return expressionOverview;
    }


    /**
     * Returns the last dot-separated segment of a schema guid, e.g. "ds.db.sales" gives "sales"; a
     * guid without dots is returned whole and a null or empty guid gives an empty string.
     */
    private String getTableSchemaNameByGuid(String schemaGuid) {
        if (StringUtils.isEmpty(schemaGuid)) {
            return StringUtils.EMPTY;
        }
        // String.split drops trailing empty strings, so "ds.db." splits to ["ds","db"] and yields
        // "db".
        String[] schemaSplitArr = schemaGuid.split("\\.");
        return schemaSplitArr[schemaSplitArr.length - 1];
    }

}
