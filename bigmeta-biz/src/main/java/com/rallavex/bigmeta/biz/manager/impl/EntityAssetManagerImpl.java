/*
 * Builds asset views of tables, columns and tasks, plus their lineage neighbours and SQL text, by
 * combining entity stores, a meta type service and graph traversals. Single-entity queries load
 * one record by guid and tenant and copy its same-named properties into an asset model. They then
 * add custom attributes, related tasks from the table graph, the owning database's datasource type
 * and an asset path parsed from the guid. Lineage queries take an EntityRelation from a lineage
 * manager, gather guids from its entities or relations, bulk-load those records under
 * TenantId.DEFAULT_TENANT_ID and enrich each the same way. SQL queries collect "Sql" or "Process"
 * entity guids from a graph service and pass them to mergeContentBySqlList, which orders and joins
 * their scripts. The class keeps no per-call state in fields; every non-constant field is an
 * injected collaborator.
 */
package com.rallavex.bigmeta.biz.manager.impl;

import cn.hutool.core.bean.BeanUtil;

import com.rallavex.bigmeta.base.TenantId;
import com.rallavex.bigmeta.biz.enums.DataTypeMigrateEnum;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.biz.enums.EntityTaskTypeEnum;
import com.rallavex.bigmeta.biz.enums.RelationTypeEnum;
import com.rallavex.bigmeta.biz.manager.ColumnLineageManager;
import com.rallavex.bigmeta.biz.manager.EntityAssetManager;
import com.rallavex.bigmeta.biz.manager.TableLineageManager;
import com.rallavex.bigmeta.biz.manager.TaskLineageManager;
import com.rallavex.bigmeta.biz.manager.dto.LineageTableDTO;
import com.rallavex.bigmeta.biz.manager.lineage.model.Entity;
import com.rallavex.bigmeta.biz.manager.lineage.model.EntityRelation;
import com.rallavex.bigmeta.biz.manager.lineage.model.Relation;
import com.rallavex.bigmeta.biz.manager.rule.TempTableRuleChain;
import com.rallavex.bigmeta.biz.model.entity.ColumnAssetModel;
import com.rallavex.bigmeta.biz.model.entity.TableAssetModel;
import com.rallavex.bigmeta.biz.model.entity.TaskAssetModel;
import com.rallavex.bigmeta.common.enums.EntityRelationTypeEnum;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.BizErrorCode;
import com.rallavex.bigmeta.common.util.GuidUtil;
import com.rallavex.bigmeta.convert.enums.TableType;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseGraphDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseRelationVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityColumnDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDatabaseDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDefaultDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTableDO;
import com.rallavex.bigmeta.lake.typesystem.service.MetaTypeService;
import com.rallavex.bigmeta.lake.typesystem.service.dto.MetaTypeRequest;
import com.rallavex.bigmeta.metalake.model.MetaTypeAttributeModel;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;
import com.rallavex.bigmeta.service.EntityColumnService;
import com.rallavex.bigmeta.service.EntityDatabaseService;
import com.rallavex.bigmeta.service.EntityDefaultService;
import com.rallavex.bigmeta.service.EntityTableService;
import com.rallavex.bigmeta.service.graph.ColumnGraphService;
import com.rallavex.bigmeta.service.graph.TableGraphService;
import com.rallavex.bigmeta.service.graph.TaskGraphService;
import com.rallavex.bigmeta.service.req.EntityColumnRequest;
import com.rallavex.bigmeta.service.req.EntityDatabaseRequest;
import com.rallavex.bigmeta.service.req.EntityDefaultRequest;
import com.rallavex.bigmeta.service.req.EntityTableRequest;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class EntityAssetManagerImpl implements EntityAssetManager {

    private static final Logger log = LoggerFactory.getLogger(EntityAssetManagerImpl.class);

    /**
     * Compared with contains against a lowercased task guid, so this constant has to stay
     * lowercase for any guid to match it.
     */
    static final String VIRTUAL_TASK_PREFIX = "task.virtual";

    /**
     * Appended to each merged script that does not already end with it, so the joined scripts stay
     * separate statements.
     */
    static final String SQL_ENDS = ";";

    @Resource
    private EntityTableService entityTableService;

    /**
     * Generic entity store, queried here with the type codes "Task", "Sql" and "Process" to load
     * task, script and process records by guid.
     */
    @Resource
    private EntityDefaultService entityDefaultService;

    @Resource
    private EntityColumnService entityColumnService;

    @Resource
    private TableGraphService tableGraphService;

    @Resource
    private TaskGraphService taskGraphService;

    @Resource
    private EntityDatabaseService entityDatabaseService;

    /**
     * Supplies the "Table" and "Column" type definitions whose editable attributes decide which
     * json keys become custom attributes.
     */
    @Resource
    private MetaTypeService metaTypeService;

    @Resource
    private TableLineageManager tableLineageManager;

    @Resource
    private TaskLineageManager taskLineageManager;

    @Resource
    private ColumnLineageManager columnLineageManager;

    @Resource
    private ColumnGraphService columnGraphService;

    /**
     * Predicate over table guids. A match turns a task lineage row into a BOTH row instead of
     * INPUT or OUTPUT.
     */
    @Resource
    private TempTableRuleChain tempTableRuleChain;

    /**
     * Loads one table, then fills in its custom attributes, related tasks, datasource type and
     * asset path. A failed load is raised as an exception. Missing attributes, tasks or database
     * records give empty or null values instead.
     */
    @Override
    public TableAssetModel queryEntityTable(String tableGuid, Long tenantId) {
        // Blank guids fail fast with IllegalArgumentException. A guid that finds no entity raises
        // NO_ENTITY_RESULTS_FOUND.
        if (StringUtils.isBlank(tableGuid)) {
            log.error("[queryEntityTable] fail. param error: tableGuid is blank");
            throw new IllegalArgumentException("table guid is blank");
        }

        // 1. 查询表模型
        EntityTableRequest entityTableRequest = new EntityTableRequest();
        entityTableRequest.setGuid(tableGuid);
        entityTableRequest.setTenantId(tenantId);
        EntityTableDO entityTableDO = entityTableService.selectEntityTable(entityTableRequest);
        if (Objects.isNull(entityTableDO)) {
            log.error("[queryEntityTable] fail. Not found entity, tableGuid: {}",
                tableGuid);
            throw new BigMetaException(BizErrorCode.NO_ENTITY_RESULTS_FOUND, tableGuid);
        }

        // The copied model supplies the type and databaseGuid that the later steps read, so this
        // copy has to come before them.
        TableAssetModel tableAssetModel = BeanUtil.copyProperties(entityTableDO, TableAssetModel.class);

        // 2. 查询table自定义属性
        Map<String, Object> attributes =
            queryCustomAttributes(entityTableDO.getJson(), "Table", tenantId);
        // An entity without json, or with an empty json object, gets an empty map without a meta
        // type lookup.
        tableAssetModel.setAttributes(attributes);

        // 3. 查询关联任务
        List<TaskAssetModel> taskAssetModels = queryTasksByTable(tableGuid, tenantId);
        // 3.1.过滤虚拟任务, 只有table才过滤掉虚拟任务
        if (Objects.nonNull(tableAssetModel.getType()) && TableType.TABLE.name().equals(tableAssetModel.getType())) {
            // The filter runs only when the type equals TableType.TABLE's name. A null or any
            // other type keeps every related task, virtual ones included.
            taskAssetModels = taskAssetModels.stream().filter(this::notVirtualTask).collect(Collectors.toList());
        }
        tableAssetModel.setTasks(taskAssetModels);

        // 4. 查询物理表对应数据源
        tableAssetModel.setDatasourceType(getDatabaseDatasourceType(tableAssetModel.getDatabaseGuid(), tenantId));

        // 5. 设置资产路径

        tableAssetModel.setAssetPath(getAssetPath(tableGuid));
        return tableAssetModel;
    }

    /**
     * Used as a stream filter through a method reference, and the boxed Boolean result is unboxed
     * by the predicate. Example: guid "Task.Virtual.001" lowercases to "task.virtual.001",
     * contains the prefix, returns false and is dropped, while "task.sql.7" is kept.
     */
    private Boolean notVirtualTask(TaskAssetModel taskAssetModel) {
        if (taskAssetModel == null) {
            return false;
        }
        String taskGuid = taskAssetModel.getTaskGuid();
        if (StringUtils.isBlank(taskGuid)) {
            return false;
        }
        // Matched anywhere in the lowercased guid, not only at the start. A null task or a blank
        // guid counts as virtual and is filtered out.
        return !taskGuid.toLowerCase().contains(VIRTUAL_TASK_PREFIX);
    }

    /**
     * Loads one column with its custom attributes, normalized data type, asset path, datasource
     * type, owning table and that table's tasks. The owning table's guid comes from the copied
     * column record. If that tableGuid is blank when the task step is reached, the step throws
     * IllegalArgumentException.
     */
    @Override
    public ColumnAssetModel queryEntityColumn(String columnGuid, Long tenantId) {
        if (StringUtils.isBlank(columnGuid)) {
            log.error("[queryEntityColumn] fail. param error: columnGuid is blank");
            throw new IllegalArgumentException("column guid is blank");
        }

        // 1. 查询字段模型
        EntityColumnRequest request = new EntityColumnRequest();
        request.setTenantId(tenantId);
        request.setGuid(columnGuid);
        // A missing column raises NO_ENTITY_RESULTS_FOUND with the guid, as in queryEntityTable.
        EntityColumnDO entityColumnDO = entityColumnService.selectEntityColumn(request);
        if (Objects.isNull(entityColumnDO)) {
            log.error("[queryEntityColumn] fail. Not found entity, columnGuid:{}", columnGuid);
            throw new BigMetaException(BizErrorCode.NO_ENTITY_RESULTS_FOUND, columnGuid);
        }
        ColumnAssetModel columnAssetModel = BeanUtil.copyProperties(entityColumnDO, ColumnAssetModel.class);

        // 2. 查询column自定义属性
        Map<String, Object> attributes =
            queryCustomAttributes(entityColumnDO.getJson(), "Column", tenantId);
        columnAssetModel.setAttributes(attributes);

        // 3. 兼容数据类型
        if (Objects.nonNull(columnAssetModel.getDataType())) {
            // The type is derived from the data type in its stored case, and only afterwards is
            // dataType uppercased. For example, "varchar(64)" is passed to getInstance unchanged
            // and then stored as "VARCHAR(64)".
            columnAssetModel.setType(DataTypeMigrateEnum.getInstance(columnAssetModel.getDataType()));
            columnAssetModel.setDataType(columnAssetModel.getDataType().toUpperCase());
        }

        // 4. 设置ColumnAssetModel数据源
        columnAssetModel.setAssetPath(getAssetPath(columnGuid));
        // The column guid is passed here. The database guid is parsed from either a table or a
        // column guid.
        columnAssetModel.setDatasourceType(getDatabaseDatasourceType(columnGuid, tenantId));

        // 5. 查询字段所属表
        EntityTableRequest entityTableRequest = new EntityTableRequest();
        entityTableRequest.setGuid(columnAssetModel.getTableGuid());
        entityTableRequest.setTenantId(tenantId);
        EntityTableDO entityTableDO = entityTableService.selectEntityTable(entityTableRequest);
        // A missing owning table is only logged, not raised. The virtual task filter below checks
        // tableAssetModel for null before reading its type.
        if (Objects.isNull(entityTableDO)) {
            log.error("[queryEntityTable] fail. Not found entity, tableGuid: {}",
                columnAssetModel.getTableGuid());
        }
        TableAssetModel tableAssetModel = BeanUtil.copyProperties(entityTableDO, TableAssetModel.class);
        columnAssetModel.setTable(tableAssetModel);

        // 6. 查询字段关联任务
        List<TaskAssetModel> taskAssetModels = queryTasksByTable(columnAssetModel.getTableGuid(), tenantId);
        // The filter depends on the owning table's type, not the column's, so a column sees the
        // same task list as queryEntityTable would return for its table.
        if (Objects.nonNull(tableAssetModel) && Objects.nonNull(tableAssetModel.getType())
            && TableType.TABLE.name().equals(tableAssetModel.getType())) {
            taskAssetModels = taskAssetModels.stream().filter(this::notVirtualTask).collect(Collectors.toList());
        }
        columnAssetModel.setTasks(taskAssetModels);

        return columnAssetModel;
    }

    /**
     * Walks the table graph for task guids, loads them as "Task" entities in one call and maps
     * each record's json into a TaskAssetModel. The result follows the order of the records
     * returned by the store, and only guids that come back as records appear in it. Both empty
     * paths return a new mutable list, never null.
     */
    private List<TaskAssetModel> queryTasksByTable(String tableGuid, Long tenantId) {
        if (StringUtils.isBlank(tableGuid)) {
            log.error("[queryTasksByTable] fail. param error: tableGuid is blank");
            throw new IllegalArgumentException("table guid is blank");
        }
        List<String> guids = tableGraphService.traverseTableTaskList(tableGuid);
        if (CollectionUtils.isEmpty(guids)) {
            log.info("no found related task by table, tableGuid:{}", tableGuid);
            return Lists.newArrayList();
        }

        List<EntityDefaultDO> entityDefaultDOList =
            entityDefaultService.selectEntityDefaultList(tenantId, "Task", guids);

        List<TaskAssetModel> tasks = new ArrayList<>();
        if (CollectionUtils.isEmpty(entityDefaultDOList)) {
            log.error("not found entity, taskGuids:{}", guids);
            return tasks;
        }
        for (EntityDefaultDO entityDefaultDO : entityDefaultDOList) {
            ObjectNode entityDefaultJson = entityDefaultDO.getJson();
            // Task entities without json are left out of the result, not returned with empty
            // fields.
            if (Objects.isNull(entityDefaultJson)) {
                continue;
            }
            TaskAssetModel taskAssetModel = new TaskAssetModel();
            taskAssetModel.setTaskGuid(entityDefaultDO.getGuid());
            // asText gives the text form of the node, so a numeric id 42 becomes "42". An absent
            // key leaves taskId null.
            taskAssetModel
                .setTaskId(entityDefaultJson.has("id") ?
                    entityDefaultJson.get("id").asText() :
                    null);
            taskAssetModel.setTaskName(entityDefaultJson.has("name") ?
                entityDefaultJson.get("name").asText() :
                null);
            // A task without "type" defaults to SQL. A present type is normalized to an
            // EntityTaskTypeEnum constant name.
            taskAssetModel.setTaskType(
                entityDefaultJson.has("type") ?
                    EntityTaskTypeEnum.getInstance(
                        entityDefaultDO.getJson().get("type").asText()).name() :
                    EntityTaskTypeEnum.SQL.name());
            tasks.add(taskAssetModel);
        }
        return tasks;
    }

    /**
     * Loads one task by guid as a "Task" entity and attaches the SQL scripts linked to it as
     * content. A missing task record raises NO_ENTITY_RESULTS_FOUND. Missing scripts leave content
     * null, and the task is still returned.
     */
    @Override
    public TaskAssetModel queryEntityTask(String taskGuid, Long tenantId) {
        if (StringUtils.isBlank(taskGuid)) {
            log.error("[queryEntityTask] fail. param error: taskGuid is blank");
            throw new IllegalArgumentException("task guid is blank");
        }

        // 1. 查询任务
        EntityDefaultRequest entityDefaultRequest = new EntityDefaultRequest();
        entityDefaultRequest.setGuid(taskGuid);
        entityDefaultRequest.setTypeCode("Task");
        entityDefaultRequest.setTenantId(tenantId);
        EntityDefaultDO entityDefaultDO = entityDefaultService.selectEntityDefault(entityDefaultRequest);
        if (Objects.isNull(entityDefaultDO)) {
            log.error("[queryEntityTask] fail. Not found entity, tableGuid:{}", taskGuid);
            throw new BigMetaException(BizErrorCode.NO_ENTITY_RESULTS_FOUND, taskGuid);
        }
        // The guid is taken from the argument rather than the record, so it is set even when the
        // record carries no json.
        TaskAssetModel taskAssetModel = new TaskAssetModel();
        taskAssetModel.setTaskGuid(taskGuid);
        ObjectNode entityDefaultJson = entityDefaultDO.getJson();
        // Without json the task carries only its guid, yet its SQL content is still looked up
        // below.
        if (!Objects.isNull(entityDefaultJson)) {
            taskAssetModel
                .setTaskId(entityDefaultJson.has("id") ?
                    entityDefaultJson.get("id").asText() :
                    null);
            taskAssetModel.setTaskName(entityDefaultJson.has("name") ?
                entityDefaultJson.get("name").asText() :
                null);
            // Here "type" is stored as its raw text, not mapped through EntityTaskTypeEnum. It
            // defaults to SQL when absent.
            taskAssetModel.setTaskType(
                entityDefaultJson.has("type") ?
                    entityDefaultDO.getJson().get("type").asText() :
                    EntityTaskTypeEnum.SQL.name());
        }

        // 2. 查询任务关联sql
        List<String> guids = taskGraphService.listSqlGuid(taskGuid);
        if (CollectionUtils.isEmpty(guids)) {
            log.info("No related sql in task, task guid:{}", taskGuid);
            // Returns before content is set, leaving it null, when the task graph links no SQL.
            return taskAssetModel;
        }
        // 3. 把sql脚本拼接为任务的content
        List<EntityDefaultDO> entityDefaultDOList =
            entityDefaultService.selectEntityDefaultList(tenantId, "Sql", guids);
        // When the graph lists SQL guids but none of them is stored, the task is returned without
        // content, as when no SQL is linked.
        if (CollectionUtils.isEmpty(entityDefaultDOList)) {
            log.error("entity not found, sqlGuids:{}", guids);
            return taskAssetModel;
        }
        // Scripts are ordered by id and then by their "index" field before joining.
        taskAssetModel.setContent(mergeContentBySqlList(entityDefaultDOList, "content"));
        return taskAssetModel;
    }

    /**
     * Orders the script records and joins the text stored under jsonKey into one string. Both
     * sorts run on the passed list itself, so the caller's list is reordered as a side effect.
     */
    private String mergeContentBySqlList(List<EntityDefaultDO> entityDefaultDOList, String jsonKey) {
        // An empty or null list yields null, not an empty string.
        if (CollectionUtils.isEmpty(entityDefaultDOList)) {
            return null;
        }
        // 先按id排序, 再按index排序
        entityDefaultDOList.sort(Comparator.comparingLong(BaseGraphDO::getId));
        // List.sort is stable, so this second sort keeps the id order among records with equal or
        // missing index. Example: ids 3, 5 and 9 with indexes none, 2 and 1 are ordered 3, 5, 9 by
        // id and then 9, 5, 3 by index, with the record that has no index last.
        entityDefaultDOList.sort(Comparator.comparing(BaseRelationVertexDO::getJson, this::compareSqlIndex));
        // The separator is a space followed by a newline and goes only between scripts, so the
        // result has no trailing separator.
        StringJoiner joiner = new StringJoiner(" \n");
        for (EntityDefaultDO defaultDO : entityDefaultDOList) {
            ObjectNode defaultDOJson = defaultDO.getJson();
            // Entries without the key are skipped. If none has it, the result is an empty string,
            // not null.
            if (Objects.nonNull(defaultDOJson) && defaultDOJson.has(jsonKey)) {
                // Each script is trimmed and gets a trailing ";" if it lacks one, then scripts are
                // joined with " \n". For example, "select 1 " and "select 2;" become "select 1;
                // \nselect 2;".
                String sqlContent = defaultDO.getJson().get(jsonKey).asText().trim();
                // Trimming comes first, so a script that ends in ";" followed by whitespace does
                // not get a second ";".
                if (!sqlContent.endsWith(SQL_ENDS)) {
                    sqlContent += SQL_ENDS;
                }
                joiner.add(sqlContent);
            }
        }
        return joiner.toString();
    }

    /**
     * Scripts with an "index" come first, ordered by its integer value ascending. Scripts whose json
     * is null or has no "index" compare equal to each other and follow them.
     */
    private int compareSqlIndex(ObjectNode lt, ObjectNode rt) {
        // A key present with a JSON null value still counts as having an index, because get
        // returns a NullNode rather than Java null, and asInt reads it as 0. Numeric text such as
        // "2" reads as 2, and other text reads as 0.
        boolean ltHas = Objects.nonNull(lt) && lt.has("index") && !Objects.isNull(lt.get("index"));
        boolean rtHas = Objects.nonNull(rt) && rt.has("index") && !Objects.isNull(rt.get("index"));
        if (ltHas && rtHas) {
            // Integer.compare is used rather than subtraction, which could overflow for indexes
            // far apart such as Integer.MIN_VALUE and 1.
            return Integer.compare(lt.get("index").asInt(), rt.get("index").asInt());
        }
        if (ltHas != rtHas) {
            // 缺失index的排在后面
            return ltHas ? -1 : 1;
        }
        return 0;
    }

    private Map<String, Object> queryCustomAttributes(ObjectNode attributesJson, String typeCode, Long tenantId) {
        // Filled only by the attribute loop. The early exits return an empty map too, so callers
        // never receive null.
        Map<String, Object> customMap = Maps.newHashMap();
        // 不带自定义属性
        if (Objects.isNull(attributesJson) || attributesJson.isEmpty()) {
            return Maps.newHashMap();
        }
        // 查询自定义属性
        MetaTypeModel metaTypeModel = metaTypeService
            .queryOne(MetaTypeRequest.builder().typeCode(typeCode).tenantId(tenantId).build());
        // When no type definition comes back for this type code and tenant, the result is empty.
        if (Objects.isNull(metaTypeModel)) {
            log.info("metaType not found, typeCode:{}", typeCode);
            return customMap;
        }
        List<MetaTypeAttributeModel> attributes = metaTypeModel.getAttributes();
        if (CollectionUtils.isEmpty(attributes)) {
            return customMap;
        }
        for (MetaTypeAttributeModel attribute : attributes) {
            // Only editable attributes are copied. The value is read from the json by attribute
            // code but stored under the attribute name, as text.
            if (attribute.getEditable() && attributesJson.has(attribute.getCode())) {
                // Attributes sharing a name overwrite one another, and the later one in
                // getAttributes order wins. Values are stored through asText, so a number 10
                // becomes "10" and a nested object becomes an empty string.
                customMap.put(attribute.getName(), attributesJson.get(attribute.getCode()).asText());
            }
        }
        return customMap;
    }

    /**
     * Bulk-loads the columns of several tables. Unlike queryEntityColumn, it sets only the
     * normalized types, with no custom attributes, tasks, datasource type or asset path.
     */
    @Override
    public List<ColumnAssetModel> queryColumnsByTableGuidList(List<String> tableGuidList, Long tenantId) {
        // An empty or null guid list returns an empty list without a query.
        if (CollectionUtils.isEmpty(tableGuidList)) {
            return Lists.newArrayList();
        }
        EntityColumnRequest entityColumnRequest = new EntityColumnRequest();
        entityColumnRequest.setTableGuidList(tableGuidList);
        entityColumnRequest.setTenantId(tenantId);

        List<EntityColumnDO> entityColumnDOS =
            entityColumnService.selectEntityColumnListByTableGuidList(entityColumnRequest);
        // The result follows the order of the list returned by the entity store.
        return entityColumnDOS.stream().map(item -> {
            ColumnAssetModel columnAssetModel = BeanUtil.copyProperties(item, ColumnAssetModel.class);
            // 兼容数据类型
            if (Objects.nonNull(columnAssetModel.getDataType())) {
                // The type is derived before uppercasing, as in queryEntityColumn.
                columnAssetModel.setType(DataTypeMigrateEnum.getInstance(columnAssetModel.getDataType()));
                columnAssetModel.setDataType(columnAssetModel.getDataType().toUpperCase());
            }
            return columnAssetModel;
        }).collect(Collectors.toList());
    }

    /**
     * Returns the tables linked to tableGuid in the given direction, excluding the start table:
     * one hop for DIRECT, or the manager's indirect traversal for INDIRECT. The related tables are
     * loaded and enriched under TenantId.DEFAULT_TENANT_ID, since this method takes no tenant.
     */
    @Override
    public List<TableAssetModel> tableLineageTable(String tableGuid, DirectionEnum direction,
        RelationTypeEnum relation) {

        if (StringUtils.isBlank(tableGuid) || Objects.isNull(direction) || Objects.isNull(relation)) {
            log.error("[tableLineageTable] fail. param error");
            throw new IllegalArgumentException("param is blank");
        }

        EntityRelation entityRelation;
        // 1. 查询tableGuid指定方向上的血缘图Graph
        if (relation == RelationTypeEnum.DIRECT) {
            // Depth 1 limits the traversal to tables one edge away from tableGuid.
            entityRelation = tableLineageManager.traverseTableDirect(tableGuid, direction, 1);
        } else if (relation == RelationTypeEnum.INDIRECT) {
            entityRelation = tableLineageManager.traverseTableIndirect(tableGuid, direction);
        } else {
            // Any RelationTypeEnum constant other than DIRECT and INDIRECT gives an empty list
            // without a traversal.
            return Lists.newArrayList();
        }

        // A null relation, or one without entities, returns empty without a table lookup.
        if (Objects.isNull(entityRelation) || entityRelation.entities().isEmpty()) {
            return Lists.newArrayList();
        }

        // 2. 排除表自身,返回list
        List<String> tableGuidList = entityRelation.entities().stream().map(Entity::guid)
            .collect(Collectors.toList());
        // The graph contains the start table itself. List.remove drops only its first occurrence.
        tableGuidList.remove(tableGuid);
        // When the graph holds only the start table, nothing is left to load and an empty list is
        // returned.
        if (CollectionUtils.isEmpty(tableGuidList)) {
            return Lists.newArrayList();
        }
        // 3. 根据guid查询表
        List<EntityTableDO> entityTableDOS =
            entityTableService.selectEntityTableListByGuidList(TenantId.DEFAULT_TENANT_ID, tableGuidList);
        if (CollectionUtils.isEmpty(entityTableDOS)) {
            return Lists.newArrayList();
        }

        // One model is built per returned record, in the store's order.
        List<TableAssetModel> tableAssetModels = entityTableDOS.stream()
            .map(entityTableDO -> BeanUtil.copyProperties(entityTableDO, TableAssetModel.class))
            .collect(Collectors.toList());

        // 3. 填充数据源类型和assetPath参数
        for (TableAssetModel tableAssetModel : tableAssetModels) {
            // The datasource type is parsed from the table's database guid, while the asset path
            // is parsed from the table's own guid.
            tableAssetModel
                .setDatasourceType(getDatabaseDatasourceType(tableAssetModel.getDatabaseGuid(), TenantId.DEFAULT_TENANT_ID));
            tableAssetModel.setAssetPath(getAssetPath(tableAssetModel.getGuid()));
        }

        return tableAssetModels;
    }

    /**
     * Lists the tables reached from columnGuid by the column lineage manager's indirect traversal
     * in the OUTPUT direction, each with its datasource type and asset path. Every entity guid in
     * the relation is looked up as a table. Unlike tableLineageTable, nothing is removed from the
     * list first.
     */
    @Override
    public List<TableAssetModel> columnIndirectLineageTable(String columnGuid) {

        if (StringUtils.isBlank(columnGuid)) {
            log.error("[columnIndirectLineageTable] fail. param error: columnGuid is blank");
            throw new IllegalArgumentException("column guid is blank");
        }

        // 1. 查询表间接血缘图
        EntityRelation entityRelation = columnLineageManager.traverseTableIndirect(columnGuid, DirectionEnum.OUTPUT);

        // An empty entity set means there are no downstream tables, so no lookup is made.
        if (Objects.isNull(entityRelation) || entityRelation.entities().isEmpty()) {
            return Lists.newArrayList();
        }

        // 2. 获取表列表
        List<String> tableGuidList = entityRelation.entities().stream().map(Entity::guid)
            .collect(Collectors.toList());
        List<EntityTableDO> entityTableDOS =
            entityTableService.selectEntityTableListByGuidList(TenantId.DEFAULT_TENANT_ID, tableGuidList);
        if (CollectionUtils.isEmpty(entityTableDOS)) {
            return Lists.newArrayList();
        }

        List<TableAssetModel> tableAssetModels = entityTableDOS.stream()
            .map(entityTableDO -> BeanUtil.copyProperties(entityTableDO, TableAssetModel.class))
            .collect(Collectors.toList());

        // 3. 填充数据源类型和assetPath参数
        for (TableAssetModel tableAssetModel : tableAssetModels) {
            tableAssetModel
                .setDatasourceType(getDatabaseDatasourceType(tableAssetModel.getDatabaseGuid(), TenantId.DEFAULT_TENANT_ID));
            tableAssetModel.setAssetPath(getAssetPath(tableAssetModel.getGuid()));
        }

        return tableAssetModels;
    }

    /**
     * Returns the columns one edge away from columnGuid in the given direction, each with its
     * normalized type, datasource type and asset path. Records are read under
     * TenantId.DEFAULT_TENANT_ID.
     */
    @Override
    public List<ColumnAssetModel> columnDirectLineageColumn(String columnGuid, DirectionEnum direction) {

        if (StringUtils.isBlank(columnGuid) || Objects.isNull(direction)) {
            log.error("[columnDirectLineageColumn] fail. param error.");
            throw new IllegalArgumentException("param is blank");
        }

        // 1. 查询字段指定方向上1层直接血缘图
        EntityRelation entityRelation = columnLineageManager.traverseColumnDirect(columnGuid, direction, 1);

        // An empty result is checked on relations, not entities, because column guids are read
        // from the relation ends.
        if (Objects.isNull(entityRelation) || entityRelation.relations().isEmpty()) {
            return Lists.newArrayList();
        }

        // 2. 根据方向取右边guid还是左边guid
        List<String> columnGuidList = Lists.newArrayList();
        // A column reached by several relations is added once per relation, and the list goes to
        // the store without deduplication.
        for (Relation relation : entityRelation.relations()) {
            // OUTPUT takes each relation's destination column. Any other direction, including
            // BOTH, takes the source.
            if (direction.equals(DirectionEnum.OUTPUT)) {
                columnGuidList.add(relation.dstGuid());
            } else {
                columnGuidList.add(relation.srcGuid());
            }
        }

        // 3. 查询字段列表
        EntityColumnRequest entityColumnRequest = new EntityColumnRequest();
        entityColumnRequest.setGuidList(columnGuidList);
        entityColumnRequest.setTenantId(TenantId.DEFAULT_TENANT_ID);
        List<EntityColumnDO> entityColumnDOS = entityColumnService.selectEntityColumnListByGuidList(entityColumnRequest);
        if (CollectionUtils.isEmpty(entityColumnDOS)) {
            return Lists.newArrayList();
        }

        List<ColumnAssetModel> columnAssetModels = entityColumnDOS.stream()
            .map(entityColumnDO -> BeanUtil.copyProperties(entityColumnDO, ColumnAssetModel.class))
            .collect(Collectors.toList());

        // 3. 兼容数据类型、数据源类型和资产路径
        for (ColumnAssetModel columnAssetModel : columnAssetModels) {
            // The type is derived before uppercasing, as in queryEntityColumn.
            if (Objects.nonNull(columnAssetModel.getDataType())) {
                columnAssetModel.setType(DataTypeMigrateEnum.getInstance(columnAssetModel.getDataType()));
                columnAssetModel.setDataType(columnAssetModel.getDataType().toUpperCase());
            }
            // Unlike the table lineage methods, this parses the datasource type from the column's
            // own guid, which the parser also accepts.
            columnAssetModel
                .setDatasourceType(getDatabaseDatasourceType(columnAssetModel.getGuid(), TenantId.DEFAULT_TENANT_ID));
            columnAssetModel.setAssetPath(getAssetPath(columnAssetModel.getGuid()));
        }
        return columnAssetModels;
    }

    /**
     * Lists the tables a task reads and writes as LineageTableDTO rows, keyed by table guid and
     * direction in a Guava Table, so one table yields at most one row per direction. Each relation
     * adds its source as INPUT and its destination as OUTPUT, or a temp table as BOTH on either
     * end. A relation whose type code is TableDirectTable marks its rows DIRECT. A row that is
     * DIRECT stays DIRECT whatever order relations arrive in.
     */
    @Override
    public Collection<LineageTableDTO> taskLineageTable(String taskGuid) {

        if (StringUtils.isBlank(taskGuid)) {
            log.error("[taskLineageTable] fail. taskGuid error.");
            throw new IllegalArgumentException("task guid is blank");
        }

        // 1. 查询任务子图
        EntityRelation entityRelation = taskLineageManager.traverseTable(taskGuid);

        // A task with entities but no relations returns empty, because rows are built only from
        // relations.
        if (Objects.isNull(entityRelation) || entityRelation.entities().isEmpty()
            || entityRelation.relations().isEmpty()) {
            log.info("no lineage table in task, taskGuid: {}", taskGuid);
            return Lists.newArrayList();
        }

        // All entity guids are loaded in one call, and relations are later resolved against the
        // resulting map rather than the store.
        List<String> tableGuids = entityRelation.entities().stream().map(Entity::guid).collect(Collectors.toList());
        List<EntityTableDO> entityTableDOS =
            entityTableService.selectEntityTableListByGuidList(TenantId.DEFAULT_TENANT_ID, tableGuids);
        // If none of the entity guids resolves to a stored table, every relation would be skipped
        // anyway, so an empty list is returned early.
        if (CollectionUtils.isEmpty(entityTableDOS)) {
            return Lists.newArrayList();
        }

        // Keyed by table guid, so each relation end is resolved with one map lookup.
        Map<String, TableAssetModel> tableModelsMap = Maps.newHashMap();
        for (EntityTableDO entityTableDO : entityTableDOS) {
            // Duplicate table rows for one guid are resolved to the first row. Datasource type and
            // path are set once per guid.
            if (tableModelsMap.containsKey(entityTableDO.getGuid())) {
                continue;
            }
            TableAssetModel tableAssetModel = BeanUtil.copyProperties(entityTableDO, TableAssetModel.class);
            // Enrichment runs once per distinct guid, before any relation is read. The INPUT and
            // OUTPUT rows of one table therefore share the same TableAssetModel object.
            tableAssetModel
                .setDatasourceType(getDatabaseDatasourceType(tableAssetModel.getDatabaseGuid(), TenantId.DEFAULT_TENANT_ID));
            tableAssetModel.setAssetPath(getAssetPath(tableAssetModel.getGuid()));
            tableModelsMap.put(tableAssetModel.getGuid(), tableAssetModel);
        }

        // 2. 获取直接输入和直接输出的表
        Table<String, DirectionEnum, LineageTableDTO> table = HashBasedTable.create();
        // Example: if a task has table A feeding B and B feeding C, B gets an OUTPUT row from the
        // first relation and an INPUT row from the second, while A has only INPUT and C only
        // OUTPUT.
        for (Relation relation : entityRelation.relations()) {
            LineageTableDTO tableDTO = new LineageTableDTO();
            // A relation end whose guid did not come back from the table store is logged and
            // skipped.
            TableAssetModel tableAssetModel = tableModelsMap.get(relation.srcGuid());
            if (Objects.isNull(tableAssetModel)) {
                log.error(
                    "Return parameters in TaskLineageManager.traverseTable, entities not include entity in relations, TaskGuid:{}",
                    taskGuid);
                continue;
            }
            tableDTO.setTableAssetModel(tableAssetModel);
            // Tables matched by the temp-table rule chain are marked BOTH instead of INPUT,
            // because one temp table appears as both input and output.
            if (tempTableRuleChain.test(tableAssetModel.getGuid())) {
                tableDTO.setDirection(DirectionEnum.BOTH);
            } else {
                tableDTO.setDirection(DirectionEnum.INPUT);
            }
            // Any relation type code other than TableDirectTable's name is treated as INDIRECT.
            if (relation.relationTypeCode().equals(EntityRelationTypeEnum.TableDirectTable.name())) {
                tableDTO.setRelation(RelationTypeEnum.DIRECT);
            } else {
                tableDTO.setRelation(RelationTypeEnum.INDIRECT);
            }

            // An existing cell is never replaced: a DIRECT relation upgrades it and an INDIRECT
            // one leaves it as it is. Example: for table T as INPUT, INDIRECT then DIRECT ends
            // with one DIRECT row, and DIRECT then INDIRECT ends the same way.
            if (table.contains(tableAssetModel.getGuid(), tableDTO.getDirection())) {
                if (tableDTO.getRelation().equals(RelationTypeEnum.DIRECT)) {
                    // The row already in the table is changed in place, and the DTO built for this
                    // relation is discarded.
                    LineageTableDTO lineageTableDTO = table.get(tableAssetModel.getGuid(), tableDTO.getDirection());
                    lineageTableDTO.setRelation(RelationTypeEnum.DIRECT);
                }
            } else {
                // 针对临时表, 如果该表已经存在, 就不用再添加了, 避免界面展示有重复, 因为输入和输出方向的临时表是同一个
                if (!DirectionEnum.BOTH.equals(tableDTO.getDirection())
                    || !table.containsRow(tableAssetModel.getGuid())) {
                    // A non-BOTH row is always added here. A BOTH row is added only when the table
                    // has no row in any direction yet.
                    table.put(tableAssetModel.getGuid(), tableDTO.getDirection(), tableDTO);
                }
            }

            tableDTO = new LineageTableDTO();
            // Reuses the variables for the destination end, since the source-side DTO is already
            // stored or discarded.
            tableAssetModel = tableModelsMap.get(relation.dstGuid());
            if (Objects.isNull(tableAssetModel)) {
                log.error(
                    "Return parameters in TaskLineageManager.traverseTable, entities not include entity in relations, TaskGuid:{}",
                    taskGuid);
                // When the source table is missing, the loop skips the whole relation, so its
                // destination side is not added either.
                continue;
            }
            tableDTO.setTableAssetModel(tableAssetModel);

            // 针对临时表(双向)特殊处理
            if (tempTableRuleChain.test(tableAssetModel.getGuid())) {
                // A temp table gets BOTH on either end, so its guid and direction pair is reached
                // from source and destination sides alike and is stored once.
                tableDTO.setDirection(DirectionEnum.BOTH);
            } else {
                tableDTO.setDirection(DirectionEnum.OUTPUT);
            }
            // Uses the same type check as the source end, so both ends of one relation carry the
            // same DIRECT or INDIRECT mark.
            if (relation.relationTypeCode().equals(EntityRelationTypeEnum.TableDirectTable.name())) {
                tableDTO.setRelation(RelationTypeEnum.DIRECT);
            } else {
                tableDTO.setRelation(RelationTypeEnum.INDIRECT);
            }

            // Follows the same merge rules as the source end: an existing row is only upgraded to
            // DIRECT, and a BOTH row is added at most once per table.
            if (table.contains(tableAssetModel.getGuid(), tableDTO.getDirection())) {
                if (tableDTO.getRelation().equals(RelationTypeEnum.DIRECT)) {
                    LineageTableDTO lineageTableDTO = table.get(tableAssetModel.getGuid(), tableDTO.getDirection());
                    lineageTableDTO.setRelation(RelationTypeEnum.DIRECT);
                }
            } else {
                // 针对临时表, 如果该表已经存在, 就不用再添加了, 避免界面展示有重复, 因为输入和输出方向的临时表是同一个
                if (!DirectionEnum.BOTH.equals(tableDTO.getDirection())
                    || !table.containsRow(tableAssetModel.getGuid())) {
                    table.put(tableAssetModel.getGuid(), tableDTO.getDirection(), tableDTO);
                }
            }
        }
        // Each value is one table-direction row.
        return table.values();
    }

    /**
     * Resolves the datasource type through the database record whose guid is parsed from a table
     * or column guid. A guid the parser cannot map, or a missing database record, gives null.
     */
    private String getDatabaseDatasourceType(String guid, Long tenantId) {
        // 获取字段或表所属数据库的数据源类型
        String databaseGuid = GuidUtil.parseDatabaseGuidByTableOrColumnGuid(guid);
        // A guid the parser cannot map to a database gives a null datasource type without a
        // lookup.
        if (null == databaseGuid) {
            return null;
        }
        // The tenant comes from the caller, so the lineage methods look up the database record
        // under TenantId.DEFAULT_TENANT_ID.
        EntityDatabaseRequest request = new EntityDatabaseRequest();
        request.setTenantId(tenantId);
        request.setGuid(databaseGuid);
        EntityDatabaseDO dataAsset = entityDatabaseService.selectEntityDatabase(request);
        // A missing database record is logged and yields null rather than an exception, so one
        // unresolved guid does not fail a whole lineage list.
        if (null == dataAsset) {
            log.error("Not found entity, databaseGuid:{}", databaseGuid);
            return null;
        }
        // Datasource type is returned in upper case.
        return dataAsset.getDatasourceType().toUpperCase();
    }

    /**
     * The path is derived from the guid text alone, with no store lookup.
     */
    private String getAssetPath(String guid) {
        // 获取字段或表所属数据路径
        return GuidUtil.parseAssetPathByTableOrColumnGuid(guid);
    }

    /**
     * Returns the merged SQL scripts linked to a table through traverseOutputSql, read as "Sql"
     * entities under TenantId.DEFAULT_TENANT_ID. The scripts are ordered and joined by
     * mergeContentBySqlList.
     */
    @Override
    public String queryTableInputSql(String tableGuid) {
        if (StringUtils.isBlank(tableGuid)) {
            log.error("[queryTableSql] fail. param error: tableGuid is blank");
            throw new IllegalArgumentException("table guid is blank");
        }

        // Returns null, not an empty string, when no SQL is linked or none of the SQL entities is
        // found.
        List<String> sqlGuids = tableGraphService.traverseOutputSql(tableGuid);
        if (CollectionUtils.isEmpty(sqlGuids)) {
            log.info("table no input sql, table:{}", tableGuid);
            return null;
        }
        List<EntityDefaultDO> entityDefaultDOList =
            entityDefaultService.selectEntityDefaultList(TenantId.DEFAULT_TENANT_ID,
                "Sql", sqlGuids);
        if (CollectionUtils.isEmpty(entityDefaultDOList)) {
            log.error("entity not found, sqlGuids:{}", sqlGuids);
            return null;
        }
        // The "content" key holds each script's text, as in queryEntityTask.
        return mergeContentBySqlList(entityDefaultDOList, "content");
    }

    /**
     * 查询字段加工逻辑
     *
     * @param columnGuid
     *           字段guid
     * @param direction
     *           输入or输出
     * @return sql脚本
     */
    @Override
    public String queryColumnSql(String columnGuid, DirectionEnum direction) {
        // Returns the merged scripts of the process records linked to one column in the given
        // direction, read under TenantId.DEFAULT_TENANT_ID, or null when none are linked.
        if (StringUtils.isBlank(columnGuid) || Objects.isNull(direction)) {
            log.error("[columnDirectLineageColumn] fail. param error.");
            throw new IllegalArgumentException("param is blank");
        }

        // 查询字段加工过程
        ArrayList<String> columnGuids = Lists.newArrayList(columnGuid);
        // The graph service takes a list, so the single guid is wrapped.
        List<String> processGuids = columnGraphService.traverseProcessGuidList(columnGuids, direction);
        // An empty process list returns null without querying the entity store.
        if (CollectionUtils.isEmpty(processGuids)) {
            log.info("column no find {} process, column:{}", direction.name(), columnGuid);
            return null;
        }
        List<EntityDefaultDO> entityDefaultDOList =
            entityDefaultService.selectEntityDefaultList(TenantId.DEFAULT_TENANT_ID,
                "Process", processGuids);
        // Process scripts are read from the "sql" key, not "content". An empty entity list yields
        // null from mergeContentBySqlList.
        return mergeContentBySqlList(entityDefaultDOList, "sql");
    }
}
