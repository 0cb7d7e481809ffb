/*
 * Receives metadata from external ingestion callers and serves column lookups and maintenance jobs
 * under /meta. saveMeta copies the request into a MetaSavingDTO with Jackson and wraps it, with
 * the tenant id, in a MetaSavingContext. It then runs IngestionSavingService's workflow and reads
 * the guid version back out of that same context. Both column queries share doQueryColumnList for
 * validation and lookup, then group the returned rows by table guid. The remaining endpoints
 * forward request fields to a service and log the request and the elapsed milliseconds.
 */
package com.rallavex.bigmeta.controller.api;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.controller.api.request.CheckConsistencyRequest;
import com.rallavex.bigmeta.controller.api.request.ColumnRequest;
import com.rallavex.bigmeta.controller.api.request.InitGuidHashRequest;
import com.rallavex.bigmeta.controller.api.request.MetaSaveRequest;
import com.rallavex.bigmeta.controller.api.request.ProcessIngestionDataRequest;
import com.rallavex.bigmeta.controller.api.response.ColumnResponse;
import com.rallavex.bigmeta.controller.api.response.MetaSaveResponse;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityColumnDO;
import com.rallavex.bigmeta.service.EntityColumnService;
import com.rallavex.bigmeta.service.IngestionSavingService;
import com.rallavex.bigmeta.service.RelationGraphCheckService;
import com.rallavex.bigmeta.service.dto.MetaSavingDTO;
import com.rallavex.bigmeta.service.handle.IngestionDataHandle;
import com.rallavex.bigmeta.service.req.EntityColumnRequest;
import com.rallavex.bigmeta.service.res.MetaSavingResponse;
import com.rallavex.bigmeta.service.res.ProcessIngestionDataResponse;
import com.rallavex.bigmeta.service.strategy.MetaSavingContext;
import com.rallavex.bigmeta.service.strategy.typeprocess.TypeProcessContainer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 开放给外接入放消息同步元数据的请求
 */
@RestController
@RequestMapping("/meta")
public class MetaController {

    private static final Logger LOGGER = LoggerFactory.getLogger(MetaController.class);
    @Resource
    IngestionSavingService ingestionSavingService;
    @Resource
    EntityColumnService entityColumnService;
    @Resource
    RelationGraphCheckService relationGraphCheckService;
    @Resource
    IngestionDataHandle ingestionDataHandle;
    @Resource
    ObjectMapper objectMapper;

    @PostMapping(value = "/saveMeta")
    public MetaSaveResponse saveMeta(@RequestBody MetaSaveRequest metaSaveRequest) {
        // The trace id goes into the SLF4J MDC only when it is non-blank, so log lines written by
        // this thread afterwards can carry it.
        if (StringUtils.isNotBlank(metaSaveRequest.getTraceId())) {
            MDC.put("traceId", metaSaveRequest.getTraceId());
        }
        LogUtils.info(LOGGER, "saveMeta, metaSaveRequest :{}", JSON.toJSONString(metaSaveRequest));
        MetaSavingContext metaSavingContext = new MetaSavingContext();
        // convertValue maps the request onto the DTO by property name, using the injected mapper's
        // settings for properties the DTO lacks.
        MetaSavingDTO metaSavingDTO = objectMapper.convertValue(metaSaveRequest, MetaSavingDTO.class);
        metaSavingContext.setTenantId(metaSaveRequest.getTenantId());
        metaSavingContext.setMetaSavingDTO(metaSavingDTO);
        ingestionSavingService.saveMetaWorkflow(metaSavingContext);
        // The workflow reports its result through the context rather than a return value. If it
        // leaves the response unset, the getter call two lines down throws NullPointerException.
        MetaSavingResponse metaSavingResponse = metaSavingContext.getMetaSavingResponse();
        MetaSaveResponse metaSaveResponse = new MetaSaveResponse();
        // Only the guid version is copied into the HTTP response.
        metaSaveResponse.setGuidVersion(metaSavingResponse.getGuidVersion());
        return metaSaveResponse;
    }

    /**
     * Returns a map from table guid to that table's columns, kept in the order the service
     * returned them. A table with no rows gets no key, and no rows at all gives an empty map.
     */
    @PostMapping(value = "/queryColumnListByTableGuidList")
    public Map<String, List<ColumnResponse>> queryColumnListByTableGuidList(@RequestBody ColumnRequest columnRequest) {
        LogUtils.info(LOGGER, "queryColumnListByTableGuidList, columnRequest :{}", JSON.toJSONString(columnRequest));
        long beginTime = System.currentTimeMillis();
        List<EntityColumnDO> entityColumnDOList = doQueryColumnList(columnRequest);
        // Besides skipping the grouping, this early return keeps the summary log below from
        // calling substring(1) on an empty builder, which would throw
        // StringIndexOutOfBoundsException.
        if (CollectionUtils.isEmpty(entityColumnDOList)) {
            LogUtils.info(LOGGER, "queryColumnListByTableGuidList, end , all table column size: 0，cost :{}", (System.currentTimeMillis() - beginTime));
            return Maps.newHashMap();
        }
        // groupingBy builds a HashMap, so table keys come out in no fixed order; a row whose table
        // guid is null makes groupingBy throw NullPointerException.
        Map<String, List<ColumnResponse>> columnsByTableGuid = entityColumnDOList.stream()
                .collect(Collectors.groupingBy(
                        EntityColumnDO::getTableGuid,
                        Collectors.mapping(one -> {
                                    ColumnResponse columnResponse = new ColumnResponse();
                                    columnResponse.setName(one.getName());
                                    columnResponse.setPosition(one.getPosition());
                                    columnResponse.setIsPartition(one.getIsPartition());
                                    columnResponse.setDataType(one.getDataType());
                                    return columnResponse;
                                }
                                , Collectors.toList())));
        // Builds a per-table count such as ",t1:3,t2:5"; the log call drops the leading comma with
        // substring(1), giving "t1:3,t2:5".
        StringBuilder stringBuilder = new StringBuilder();
        columnsByTableGuid.forEach((tableName, columnNameList) -> {
            stringBuilder.append(",");
            stringBuilder.append(tableName);
            stringBuilder.append(":");
            stringBuilder.append(columnNameList.size());
        });
        LogUtils.info(LOGGER, "queryColumnListByTableGuidList, end, detail:[{}] ，cost :{}", stringBuilder.substring(1), (System.currentTimeMillis() - beginTime));
        return columnsByTableGuid;
    }

    /**
     * Shared by both column endpoints. Rejects a null tenant id, or a null or empty guid list,
     * with PARAMS_CHECK_ERROR_1. Then copies tenant, guid list and version into an
     * EntityColumnRequest for the service; version is passed through even when null.
     */
    private List<EntityColumnDO> doQueryColumnList(@RequestBody ColumnRequest columnRequest) {
        if (CollectionUtils.isEmpty(columnRequest.getTableGuidList()) || columnRequest.getTenantId() == null) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId is null or tableGuidList is empty");
        }
        EntityColumnRequest entityColumnRequest = new EntityColumnRequest();
        entityColumnRequest.setTenantId(columnRequest.getTenantId());
        entityColumnRequest.setTableGuidList(columnRequest.getTableGuidList());
        entityColumnRequest.setVersion(columnRequest.getVersion());
        return entityColumnService.selectEntityColumnListByTableGuidList(entityColumnRequest);
    }

    /**
     * Same as queryColumnListByTableGuidList but keeps only column names, e.g. rows
     * (t1,a),(t1,b),(t2,c) give {t1:[a,b], t2:[c]}.
     */
    @PostMapping(value = "/queryColumnNameListByTableGuidList")
    public Map<String, List<String>> queryColumnNameListByTableGuidList(@RequestBody ColumnRequest columnRequest) {
        LogUtils.info(LOGGER, "queryColumnNameListByTableGuidList, columnRequest :{}", JSON.toJSONString(columnRequest));
        long beginTime = System.currentTimeMillis();
        List<EntityColumnDO> entityColumnDOList = doQueryColumnList(columnRequest);
        // As above, this return also keeps substring(1) from running on an empty builder.
        if (CollectionUtils.isEmpty(entityColumnDOList)) {
            LogUtils.info(LOGGER, "queryColumnNameListByTableGuidList, end , all table column size: 0，cost :{}", (System.currentTimeMillis() - beginTime));
            return Maps.newHashMap();
        }
        Map<String, List<String>> columnsByTableGuid = entityColumnDOList.stream()
                .collect(Collectors.groupingBy(
                        EntityColumnDO::getTableGuid,
                        Collectors.mapping(EntityColumnDO::getName
                                , Collectors.toList())));
        StringBuilder stringBuilder = new StringBuilder();
        columnsByTableGuid.forEach((tableName, columnNameList) -> {
            stringBuilder.append(",");
            stringBuilder.append(tableName);
            stringBuilder.append(":");
            stringBuilder.append(columnNameList.size());
        });
        LogUtils.info(LOGGER, "queryColumnNameListByTableGuidList, end, detail:[{}] ，cost :{}", stringBuilder.substring(1), (System.currentTimeMillis() - beginTime));
        return columnsByTableGuid;
    }

    /**
     * Passes the tenant and type code list to the consistency check and logs only its elapsed
     * time. The HTTP response has no body, and an exception from the check propagates to the
     * caller.
     */
    @PostMapping(value = "/checkConsistency")
    public void checkConsistency(@RequestBody CheckConsistencyRequest checkConsistencyRequest) {
        LogUtils.info(LOGGER, "checkConsistency, checkConsistencyRequest :{}", JSON.toJSONString(checkConsistencyRequest));
        long beginTime = System.currentTimeMillis();
        relationGraphCheckService.compareConsistency(checkConsistencyRequest.getTenantId(), checkConsistencyRequest.getTypeCodeList());
        LogUtils.info(LOGGER, "checkConsistency, cost :{}", System.currentTimeMillis() - beginTime);
    }

    @PostMapping(value = "/initGuidHash")
    public void initGuidHash(@RequestBody InitGuidHashRequest initGuidHashRequest) {
        LogUtils.info(LOGGER, "initGuidHash, initGuidHashRequest :{}", JSON.toJSONString(initGuidHashRequest));
        long beginTime = System.currentTimeMillis();
        // A static call on TypeProcessContainer, not an injected bean. The id range from idStart
        // and endId is passed as given, with no check of its bounds in this method.
        TypeProcessContainer.initGuidHash(initGuidHashRequest.getTenantId(),
                initGuidHashRequest.getTypeCode(),
                initGuidHashRequest.getIdStart(),
                initGuidHashRequest.getEndId());
        LogUtils.info(LOGGER, "initGuidHash, cost :{}", System.currentTimeMillis() - beginTime);
    }

    @PostMapping(value = "/processIngestionData")
    public ProcessIngestionDataResponse processIngestionData(@RequestBody ProcessIngestionDataRequest request) {
        LogUtils.info(LOGGER, "processIngestionData, request :{}", JSON.toJSONString(request));
        long beginTime = System.currentTimeMillis();
        // Hands the id list to IngestionDataHandle and returns its response unchanged; the request
        // and cost logs bracket that call.
        ProcessIngestionDataResponse processIngestionDataResponse = ingestionDataHandle.processIngestionData(request.getIdList());
        LogUtils.info(LOGGER, "processIngestionData, cost :{}", System.currentTimeMillis() - beginTime);
        return processIngestionDataResponse;
    }
}
