/*
 * REST endpoints that test, create, list, read, update and delete datasources and their ingestion
 * tasks. The calls to DatasourceManger and TaskManager, apart from the connection test, pass the
 * tenant id taken from the session. Create and update read the raw JSON body twice. One pass maps
 * it to CreateRequest to get the datasource. The other goes through DatasourceTypeEnum.getTask to
 * get task objects of the class that the datasource type selects. Each TaskModel is built by
 * TaskWebConverter and then given the tenant, the datasource id and the client's original Task,
 * which queryTask later returns.
 */
package com.rallavex.bigmeta.controller.web.datasource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.biz.enums.DatasourceTypeEnum;
import com.rallavex.bigmeta.biz.manager.DatasourceManger;
import com.rallavex.bigmeta.biz.manager.TaskManager;
import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.biz.model.datasource.Datasource;
import com.rallavex.bigmeta.biz.model.datasource.DatasourceModel;
import com.rallavex.bigmeta.biz.model.task.Task;
import com.rallavex.bigmeta.biz.model.task.TaskModel;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.IngestionErrorCode;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.controller.web.datasource.converter.DatasourceWebConverter;
import com.rallavex.bigmeta.controller.web.datasource.converter.TaskWebConverter;
import com.rallavex.bigmeta.controller.web.datasource.request.CreateRequest;
import com.rallavex.bigmeta.controller.web.datasource.vo.DatasourceVO;
import com.rallavex.bigmeta.controller.web.utils.HttpServletRequestUtil;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 元数据接入控制层
 */
@RestController
@RequestMapping("datasource")
public class DatasourceController {
    /**
     * Manager for datasource persistence, paging and connection tests.
     */
    @Resource
    private DatasourceManger datasourceManger;
    /**
     * Manager for the ingestion tasks attached to a datasource.
     */
    @Resource
    private TaskManager taskManager;

    /**
     * 测试数据源连接的有效性
     *
     * @param datasource 数据源信息
     */
    @PostMapping("/connect")
    public void validateConnection(@RequestBody @Valid Datasource datasource, BindingResult result) {
        // All binding and validation messages are joined into one IllegalArgumentException, so
        // errors "a" and "b" give "a,b".
        if (result.hasErrors()) {
            List<ObjectError> errors = result.getAllErrors();
            List<String> errorMessages = errors.stream()
                    .map(DefaultMessageSourceResolvable::getDefaultMessage)
                    .collect(Collectors.toList());
            throw new IllegalArgumentException(String.join(",", errorMessages));
        }
        // 连接测试
        DatasourceModel datasourceModel = DatasourceWebConverter.INSTANCE.request2DatasourceModel(datasource);
        // The converter builds a type-specific connection object from the request's connection
        // args, and that object plus the datasource code are handed to the manager.
        datasourceManger.testConnection(datasourceModel.getConnection(), datasource.getCode());
    }

    /**
     * 创建数据源
     *
     * @param createRequest 创建请求参数
     */
    @PostMapping("/create")
    public void createDatasource(@RequestBody JSONObject createRequest, HttpServletRequest httpServletRequest) {
        // The JSONObject goes through a JSON string into the typed CreateRequest, but the raw
        // object is kept because getTask needs it to parse tasks as their concrete class.
        CreateRequest request = JSONObject.parseObject(JSON.toJSONString(createRequest), CreateRequest.class);
        Datasource datasource = request.getDatasource();
        DatasourceModel datasourceModel = DatasourceWebConverter.INSTANCE.request2DatasourceModel(datasource);
        datasourceModel.setCreateOperator(HttpServletRequestUtil.getOperator(httpServletRequest));
        datasourceModel.setTenantId(SessionUtil.getTenantId());
        // The datasource is created first because its generated id must be written into every
        // task's pipeline source.
        Long datasourceId = datasourceManger.createDatasourceConnection(datasourceModel);
        // A missing tasks field means only the datasource is created. An empty list continues and
        // submits no tasks.
        if (request.getTasks() == null) {
            return;
        }
        // The raw type string picks the enum, and the enum supplies the Task subclass used to
        // parse the tasks.
        DatasourceTypeEnum datasourceTypeEnum = DatasourceTypeEnum.getByCode(datasource.getType());
        List<? extends Task> tasks = DatasourceTypeEnum.getTask(createRequest, datasourceTypeEnum.getTaskClazz());
        List<TaskModel> taskModelList = tasks.stream().map(task -> {
            TaskModel taskModel = TaskWebConverter.INSTANCE.task2Model(task);
            taskModel.setTenantId(SessionUtil.getTenantId());
            // buildPipelineConfig always sets a new PipelineSource, so getSource is non-null here.
            taskModel.getPipelineConfig().getSource().setDatasourceId(datasourceId);
            // The original request Task is stored on the model, so queryTask can return exactly
            // what the client sent.
            taskModel.setInitTask(task);
            return taskModel;
        }).collect(Collectors.toList());
        // taskCreate returns the tasks that failed; a null or empty result counts as success.
        List<TaskModel> failedTask = taskManager.taskCreate(taskModelList);
        if (CollectionUtils.isNotEmpty(failedTask)) {
            // Collectors.joining() adds no separator, so failed names "t1" and "t2" appear as
            // "t1t2" in the message.
            String msg = failedTask.stream().map(TaskModel::getTaskName).collect(Collectors.joining());
            throw new BigMetaException(IngestionErrorCode.TASK_DEPLOYED_FAILED, msg);
        }
    }

    /**
     * 根据页码、页面大小、过滤字段获取源对象列表
     *
     * @param pageNum  页码（默认0）
     * @param pageSize 分页大小（默认10）
     * @param name     源对象名称
     * @return 符合条件的分页数据源对象列表
     */
    @GetMapping("/list")
    public Pagination<DatasourceVO> pageQueryDatasource(@RequestParam(defaultValue = "0") Integer pageNum,
                                                        @RequestParam(defaultValue = "10") Integer pageSize,
                                                        @RequestParam(required = false) String name) {
        // pageNum defaults to 0 and pageSize to 10, and results are limited to the session tenant.
        Pagination<DatasourceModel> datasourceModelPagination = datasourceManger.queryPage(pageNum, pageSize, name,
                SessionUtil.getTenantId());
        // Paging metadata is copied only when there are rows. A null or empty page yields a fresh
        // Pagination holding an empty list.
        if (datasourceModelPagination != null && CollectionUtils.isNotEmpty(datasourceModelPagination.getResult())) {
            List<DatasourceVO> result = datasourceModelPagination.getResult().stream()
                    .map(DatasourceWebConverter.INSTANCE::datasourceModel2VO).collect(Collectors.toList());
            Pagination<DatasourceVO> page = new Pagination<>();
            page.setPageSize(datasourceModelPagination.getPageSize());
            page.setCurrentPage(datasourceModelPagination.getCurrentPage());
            page.setTotalPage(datasourceModelPagination.getTotalPage());
            page.setTotalNum(datasourceModelPagination.getTotalNum());
            page.setResult(result);
            return page;
        }
        return new Pagination(new ArrayList<>());
    }

    /**
     * 根据 id 查询数据源详细信息
     *
     * @param id 数据源 id
     * @return 数据源信息
     */
    @GetMapping("/detail")
    public DatasourceVO queryDatasourceDetail(@RequestParam Long id) {
        // A missing datasource gives a null model, which the converter turns into a null response.
        DatasourceModel datasourceModel = datasourceManger.getDatasourceById(id,
                SessionUtil.getTenantId());
        return DatasourceWebConverter.INSTANCE.datasourceModel2VO(datasourceModel);
    }

    /**
     * 根据数据源id查询任务列表
     *
     * @param datasourceId 数据源id
     * @return 符合条件的任务列表
     */
    @GetMapping("/taskDetail")
    public List<Task> queryTask(@RequestParam Long datasourceId) {
        // A null answer from the task manager becomes an empty list.
        List<TaskModel> taskModelList = taskManager.queryTasks(datasourceId, SessionUtil.getTenantId());
        if (taskModelList == null) {
            return new ArrayList<>();
        }
        List<Task> ret = new ArrayList<>();
        taskModelList.forEach(taskModel -> {
            // Tasks stored without their original Task are left out. The stored id is copied onto
            // each returned Task so the client can echo it back on update.
            if (taskModel.getInitTask() != null) {
                taskModel.getInitTask().setId(taskModel.getId());
                ret.add(taskModel.getInitTask());
            }
        });
        return ret;
    }

    /**
     * 更新数据源
     *
     * @param createRequest 创建请求参数
     */
    @PostMapping("/update")
    public void update(@RequestBody @Valid JSONObject createRequest) {
        // Parsed the same way as create: the typed request gives the datasource, and the raw JSON
        // gives the task list of the type's class.
        CreateRequest request = JSONObject.parseObject(JSON.toJSONString(createRequest), CreateRequest.class);
        Datasource datasource = request.getDatasource();
        DatasourceModel datasourceModel = DatasourceWebConverter.INSTANCE.request2DatasourceModel(datasource);
        datasourceModel.setTenantId(SessionUtil.getTenantId());
        // The datasource row is updated only when the request carries an id, but the tasks below
        // are reconciled whatever the outcome.
        if (datasourceModel.getId() != null) {
            datasourceManger.updateDatasource(datasourceModel);
        }
        DatasourceTypeEnum datasourceTypeEnum = DatasourceTypeEnum.getByCode(datasource.getType());
        List<? extends Task> tasks = DatasourceTypeEnum.getTask(createRequest, datasourceTypeEnum.getTaskClazz());
        // The task service answers null for a datasource without tasks.
        List<TaskModel> taskModelList = ListUtils.emptyIfNull(taskManager.queryTasks(datasourceModel.getId(), SessionUtil.getTenantId()));
        // The stored ids are stamped onto the stored Tasks before they go into the map and before
        // the equals comparison below.
        for (TaskModel taskModel : taskModelList) {
            if (taskModel.getInitTask() != null) {
                taskModel.getInitTask().setId(taskModel.getId());
            }
        }
        // Collectors.toMap throws IllegalStateException if two stored tasks share an id.
        Map<Long, Task> olderTaskMap = taskModelList.stream()
                .filter(taskModel -> taskModel.getInitTask() != null)
                .collect(Collectors.toMap(TaskModel::getId, TaskModel::getInitTask));
        List<TaskModel> newTask = Lists.newArrayList();
        List<TaskModel> updateTask = Lists.newArrayList();
        // Each incoming task is sorted by its id. An id not in the map, including a null id, means
        // a new task. An id whose stored Task is not equal means an update. An equal Task means no
        // change. For example, with stored ids {1, 2, 3}, incoming changed 1, unchanged 2 and one
        // task without an id give update [1], create [new] and delete [3].
        for (Task value : tasks) {
            if (olderTaskMap.get(value.getId()) == null) {
                TaskModel taskModel = TaskWebConverter.INSTANCE.task2Model(value);
                taskModel.setTenantId(SessionUtil.getTenantId());
                taskModel.getPipelineConfig().getSource().setDatasourceId(datasourceModel.getId());
                taskModel.setInitTask(value);
                newTask.add(taskModel);
                continue;
            }
            if (!olderTaskMap.get(value.getId()).equals(value)) {
                TaskModel taskModel = TaskWebConverter.INSTANCE.task2Model(value);
                taskModel.setTenantId(SessionUtil.getTenantId());
                taskModel.setInitTask(value);
                taskModel.getPipelineConfig().getSource().setDatasourceId(datasourceModel.getId());
                updateTask.add(taskModel);
            }
            // Each matched id is removed, so whatever is left in the map afterwards is a task the
            // client dropped.
            olderTaskMap.remove(value.getId());
        }
        // Creates run first, then updates, then deletes, and failures are reported only after all
        // three steps.
        List<TaskModel> createFailed = taskManager.taskCreate(newTask);
        List<TaskModel> updateFailed = taskManager.updateTask(updateTask);
        List<Task> restTask = new ArrayList<>(olderTaskMap.values());
        // Each leftover stored Task is converted back to a model, carrying its id, and deleted
        // under the session tenant. Delete failures are not collected.
        restTask.forEach(t -> {
            TaskModel taskModel = TaskWebConverter.INSTANCE.task2Model(t);
            taskModel.setTenantId(SessionUtil.getTenantId());
            taskManager.deleteTask(taskModel);
        });
        // The create failures are appended to the update failures. This needs updateTask to return
        // a modifiable list.
        updateFailed.addAll(createFailed);
        if (CollectionUtils.isNotEmpty(updateFailed)) {
            String msg = updateFailed.stream().map(TaskModel::getTaskName).collect(Collectors.joining());
            throw new BigMetaException(IngestionErrorCode.TASK_DEPLOYED_FAILED, msg);
        }
    }

    /**
     * 删除指定 id 的数据源
     *
     * @param id id
     */
    @PostMapping("/delete")
    public void deleteDatasource(@RequestParam Long id) {
        // A null id is rejected with a parameter-check error before any manager call.
        if (id == null) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "datasource id cannot be null");
        }
        datasourceManger.deleteDatasourceById(id, SessionUtil.getTenantId());
    }
}
