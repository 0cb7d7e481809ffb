/*
 * Serves the REST endpoints under "column" for column metadata: a paged column list, column
 * overviews, processing overviews and analyses, and compressed caliber traces. Each handler reads
 * the tenant id from SessionUtil, passes it to one of the injected managers or services, and maps
 * the result into a view object. Several handlers first write the action name and client IP to the
 * shared SPM logger. Stored creation and update times are read as UTC+8 local date-times before
 * being sent as epoch milliseconds.
 */
package com.rallavex.bigmeta.controller.web.entity;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.biz.caliber.BizCaliberManager;
import com.rallavex.bigmeta.biz.enums.ProcessTypeEnum;
import com.rallavex.bigmeta.biz.manager.ColumnTraceManager;
import com.rallavex.bigmeta.biz.manager.EntityManager;
import com.rallavex.bigmeta.biz.manager.LineageManager;
import com.rallavex.bigmeta.biz.manager.ProcessLineageManager;
import com.rallavex.bigmeta.biz.manager.ProcessManager;
import com.rallavex.bigmeta.biz.manager.TagManager;
import com.rallavex.bigmeta.biz.manager.dto.CaliberCompressContext;
import com.rallavex.bigmeta.biz.manager.dto.CaliberCompressWithSchemaPrefixContext;
import com.rallavex.bigmeta.biz.manager.dto.ColumnTraceDTO;
import com.rallavex.bigmeta.biz.manager.dto.ProcessAnalysisDTO;
import com.rallavex.bigmeta.biz.manager.dto.ProcessExpressionDTO;
import com.rallavex.bigmeta.biz.manager.handler.BreakTraceHandler;
import com.rallavex.bigmeta.biz.manager.handler.impl.SchemaBreakTraceHandler;
import com.rallavex.bigmeta.biz.manager.handler.impl.TableBreakTraceHandler;
import com.rallavex.bigmeta.biz.manager.lineage.model.Entity;
import com.rallavex.bigmeta.biz.model.entity.ColumnModel;
import com.rallavex.bigmeta.biz.model.entity.Pagination;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.BizErrorCode;
import com.rallavex.bigmeta.common.util.GuidUtils;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.controller.web.SpmController;
import com.rallavex.bigmeta.controller.web.entity.request.CaliberCompressRequest;
import com.rallavex.bigmeta.controller.web.entity.vo.CaliberExpressionVO;
import com.rallavex.bigmeta.controller.web.entity.vo.ColumnCaliberVO;
import com.rallavex.bigmeta.controller.web.entity.vo.ColumnOverviewVO;
import com.rallavex.bigmeta.controller.web.entity.vo.ColumnProcessOverviewVo;
import com.rallavex.bigmeta.controller.web.entity.vo.ColumnVO;
import com.rallavex.bigmeta.controller.web.entity.vo.CompressedColumnProcessVO;
import com.rallavex.bigmeta.controller.web.entity.vo.OverviewCaliberVO;
import com.rallavex.bigmeta.controller.web.entity.vo.ProcessAnalysisVo;
import com.rallavex.bigmeta.controller.web.global.WebUtils;
import com.rallavex.bigmeta.convert.schema.base.TagType;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDefaultDO;
import com.rallavex.bigmeta.service.EntityDefaultService;
import com.rallavex.bigmeta.service.req.EntityDefaultRequest;
import com.rallavex.bigmeta.service.res.EntityRelationResponse;
import com.rallavex.bigmeta.service.res.EntityResponse;
import com.rallavex.bigmeta.service.res.VertexEdgeResponse;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.time.ZoneOffset;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.validation.constraints.NotEmpty;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description: 字段相关的接口
 */
@RestController
@RequestMapping("column")
public class ColumnController {

    private static final Logger log    = LoggerFactory.getLogger(ColumnController.class);

    /**
     * Reuses the logger defined on SpmController, so the access records written here go to the
     * same sink as that controller's records.
     */
    private static final Logger SPM_LOGGER = SpmController.SPM_LOGGER;

    /**
     * Each injected manager or service is stateless from this class's point of view; handlers call
     * them with the session tenant id and never keep their results between requests.
     */
    @Resource
    private EntityManager       entityManager;

    @Resource
    private BizCaliberManager   bizCaliberManager;
    @Resource
    private LineageManager      lineageManager;

    @Resource
    private EntityDefaultService entityDefaultService;

    @Resource
    private TagManager          tagManager;

    @Resource
    private ColumnTraceManager columnTraceManager;

    @Resource
    private ProcessManager processManager;

    @Resource
    private ProcessLineageManager processLineageManager;

    @GetMapping("/column/trace")
    public ResponseEntity<?> getColumnTrace(String traceColumnVid) {


        return ResponseEntity.ok().build();
    }

    /**
     * Pages through the tenant's columns, optionally filtered by name, with defaults of 20 rows
     * and page 1 when the caller gives no values.
     */
    @GetMapping("/list")
    public Pagination<ColumnVO> getColumnList(@RequestParam(defaultValue = "20") long pageSize,
                                              @RequestParam(defaultValue = "1") long pageNum,
                                              @RequestParam(required = false) String name) {
        Pagination<ColumnModel> pagination = entityManager.pageQueryEntityColumn(pageSize, pageNum,
                                                                                name,
                                                                                SessionUtil.getTenantId());
        // BeanUtil first copies the properties whose names match, and then id, columnName and
        // tableName are set explicitly because ColumnModel uses guid and name for them.
        List<ColumnVO> result = pagination.getResult().stream().map(column -> {
            ColumnVO vo = BeanUtil.copyProperties(column, ColumnVO.class);
            vo.setId(column.getGuid());
            vo.setColumnName(column.getName());
            // The table name is not stored on the column, so it is taken from the column guid by
            // parsing it as a COLUMN-type guid.
            vo.setTableName(GuidUtils.parseGuid(column.getGuid(),
                                                GuidUtils.DbEntityTypeEnum.COLUMN).getTable());
            vo.setCollectTime(column.getCollectStartTime());
            // The stored local date-time is pinned to offset +8 before converting, so a value of
            // midnight becomes the epoch millis of 16:00 UTC on the previous day.
            vo.setCreateTime(column.getGmtCreate().toInstant(ZoneOffset.of("+8")).toEpochMilli());
            vo.setUpdateTime(column.getGmtUpdate().toInstant(ZoneOffset.of("+8")).toEpochMilli());
            return vo;
        }).collect(Collectors.toList());

        // Builds a new page from the request's pageNum and pageSize plus the total reported by the
        // query, rather than copying those fields from the query result.
        return new Pagination<>(pageNum, pageSize, pagination.getTotalNum(), result);
    }

    /**
     * 获取字段总览
     * 待下架,替换为getColumnOverviewV2
     */
    @Deprecated
    public ColumnOverviewVO getColumnOverview(@NotEmpty(message = "guid is null") @RequestParam String guid) {
        // 获取字段详情
        ColumnModel model = entityManager.queryEntityColumn(guid, SessionUtil.getTenantId());
        // The overview starts as a property copy of the column model, and the caliber and tag data
        // are added afterwards.
        ColumnOverviewVO vo = BeanUtil.copyProperties(model, ColumnOverviewVO.class);
        vo.setGuid(model.getGuid());
        // The table guid is derived from the column guid and is needed only when the stored
        // expression is plain text, to find its sql tag.
        String tableGuid = GuidUtils.getTableGuidByColumnGuid(guid);

        String caliberExpression = model.getCaliberExpression();
        List<OverviewCaliberVO> caliberList = Lists.newArrayList();
        // When the stored expression is empty, calibers is never set and stays at whatever the
        // copy left.
        if (StringUtils.isNotEmpty(caliberExpression)) {

            // An expression beginning with "{" is treated as a JSON object whose keys are sql tag
            // ids and whose values are the caliber for that tag.
            if (caliberExpression.startsWith("{")) {
                log.info("column caliber expression is json, caliber:{}", caliberExpression);
                Map maps = JSON.parseObject(caliberExpression, Map.class);

                Set set = maps.keySet();

                // 只保留仍存在的sqltag对应的口径
                Map<String, Boolean> isExistMap = entityManager.querySqlTagExists(Lists.newArrayList(set), SessionUtil.getTenantId());
                // The map is raw, so each key is turned into a String with String.valueOf before
                // it is looked up and stored.
                Iterator<String> iterator = maps.keySet().iterator();
                while (iterator.hasNext()) {
                    Object key = iterator.next();
                    if (isExistMap.get(String.valueOf(key)) == true) {
                        OverviewCaliberVO caliberVO = new OverviewCaliberVO();
                        caliberVO.setSqlTagId(String.valueOf(key));
                        // A non-string value, such as a nested object, is sent as its
                        // String.valueOf text.
                        caliberVO.setCaliber(String.valueOf(maps.get(key)));
                        caliberList.add(caliberVO);
                    }
                }
            } else {
                // A plain-text expression becomes a single caliber. Its sql tag is taken from the
                // lineage graph of the column's table and may be "" when none is found.
                log.info("column caliber expression is not json, caliber:{}", caliberExpression);
                String sqlTagId = getSqlTagId(tableGuid);

                OverviewCaliberVO caliberVO = new OverviewCaliberVO();
                caliberVO.setSqlTagId(sqlTagId);
                caliberVO.setCaliber(caliberExpression);

                caliberList.add(caliberVO);
            }
            vo.setCalibers(caliberList);
        }

        vo.setCreateTime(model.getGmtCreate().toInstant(ZoneOffset.of("+8")).toEpochMilli());
        vo.setUpdateTime(model.getGmtUpdate().toInstant(ZoneOffset.of("+8")).toEpochMilli());
        // Tags are fetched separately by column guid and are not part of the copied model.
        vo.setTags(tagManager.queryTagByColumnGuid(guid, SessionUtil.getTenantId()));
        return vo;
    }

    /**
     * 获取字段总览V2
     */
    @GetMapping("/overview/pre")
    public ColumnOverviewVO getColumnOverviewV2(@NotEmpty(message = "guid is null") @RequestParam String columnGuid) {
        // 获取字段详情
        ColumnModel model = entityManager.queryEntityColumn(columnGuid, SessionUtil.getTenantId());
        // Unlike the stored-expression variant, V2 gets calibers from the lineage relations of the
        // column.
        ColumnOverviewVO vo = BeanUtil.copyProperties(model, ColumnOverviewVO.class);
        vo.setGuid(model.getGuid());
        EntityRelationResponse entityRelationResponse = lineageManager.queryCaliberByColumn(columnGuid, SessionUtil.getTenantId());
        // When no related entities come back, caliberExpressions is left unset rather than set to
        // an empty list.
        if (CollectionUtils.isNotEmpty(entityRelationResponse.getEntities())) {
            List<CaliberExpressionVO> caliberExpressionVOList = Lists.newArrayList();
            for (EntityResponse entityResponse : entityRelationResponse.getEntities()) {
                // Only related entities whose type code equals the PROCESS tag code count as
                // calibers. Other related entity types are skipped.
                if (!TagType.PROCESS.getCode().equals(entityResponse.getTypeCode())) {
                    continue;
                }
                CaliberExpressionVO expressionVO = new CaliberExpressionVO();
                expressionVO.setCaliberGuid(entityResponse.getGuid());
                // The expression is read from the entity's property map and cast to String, and it
                // is null when the property is absent.
                expressionVO.setExpression((String) entityResponse.getProperties().get("expression"));
                caliberExpressionVOList.add(expressionVO);
            }
            vo.setCaliberExpressions(caliberExpressionVOList);
        }

        vo.setCreateTime(model.getGmtCreate().toInstant(ZoneOffset.of("+8")).toEpochMilli());
        vo.setUpdateTime(model.getGmtUpdate().toInstant(ZoneOffset.of("+8")).toEpochMilli());
        vo.setTags(tagManager.queryTagByColumnGuid(columnGuid, SessionUtil.getTenantId()));
        return vo;
    }


    /**
     * 获取字段加工过程概览
     */
    @GetMapping("/process/overview")
    public ColumnProcessOverviewVo getColumnProcessOverview(@NotEmpty(message = "guid is null") @RequestParam String columnGuid, @RequestParam String type) {
        // The view object is created before the try block so that both the early return and the
        // error path send the same instance back.
        ColumnProcessOverviewVo columnProcessOverviewVo = new ColumnProcessOverviewVo();
        Long tenantId = SessionUtil.getTenantId();
        try {
            List<ProcessExpressionDTO> processExpressionDTOList = processManager.queryProcessExpressionDTOByColumnGuid(tenantId, columnGuid, type);
            // An empty query result returns the view with no expression list and no process type,
            // and its ok flag is left untouched.
            if(processExpressionDTOList.isEmpty()){
                return columnProcessOverviewVo;
            }
            columnProcessOverviewVo.setProcessExpressionList(processExpressionDTOList);
            // More than one expression is reported as COMPLEX, and a single one reports its own
            // type. For example, three expressions give COMPLEX, while one FUNCTION-typed
            // expression gives FUNCTION.
            columnProcessOverviewVo.setProcessType(processExpressionDTOList.size() > 1 ? ProcessTypeEnum.COMPLEX.getCode() : processExpressionDTOList.get(0).getProcessType());
        } catch (Exception e) {
            log.error("queryProcessExpression error,msg:", e);
            // Failures are not thrown to the caller. They are logged, and the view is returned
            // with ok set to false.
            columnProcessOverviewVo.setOk(Boolean.FALSE);
        }
        return columnProcessOverviewVo;
    }


    /**
     * 获取字段口径信息
     */
    @Deprecated
    public ColumnCaliberVO getColumnCaliber(HttpServletRequest request, @NotEmpty(message = "guid is null") @RequestParam String guid, @NotEmpty(message = "sql tag id is null") @RequestParam String sqlTagId) {
        // Records the caliber action and the client IP in the SPM log before any lookup.
        LogUtils.info(SPM_LOGGER, "ActionName:{}, clientIp:{}", "caliber", WebUtils.getIpAddr(request));
        // 获取字段详情
        ColumnModel model = entityManager.queryEntityColumn(guid, SessionUtil.getTenantId());
        ColumnCaliberVO columnCaliberVO = BeanUtil.copyProperties(model, ColumnCaliberVO.class);

        // Fills sql, expression and functions from the model for the given sql tag id. It must run
        // before the business caliber lookup, which reads the sql it sets.
        setCaliberInfo(sqlTagId, model, columnCaliberVO);

        // 获取业务口径信息
        columnCaliberVO.setBizCaliber(bizCaliberManager.getBizCaliber(guid, columnCaliberVO.getSql(), SessionUtil.getTenantId()));
        //获取建模
        columnCaliberVO.setTableSql(entityManager.getTableSql(sqlTagId, SessionUtil.getTenantId()));
        return columnCaliberVO;
    }

    /**
     * 获取字段口径信息
     */
    @Deprecated
    public ColumnCaliberVO getColumnCaliberV2(HttpServletRequest request, @NotEmpty(message = "guid is null") @RequestParam String columnGuid, @NotEmpty(message = "caliberGuid is null") @RequestParam String caliberGuid) {
        LogUtils.info(SPM_LOGGER, "ActionName:{}, clientIp:{}", "caliber", WebUtils.getIpAddr(request));
        Long tenantId = SessionUtil.getTenantId();
        // Unlike the other caliber variant, this one reads nothing from the column model; every
        // field comes from the caliber's Process entity or from lineage.
        ColumnCaliberVO columnCaliberVO = new ColumnCaliberVO();
        EntityDefaultRequest entityDefaultRequest = new EntityDefaultRequest();
        entityDefaultRequest.setGuid(caliberGuid);
        entityDefaultRequest.setTypeCode("Process");
        entityDefaultRequest.setTenantId(tenantId);
        // Loads the caliber as a default entity of type code "Process" within the tenant, whose
        // JSON holds sql, expression and functions.
        EntityDefaultDO entityDefaultDO = entityDefaultService.selectEntityDefault(entityDefaultRequest);

        // Each of sql, expression and functions is copied only when its key exists in the entity
        // JSON, so a missing key leaves that field null.
        if (Objects.nonNull(entityDefaultDO.getJson().get("sql"))) {
            columnCaliberVO.setSql(entityDefaultDO.getJson().get("sql").asText());
        }
        if (Objects.nonNull(entityDefaultDO.getJson().get("expression"))) {
            columnCaliberVO.setExpression(entityDefaultDO.getJson().get("expression").asText());
        }
        if (Objects.nonNull(entityDefaultDO.getJson().get("functions"))) {
            columnCaliberVO.setFunctions(entityDefaultDO.getJson().get("functions").asText());
        }
        // 获取业务口径信息
        columnCaliberVO.setBizCaliber(bizCaliberManager.getBizCaliber(columnGuid, columnCaliberVO.getSql(), SessionUtil.getTenantId()));
        // 获取建模
        columnCaliberVO.setTableSql(lineageManager.querySqlContentByCaliber(caliberGuid, tenantId));
        return columnCaliberVO;
    }

    /**
     * 获取字段过程分析
     */
    @GetMapping("/process/analysis")
    public ProcessAnalysisVo getColumnProcessAnalysis(@RequestParam(required = false) String processGuid, @NotEmpty(message = "columnGuid is null") @RequestParam String columnGuid, @RequestParam(required = false) String type) {
        ProcessAnalysisVo processAnalysisVo = new ProcessAnalysisVo();
        // Without a process guid, the handler returns every analysis for the column and leaves
        // columnGuidSet unset.
        if (StringUtils.isEmpty(processGuid)) {
            processAnalysisVo.setResultList(processManager.queryProcessAnalysisDTOByColumnGuid(SessionUtil.getTenantId(), columnGuid));
            return processAnalysisVo;
        }

        ProcessAnalysisDTO processAnalysisDTO = processManager.queryProcessAnalysisDTOByProcessGuid(SessionUtil.getTenantId(), processGuid, columnGuid);

        // task类型或没有直接计算过程使用的字段时不需要dag
        if (TagType.TASK.getCode().toUpperCase().equals(type)
                || Objects.isNull(processAnalysisDTO.getDirectCalculateProcess())
                || Objects.isNull(processAnalysisDTO.getDirectCalculateProcess().getUsedColumnSet())
                || processAnalysisDTO.getDirectCalculateProcess().getUsedColumnSet().isEmpty() ) {
            processAnalysisVo.setColumnGuidSet(Collections.emptySet());
        } else {
            // The DAG column set is built from the temporary-table column subgraph of the process.
            List<Entity> columnEntityList = processLineageManager.tempTableColumnEntitySubgraph(processGuid);
            // A LinkedHashSet keeps the requested column first. Subgraph guids follow in the order
            // of the set they were collected into, and if the requested column also appears in the
            // subgraph, it is kept once, in first place.
            LinkedHashSet<String> usedColumnGuidSet = Sets.newLinkedHashSet();
            usedColumnGuidSet.add(columnGuid);
            usedColumnGuidSet.addAll(columnEntityList.stream().map(Entity::guid).collect(Collectors.toSet()));
            processAnalysisVo.setColumnGuidSet(usedColumnGuidSet);
        }
        // A lookup by process guid always returns a single analysis, wrapped in a one-element
        // list.
        processAnalysisVo.setResultList(Collections.singletonList(processAnalysisDTO));
        return processAnalysisVo;
    }

    /**
     * 获取字段压缩口径信息
     */
    @GetMapping("/compressedCaliber")
    public String getColumnCaliber(HttpServletRequest request, @NotEmpty(message = "columnGuid is null") @RequestParam String columnGuid) {
        LogUtils.info(SPM_LOGGER, "ActionName:{}, clientIp:{}", "compressedCaliber", WebUtils.getIpAddr(request));
        Long tenantId = SessionUtil.getTenantId();
        // Each call builds a fresh compress context around lineageManager and the tenant, and the
        // manager builds the compressed expression from it.
        return lineageManager.buildCompressCaliberExpressionFromColumnGuid(columnGuid, new CaliberCompressContext(lineageManager, tenantId));
    }


    @GetMapping("/compressedTraceCaliber")
    public List<ColumnTraceDTO>  compressedTraceCaliber(HttpServletRequest request, @NotEmpty(message = "columnGuid is null") @RequestParam String columnGuid, String tableGuid, String schema, int maxlevel) {
        LogUtils.info(SPM_LOGGER, "ActionName:{}, clientIp:{}", "compressedTraceCaliber", WebUtils.getIpAddr(request));
        BreakTraceHandler breakTraceHandler;
        // A schema list takes precedence over tableGuid. The schema value is split on commas into
        // a set, so "a,b,a" yields the schemas a and b.
        if (StringUtils.isNotBlank(schema)) {
            Set<String> schemaSet = Sets.newHashSet(schema.split(","));
            breakTraceHandler = new SchemaBreakTraceHandler(schemaSet);
        } else if (StringUtils.isNotBlank(tableGuid)){
            breakTraceHandler = new TableBreakTraceHandler(tableGuid);
        } else {
            // With neither schema nor tableGuid given there is no rule for where to stop the
            // trace, so the request is rejected with CALIBER_PROCESS_ERROR.
            throw new BigMetaException(BizErrorCode.CALIBER_PROCESS_ERROR,"param error.schema and tableGuid is blank");
        }
        // The depth is kept only within 1 to 20, and any other value becomes 20. For example, 5
        // stays 5, while 0, -3 or 35 all become 20.
        return columnTraceManager.trace(columnGuid, breakTraceHandler, maxlevel > 0 && maxlevel <= 20 ? maxlevel : 20);
    }

    /**
     * 获取字段压缩加工过程信息
     */
    @GetMapping("/compressedColumnProcess")
    public CompressedColumnProcessVO compressedColumnProcess(HttpServletRequest request, @NotEmpty(message = "columnGuid is null") @RequestParam String columnGuid) {
        LogUtils.info(SPM_LOGGER, "ActionName:{}, clientIp:{}", "compressedTraceCaliber", WebUtils.getIpAddr(request));
        // Traces a single level with no break handler and keeps only the first trace result. An
        // empty result makes the handler return null.
        List<ColumnTraceDTO> columnTraceDTOList = columnTraceManager.trace(columnGuid, null, 1);
        if (CollectionUtils.isEmpty(columnTraceDTOList)) {
            return null;
        }
        ColumnTraceDTO columnTraceDTO = columnTraceDTOList.get(0);
        CompressedColumnProcessVO compressedColumnProcessVO = new CompressedColumnProcessVO();
        // Only the input tables and the expression of that first trace result are returned.
        compressedColumnProcessVO.setTables(columnTraceDTO.getInputTables());
        compressedColumnProcessVO.setExpress(columnTraceDTO.getExpress());
        return compressedColumnProcessVO;
    }

    @PostMapping("/compressedCaliberWithSchema")
    public String getColumnCaliberWithSchemaPrefix(HttpServletRequest httpServletRequest, @RequestBody @Validated CaliberCompressRequest request) {
        LogUtils.info(SPM_LOGGER, "ActionName:{}, clientIp:{}", "compressedCaliber", WebUtils.getIpAddr(httpServletRequest));
        Long tenantId = SessionUtil.getTenantId();
        LogUtils.info(log, "[compress caliber with schema begin] columnGuid:{}", request.getColumnGuid());
        try {
            // A new map and set are passed in on every call, so no state carries over between
            // requests. The schema prefixes come from the validated request body.
            String res = lineageManager.buildCompressCaliberExpressionFromColumnGuidWithSchema(request.getColumnGuid(), new CaliberCompressWithSchemaPrefixContext(lineageManager, tenantId,
                    new HashMap<>(),
                    new HashSet<>(), request.getSchemaPrefixes()));
            LogUtils.info(log, "[compress caliber with schema over] columnGuid:{}, res:{}", request.getColumnGuid(), res);
            return res;
        } catch (Throwable t) {
            // Any Throwable, Errors included, is rethrown as a BigMetaException with
            // CALIBER_PROCESS_ERROR, with the original as its cause.
            throw new BigMetaException(BizErrorCode.CALIBER_PROCESS_ERROR, t);
        }
    }


    /**
     * Applies the same rule to sql, expression and functions. An empty stored value leaves the
     * field unset. A value starting with "{" is parsed as a map keyed by sql tag id, and a blank
     * tag id gives "". Any other value is copied as is. For example, {"t1":"a+b"} with sqlTagId t1
     * gives "a+b", and with t2 gives the text "null", since String.valueOf is applied to the
     * missing entry.
     */
    private void setCaliberInfo(String sqlTagId, ColumnModel model, ColumnCaliberVO columnCaliberVO) {
        try {
            // sql
            String caliberSql = model.getCaliberSql();
            if (StringUtils.isNotEmpty(caliberSql)) {
                if (caliberSql.startsWith("{")) {
                    if (StringUtils.isNotEmpty(sqlTagId)) {
                        Map maps = JSON.parseObject(caliberSql, Map.class);
                        columnCaliberVO.setSql(String.valueOf(maps.get(sqlTagId)));
                    } else {
                        columnCaliberVO.setSql("");
                    }
                } else {
                    columnCaliberVO.setSql(caliberSql);
                }
            }

            // expression
            String caliberExpression = model.getCaliberExpression();
            if (StringUtils.isNotEmpty(caliberExpression)) {
                if (caliberExpression.startsWith("{")) {
                    if (StringUtils.isNotEmpty(sqlTagId)) {
                        Map maps = JSON.parseObject(caliberExpression, Map.class);
                        columnCaliberVO.setExpression(String.valueOf(maps.get(sqlTagId)));
                    } else {
                        columnCaliberVO.setExpression("");
                    }
                } else {
                    columnCaliberVO.setExpression(caliberExpression);
                }
            }

            // functions
            String caliberFunction = model.getCaliberFunction();
            if (StringUtils.isNotEmpty(caliberFunction)) {
                if (caliberFunction.startsWith("{")) {
                    if (StringUtils.isNotEmpty(sqlTagId)) {
                        Map maps = JSON.parseObject(caliberFunction, Map.class);
                        columnCaliberVO.setFunctions(String.valueOf(maps.get(sqlTagId)));
                    } else {
                        columnCaliberVO.setFunctions("");
                    }
                } else {
                    columnCaliberVO.setFunctions(caliberFunction);
                }
            }

        } catch (Exception e) {
            // An exception such as malformed JSON is only logged. Fields set before the failure
            // keep their values, and later ones stay unset, so the caller still gets a partly
            // filled view.
            log.error("set column caliber info exception", e);
        }
    }

    /**
     * Queries the sql-tag lineage graph around the table and returns the first vertex guid that is
     * not the table itself. Which one comes first depends on the iteration order of the map
     * returned.
     */
    private String getSqlTagId(String tableGuid) {

        VertexEdgeResponse response = lineageManager.querySqlTag(tableGuid, SessionUtil.getTenantId());
        if (null != response) {
            Map<String, JSONObject> vertexMap = response.getGuidVertexDetailMap();

            for (String key : vertexMap.keySet()) {
                if (!key.equals(tableGuid)) {
                    return key;
                }
            }
        }

        // Returns "" when the query gives no response or when the table's own vertex is the only
        // one in the graph.
        return "";
    }

}
