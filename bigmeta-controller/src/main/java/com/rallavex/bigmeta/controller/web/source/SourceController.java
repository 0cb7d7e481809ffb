/*
 * Provides REST endpoints under "source" that browse the session tenant's datasources, databases
 * and tables, and that manage metatype mappings from a table's columns to a type code. Creating a
 * mapping runs in a fixed order. First the column lists are built, and the metadata and meta type
 * are checked through SourceManger. Then a timed collection task is assembled from schedule,
 * source filter, result and pipeline configs, created through TaskManager and looked up by name to
 * get its id. Last, the mapping is saved with that id and the whole request stored as JSON, which
 * the details endpoint parses back. Deleting removes the task before the mapping row, and update
 * reuses the create path.
 */
package com.rallavex.bigmeta.controller.web.source;

import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.biz.enums.ScheduleTypeEnum;
import com.rallavex.bigmeta.biz.manager.DatasourceManger;
import com.rallavex.bigmeta.biz.manager.SourceManger;
import com.rallavex.bigmeta.biz.manager.TaskManager;
import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.biz.model.datasource.DatasourceModel;
import com.rallavex.bigmeta.biz.model.source.MetatypeMapping;
import com.rallavex.bigmeta.biz.model.source.TableColumnInfo;
import com.rallavex.bigmeta.biz.model.task.FilterPattern;
import com.rallavex.bigmeta.biz.model.task.PartitionConfig;
import com.rallavex.bigmeta.biz.model.task.PipelineConfig;
import com.rallavex.bigmeta.biz.model.task.PipelineSource;
import com.rallavex.bigmeta.biz.model.task.ResultConfig;
import com.rallavex.bigmeta.biz.model.task.ScheduleConfig;
import com.rallavex.bigmeta.biz.model.task.SourceConfig;
import com.rallavex.bigmeta.biz.model.task.TaskModel;
import com.rallavex.bigmeta.biz.model.task.database.DatabaseServiceSourceConfig;
import com.rallavex.bigmeta.biz.model.task.eunm.MetadataConfigTypeEnum;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.BizErrorCode;
import com.rallavex.bigmeta.common.exception.IngestionErrorCode;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.GuidUtils;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.controller.web.source.converter.EntityDatasourceConverter;
import com.rallavex.bigmeta.controller.web.source.request.CreateSourceRequest;
import com.rallavex.bigmeta.controller.web.source.request.DeleteRequest;
import com.rallavex.bigmeta.controller.web.source.request.ServicePartition;
import com.rallavex.bigmeta.controller.web.source.request.TimePartition;
import com.rallavex.bigmeta.controller.web.source.request.UpdateSourceRequest;
import com.rallavex.bigmeta.controller.web.source.request.UpdateTypeEnum;
import com.rallavex.bigmeta.controller.web.source.vo.DatabaseVO;
import com.rallavex.bigmeta.controller.web.source.vo.DatasourceVO;
import com.rallavex.bigmeta.controller.web.source.vo.MappingDetailsVO;
import com.rallavex.bigmeta.controller.web.source.vo.MetatypeMappingVO;
import com.rallavex.bigmeta.controller.web.source.vo.TableVO;
import com.rallavex.bigmeta.controller.web.utils.HttpServletRequestUtil;
import com.rallavex.bigmeta.service.SourceService;
import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("source")
public class SourceController {

    @Resource
    private DatasourceManger datasourceManger;

    @Resource
    private SourceManger sourceManger;

    @Resource
    private TaskManager taskManager;

    @Resource
    private SourceService sourceService;

    /**
     * Separator used when database and table guids are built from a parent guid.
     */
    private static final String DOT = ".";

    /**
     * Sits between the type code and the table guid in generated task names.
     */
    private static final String UNDERLINE = "_";

    private final static Logger LOGGER = LoggerFactory.getLogger(SourceController.class);

    /**
     * Holds the three column-name lists that buildColumnsMap derives from a request and that
     * sourceMapping passes to checkMetadata.
     */
    @Data
    @AllArgsConstructor
    private static class ColumnsMap {
        private List<String> columnList;
        private List<String> timePartitions;
        private List<String> servicePartitions;
    }

    /**
     * 查询所有数据源
     * @param name
     * @param pageSize
     * @param pageNum
     * @return
     */
    @GetMapping("/datasource")
    public Pagination<DatasourceVO> queryDatasourceList(@RequestParam(required = false) String name,
                                                        @RequestParam Long pageSize, @RequestParam Long pageNum) {
        // Math.toIntExact throws ArithmeticException if pageNum or pageSize does not fit in an
        // int.
        Pagination<DatasourceModel> datasourceList = datasourceManger.queryPage(Math.toIntExact(pageNum), Math.toIntExact(pageSize),
                name, SessionUtil.getTenantId());
        // The service answers null when no datasource matches.
        if (datasourceList == null) {
            return new Pagination<>(pageNum, pageSize, 0L, new ArrayList<>());
        }

        List<DatasourceVO> result = new ArrayList<>();
        // Only the page's rows are converted; the total count is taken from the manager result
        // unchanged.
        for (DatasourceModel datasourceModel : datasourceList.getResult()) {
            result.add(EntityDatasourceConverter.INSTANCE.map(datasourceModel));
        }

        return new Pagination<>(pageNum, pageSize, datasourceList.getTotalNum(), result);
    }

    /**
     * 查询数据库
     * @param name 模糊搜索词
     * @param guid 数据源guid
     * @param pageSize
     * @param pageNum
     * @return
     */
    @GetMapping("/database")
    public Pagination<DatabaseVO> queryDatabaseList(@RequestParam String name, @RequestParam String guid,
                                                                 @RequestParam Long pageSize, @RequestParam Long pageNum) {
        // A null or empty guid is rejected before any query runs; the error text quotes the value,
        // for example guid="".
        if (StringUtils.isEmpty(guid)) {
            LogUtils.error(LOGGER, "query database list fail, guid is empty");
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "guid=\"" + guid + "\"");
        }

        Pagination<String> result = sourceManger.queryDatabaseList(name, guid, SessionUtil.getTenantId(), pageSize, pageNum);

        // An empty page comes back from the no-arg Pagination constructor, so it does not echo the
        // requested pageNum and pageSize the way the datasource list does.
        if (CollectionUtils.isEmpty(result.getResult())) {
            return new Pagination<>();
        }

        List<DatabaseVO> list = new ArrayList<>();
        for (String database : result.getResult()) {
            // The database guid repeats the name after the datasource guid: datasource "ds1" and
            // database "sales" give "ds1.sales.sales".
            list.add(DatabaseVO.builder()
                    .databaseName(database)
                    .databaseGuid(guid + DOT + database + DOT + database)
                    .build());
        }

        return new Pagination<>(pageNum, pageSize, result.getTotalNum(), list);
    }

    /**
     * 查询表
     * @param name
     * @param guid
     * @param pageSize
     * @param pageNum
     * @return
     */
    @GetMapping("/table")
    public Pagination<TableVO> queryTable(@RequestParam String name, @RequestParam String guid,
                                                       @RequestParam Long pageSize, @RequestParam Long pageNum) {
        if (StringUtils.isEmpty(guid)) {
            LogUtils.error(LOGGER, "query table list fail, guid is empty");
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "guid=\"" + guid + "\"");
        }

        Pagination<String> result = sourceManger.queryTableList(name, guid, SessionUtil.getTenantId(), pageSize, pageNum);

        if (CollectionUtils.isEmpty(result.getResult())) {
            return new Pagination<>();
        }

        List<TableVO> list = new ArrayList<>();
        for (String table : result.getResult()) {
            // The table guid extends the parent guid by one segment: "ds1.sales.sales" and table
            // "orders" give "ds1.sales.sales.orders".
            list.add(TableVO.builder()
                    .tableName(table)
                    .tableGuid(guid + DOT + table)
                    .build());
        }

        return new Pagination<>(pageNum, pageSize, result.getTotalNum(), list);
    }

    /**
     * 表元数据的Partition以及数据服务的不同维度
     * @param guid tableGuid
     * @return
     */
    @GetMapping("/tableInfo")
    public TableColumnInfo queryPartitions(@RequestParam String guid) {
        if (StringUtils.isEmpty(guid)) {
            LogUtils.error(LOGGER, "query partitions list fail, guid is empty");
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "guid=\"" + guid + "\"");
        }

        // Returns the table's column and partition details for the session tenant.
        return sourceManger.queryTableColumnInfo(guid, SessionUtil.getTenantId());
    }

    /**
     * 补录范围 编码映射
     * @param request
     */
    @PostMapping("/mapping")
    public void sourceMapping(HttpServletRequest servletRequest,@RequestBody UpdateSourceRequest request) {
        // 1.构建字段list
        ColumnsMap columnsMap = buildColumnsMap(request);
        // columnList holds the keys of typeMapping (source columns); the partition lists hold only
        // column names.
        List<String> columnList = columnsMap.getColumnList();
        List<String> timePartitions = columnsMap.getTimePartitions();
        List<String> servicePartitions = columnsMap.getServicePartitions();

        // 2.校验元数据正确性
        sourceManger.checkMetadata(request.getTableGuid(), columnList, timePartitions, servicePartitions, SessionUtil.getTenantId());

        // 3.校验metaType正确性
        List<String> attributes = new ArrayList<>(request.getTypeMapping().values());
        // checkMetaType gets the values of typeMapping (target attributes), while checkMetadata
        // above got the keys.
        sourceManger.checkMetaType(request.getCode(), request.getType(), attributes, SessionUtil.getTenantId());

        // 4.补数据采集配置，并创建
        DatasourceModel datasource = datasourceManger.getDatasourceByGuid(request.getDataSourceGuid(),
                SessionUtil.getTenantId());
        // The table guid is parsed as a TABLE entity, and its database and table parts become the
        // anchored filter patterns in buildSourceConfig.
        GuidUtils.DbGuidEntity guidEntity = GuidUtils.parseGuid(request.getTableGuid(), GuidUtils.DbEntityTypeEnum.TABLE);
        //4.1.生成补录配置
        ScheduleConfig scheduleConfig = buildTimingScheduleConfig(request.getCollectFrequency());
        // The collection is narrowed to exactly this one database and table.
        SourceConfig sourceConfig = buildSourceConfig(guidEntity.getDatabase(), guidEntity.getTable());
        // The pipeline is tied to the datasource by its numeric id, taken from the model loaded by
        // guid.
        PipelineSource source = buildPipelineSource(sourceConfig, datasource.getId());
        ResultConfig resultConfig = buildResultConfig(request);
        PipelineConfig pipelineConfig = buildPipelineConfig(resultConfig,source);
        // The task name ends with the current timestamp, so repeated calls for the same code and
        // table get different names; the lookup by name below depends on this.
        TaskModel taskModel = buildTask(request.getCode(), request.getTableGuid(), scheduleConfig, pipelineConfig,
                SessionUtil.getTenantId());

        // A non-null id means this call replaces that mapping. Its task and mapping row are
        // deleted once the new request has passed the checks above.
        if (request.getId() != null) {
            // deleteMapping is called directly, so the old task and mapping row are removed before
            // the new task exists. When the call comes through updateSourceMapping, all of this
            // runs inside that method's transaction.
            DeleteRequest deleteRequest = new DeleteRequest();
            deleteRequest.setId(request.getId());
            deleteMapping(deleteRequest);
        }

        // 4.2.补数据采集 并 获取任务ID
        try {
            // Any exception from task creation is logged with the task and request as JSON and is
            // replaced by CREATE_COLLECTION_TASK_FAIL; the cause is not attached.
            taskManager.taskCreate(Lists.newArrayList(taskModel));
        } catch (Exception e) {
            LogUtils.error(LOGGER, "Create Task fail, task = {}, request = {}",
                    JSONObject.toJSONString(taskModel), JSONObject.toJSONString(request));
            throw new BigMetaException(BizErrorCode.CREATE_COLLECTION_TASK_FAIL);
        }
        Long taskId;
        try {
            // The id of the task just created is found by querying its generated name and tenant.
            // Any failure, including a null result whose getId() throws, becomes TASK_NOT_EXIST
            // with the task name.
            TaskModel model = taskManager.queryTask(taskModel.getTaskName(), taskModel.getTenantId());
            taskId = model.getId();
        } catch (Exception e) {
            throw new BigMetaException(BizErrorCode.TASK_NOT_EXIST, taskModel.getTaskName());
        }

        // 5.保存编码映射
        MetatypeMapping mapping = buildMetatypeMapping(request, datasource.getType().getCode().toUpperCase(),
                taskId, HttpServletRequestUtil.getOperator(servletRequest));
        // The mapping is saved only after the task exists, so the stored row carries a real task
        // id. The datasource type code is saved in upper case.
        sourceService.saveMetatypeMapping(mapping);
    }

    /**
     * 查询编码项列表
     * @param code
     * @param type
     * @param pageNum
     * @param pageSize
     * @return
     */
    @GetMapping("/list")
    public Pagination<MetatypeMappingVO> queryMappingList(@RequestParam String code, @RequestParam Integer type,
                                                          @RequestParam Long pageNum, @RequestParam Long pageSize) {
        // Paging values in the response come from the service result rather than from the request
        // parameters.
        Pagination<MetatypeMapping> res = sourceService.queryMappingList(code, type, SessionUtil.getTenantId(), pageNum, pageSize);
        List<MetatypeMappingVO> result = res.getResult().stream().map(EntityDatasourceConverter.INSTANCE::map).collect(Collectors.toList());
        return new Pagination<>(res.getCurrentPage(), res.getPageSize(), res.getTotalNum(), result);
    }

    /**
     * 查询编码项详情
     * @param id
     * @return
     */
    @GetMapping("/details")
    public MappingDetailsVO queryMappingDetails(@RequestParam Long id) {
        // Besides the mapping's own columns, this row holds mappingConfig, the request JSON
        // written by buildMetatypeMapping.
        MetatypeMapping metatypeMapping = sourceService.queryMappingDetails(id, SessionUtil.getTenantId());

        // Database guid, update type, partitions, frequency, nowCollect and typeMapping are read
        // from the stored JSON; id, type, code and the datasource and table guids come from the
        // row's columns.
        CreateSourceRequest request = JSONObject.parseObject(metatypeMapping.getMappingConfig(),
                CreateSourceRequest.class);

        return MappingDetailsVO.builder()
                .id(metatypeMapping.getId())
                .type(metatypeMapping.getErType())
                .code(metatypeMapping.getTypeCode())
                .databaseGuid(request.getDatabaseGuid())
                .datasourceGuid(metatypeMapping.getDataSourceGuid())
                .tableGuid(metatypeMapping.getTableGuid())
                .updateType(request.getUpdateType())
                .timePartitions(request.getTimePartitions())
                .servicePartitions(request.getServicePartitions())
                .updateFrequency(request.getCollectFrequency())
                .nowCollect(request.getNowCollect())
                .typeMapping(request.getTypeMapping())
                .build();
    }

    /**
     * 删除编码项
     * @param request
     */
    @PostMapping("/delete")
    public void deleteMapping(@RequestBody DeleteRequest request) {
        // The mapping is loaded first to learn which collection task belongs to it.
        MetatypeMapping metatypeMapping = sourceService.queryMappingDetails(request.getId(), SessionUtil.getTenantId());

        try {
            // A missing task is skipped. Any failure while looking up or deleting the task ends
            // with TASK_DELETE_FAIL before the mapping row is touched, so the row stays.
            TaskModel taskModel = taskManager.queryTask(metatypeMapping.getTaskId(), SessionUtil.getTenantId());
            if (taskModel != null) {
                taskManager.deleteTask(taskModel);
            }
        } catch (Exception e) {
            LogUtils.error(LOGGER, "Failed to delete collection task, msg={}", e.getMessage());
            throw new BigMetaException(IngestionErrorCode.TASK_DELETE_FAIL);
        }
        // The mapping row is removed only after its task is gone or was not found.
        sourceService.deleteMapping(request.getId(), SessionUtil.getTenantId());
    }

    /**
     * 编辑编码项
     *
     * @param updateSourceRequest
     */
    @PostMapping("/update")
    @Transactional(rollbackFor = Exception.class)
    public void updateSourceMapping(HttpServletRequest servletRequest,@RequestBody UpdateSourceRequest updateSourceRequest) {
        // sourceMapping deletes the mapping of the request's id before it creates the new one
        sourceMapping(servletRequest,updateSourceRequest);
    }

    /**
     * 构建源表列信息
     * @param request
     * @return
     */
    private ColumnsMap buildColumnsMap(CreateSourceRequest request) {
        //所有字段集合
        List<String> columnList = new ArrayList<>(request.getTypeMapping().keySet());
        //时间分区
        List<String> timePartitions = new ArrayList<>();
        //服务分区
        List<String> servicePartitions = new ArrayList<>();

        // Time partition columns count only when the update type is PARTITION; service partition
        // columns count whenever any are present.
        if (UpdateTypeEnum.PARTITION.equals(request.getUpdateType())) {
            timePartitions = request.getTimePartitions().stream().map(TimePartition::getColumn)
                    .collect(Collectors.toList());
        }

        if (CollectionUtils.isNotEmpty(request.getServicePartitions())) {
            servicePartitions = request.getServicePartitions().stream()
                    .map(ServicePartition::getColumn).collect(Collectors.toList());
        }

        // Lists that were not filled stay as empty lists, never null.
        return new ColumnsMap(columnList, timePartitions, servicePartitions);
    }

    /**
     * 构建编码源映射对象
     * @param request
     * @param datasourceType
     * @param taskId
     * @return
     */
    private MetatypeMapping buildMetatypeMapping(CreateSourceRequest request, String datasourceType, Long taskId, String operator) {
        // The converter copies the request fields. Tenant, operator, task id and config JSON are
        // then set here, with the same operator recorded as creator and updater.
        MetatypeMapping mapping = EntityDatasourceConverter.INSTANCE.map(request);
        mapping.setDataSourceType(datasourceType);
        mapping.setTenantId(SessionUtil.getTenantId());
        mapping.setCreateOperator(operator);
        mapping.setUpdateOperator(operator);
        mapping.setTaskId(taskId);
        // The whole request is kept as JSON so queryMappingDetails can rebuild the form fields
        // later.
        mapping.setMappingConfig(JSONObject.toJSONString(request));

        return mapping;
    }

    /**
     * 创建定时调度配置
     * @param cron
     * @return
     */
    private ScheduleConfig buildTimingScheduleConfig(String cron) {
        // A null or empty frequency falls back to "0 0 * * *"; in five-field cron syntax that is
        // minute 0, hour 0, every day.
        if (StringUtils.isEmpty(cron)) {
            cron = "0 0 * * *";
        }
        // Every schedule built here is of type TIMING.
        return ScheduleConfig.builder().scheduleType(ScheduleTypeEnum.TIMING).cron(cron).build();
    }

    /**
     * 构建数据库table过滤pattern配置
     * @return
     */
    private SourceConfig buildSourceConfig(String database, String table) {
        // ^ and $ anchor each pattern, so database "sales" matches only "sales" and not
        // "sales_bak".
        FilterPattern databaseFilterPattern = FilterPattern.builder().includes(Lists.newArrayList("^"+database+"$")).build();
        FilterPattern tableFilterPattern = FilterPattern.builder().includes(Lists.newArrayList("^"+table+"$")).build();

        // Both tables and views are included by the table pattern.
        DatabaseServiceSourceConfig databaseServiceSourceConfig = DatabaseServiceSourceConfig.builder().databaseFilterPattern(databaseFilterPattern)
                .tableFilterPattern(tableFilterPattern).includeTables(true).includeViews(true).build();

        // The source config is tagged with the DATABASE_METADATA code so it is read as a database
        // metadata source.
        return SourceConfig.builder().serviceSourceConfig(databaseServiceSourceConfig).type(MetadataConfigTypeEnum.DATABASE_METADATA.getCode()).build();

    }

    /**
     * 构建数据源配置
     * @param sourceConfig
     * @param datasourceId
     * @return
     */
    private PipelineSource buildPipelineSource(SourceConfig sourceConfig, Long datasourceId) {
        // The datasource id set here, from the model loaded by guid in sourceMapping, picks which
        // datasource the pipeline reads.
        return PipelineSource.builder().config(sourceConfig).datasourceId(datasourceId).build();
    }

    /**
     * 构建额外配置
     * @return
     */
    private ResultConfig buildResultConfig(CreateSourceRequest request) {
        List<PartitionConfig> timePartitionList = new ArrayList<>();
        List<PartitionConfig> servicePartitionList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(request.getTimePartitions())) {
            // Time partitions are converted whenever present, whatever the update type, unlike
            // buildColumnsMap.
            timePartitionList = request.getTimePartitions().stream().map(EntityDatasourceConverter.INSTANCE::map).collect(Collectors.toList());
        }
        if (CollectionUtils.isNotEmpty(request.getServicePartitions())) {
            for (ServicePartition servicePartition : request.getServicePartitions()) {
                PartitionConfig config = EntityDatasourceConverter.INSTANCE.map(servicePartition);
                // The service value is split on commas without trimming: "a,b" gives ["a","b"],
                // while "a, b" gives ["a"," b"].
                config.setValues(Arrays.asList(servicePartition.getValue().split(",")));
                servicePartitionList.add(config);
            }
        }

        ResultConfig resultConfig = new ResultConfig();
        // The record count is a fixed string value of "3000".
        resultConfig.setRecordCnt("3000");
        resultConfig.setErType(request.getType());
        resultConfig.setTypeCode(request.getCode());
        resultConfig.setCollectFrequency(request.getCollectFrequency());
        resultConfig.setTypeMapping(request.getTypeMapping());
        resultConfig.setTimePartitions(timePartitionList);
        resultConfig.setServicePartitions(servicePartitionList);
        // The creation time is formatted to the minute, as yyyy-MM-dd HH:mm, from the server
        // clock.
        resultConfig.setTaskCreationTime(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        return resultConfig;
    }

    /**
     * Only result-set collection is enabled; schema, sample, lineage, real schema and custom
     * schema are all switched off.
     */
    private PipelineConfig buildPipelineConfig(ResultConfig resultConfig,PipelineSource source) {
        return PipelineConfig.builder()
        .schemaEnable(false)
        .resultSetEnable(true)
        .sampleEnable(false)
        .lineageEnable(false)
        .realSchemaEnable(false)
        .customSchemaEnable(false)
        .resultConfig(resultConfig)
        .source(source)
        .build();
    }

    /**
     * 构建任务
     * @param typeCode
     * @param tableGuid
     * @param scheduleConfig
     * @return
     */
    private TaskModel buildTask(String typeCode, String tableGuid, ScheduleConfig scheduleConfig, PipelineConfig pipelineConfig, Long tenantId) {
        // The name is code + "_" + table guid + LocalDateTime.now() with no separator: code "C1"
        // and guid "ds1.sales.sales.orders" give "C1_ds1.sales.sales.orders" followed by the ISO
        // timestamp. The task is flagged for immediate ingestion.
        return TaskModel.builder()
                .taskName(typeCode + UNDERLINE + tableGuid + LocalDateTime.now())
                .scheduleConfig(scheduleConfig)
                .pipelineConfig(pipelineConfig)
                .tenantId(tenantId)
                .immediatelyIngestion(true)
                .build();
    }
}
