/*
 * Serves read-only GET endpoints under "asset" that load table, column and task assets through
 * EntityAssetManager and TaskLineageManager and copy them into view objects. Most responses are
 * wrapped in a one-key map such as "columns", "tables", "entities" or "sql". The lineage endpoints
 * merge several manager queries and tag each result with the direction and relation of the query
 * that produced it. The task-SQL endpoints pick a column or table query from the type parameter,
 * then put a comment banner from buildSqlHead in front of each statement; the banner names the
 * statement's output entities.
 */
package com.rallavex.bigmeta.controller.web.entity;

import cn.hutool.core.bean.BeanUtil;

import com.rallavex.bigmeta.base.TenantId;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.biz.enums.RelationTypeEnum;
import com.rallavex.bigmeta.biz.manager.EntityAssetManager;
import com.rallavex.bigmeta.biz.manager.TaskLineageManager;
import com.rallavex.bigmeta.biz.manager.dto.LineageTableDTO;
import com.rallavex.bigmeta.biz.manager.dto.SqlInTaskDTO;
import com.rallavex.bigmeta.biz.model.entity.ColumnAssetModel;
import com.rallavex.bigmeta.biz.model.entity.TableAssetModel;
import com.rallavex.bigmeta.biz.model.entity.TaskAssetModel;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.controller.web.entity.converter.EntitySqlInTaskConvert;
import com.rallavex.bigmeta.controller.web.entity.vo.ColumnAssetOverviewVO;
import com.rallavex.bigmeta.controller.web.entity.vo.ColumnAssetVO;
import com.rallavex.bigmeta.controller.web.entity.vo.EntitySqlInTaskVO;
import com.rallavex.bigmeta.controller.web.entity.vo.LineageAssetVO;
import com.rallavex.bigmeta.controller.web.entity.vo.SqlInTaskVO;
import com.rallavex.bigmeta.controller.web.entity.vo.TableAssetOverviewVO;
import com.rallavex.bigmeta.controller.web.entity.vo.TaskAssetOverviewVO;
import com.rallavex.bigmeta.graphservice.enums.TagTypeEnum;
import com.rallavex.bigmeta.parse.enums.SqlType;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.validation.constraints.NotEmpty;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 数据资产卡片展示
 */
@Slf4j
@RestController
@RequestMapping("asset")
public class EntityAssetController {

    /**
     * Source for overviews, column lists, table, column and task lineage, and the table and column
     * SQL lookups.
     */
    @Resource
    private EntityAssetManager entityAssetManager;

    /**
     * Used only by the three task-SQL endpoints, to list the SQL statements in a task that touch a
     * given entity in a given direction.
     */
    @Resource
    private TaskLineageManager taskLineageManager;

    /**
     * 查询表概览信息
     *
     * @param guid 表guid
     */
    @GetMapping(value = "/table/overview")
    public TableAssetOverviewVO getTableOverview(
            @NotEmpty(message = "guid is null") @RequestParam String guid
    ) {
        // The tenant is fixed to DEFAULT_TENANT_ID; the request carries no tenant parameter.
        TableAssetModel tableModel = entityAssetManager.queryEntityTable(guid, TenantId.DEFAULT_TENANT_ID);
        // Hutool copies properties whose names match, so any field not named in both types is left
        // unset in the view object.
        return BeanUtil.copyProperties(tableModel, TableAssetOverviewVO.class);
    }

    /**
     * 获取表字段信息
     */
    @GetMapping(value = "/table/columns")
    public Map<String, List<ColumnAssetVO>> getColumnsByTable(
            @NotEmpty(message = "guid is null") @RequestParam String guid
    ) {
        // The manager takes a list of table guids, so the single guid is wrapped in a one-element
        // list.
        List<ColumnAssetModel> columnAssetModels = entityAssetManager.queryColumnsByTableGuidList(Lists.newArrayList(guid), TenantId.DEFAULT_TENANT_ID);
        List<ColumnAssetVO> columns = columnAssetModels.stream().map(item -> BeanUtil.copyProperties(item, ColumnAssetVO.class)).collect(Collectors.toList());
        // The response has the shape {"columns": [...]}, which the client reads by key.
        Map<String, List<ColumnAssetVO>> map = new HashMap<>();
        map.put("columns", columns);
        return map;
    }


    /**
     * 获取表级血缘表数据
     */
    @GetMapping(value = "/table/lineage")
    public Map<String, Collection<LineageAssetVO>> getTableLineageTable(
            @NotEmpty(message = "guid is null") @RequestParam String guid
    ) {
        // A set is used, so whether the same table reached by different queries collapses into one
        // entry depends on LineageAssetVO's equals and hashCode; iteration order is not kept.
        Set<LineageAssetVO> resSet = new HashSet<>();
        DirectionEnum[] directions = {DirectionEnum.OUTPUT, DirectionEnum.INPUT};
        // Makes four manager calls in all: for OUTPUT and then INPUT, first the DIRECT relation
        // and then the INDIRECT one.
        for (DirectionEnum direction : directions) {
            List<TableAssetModel> tableAssetModels = entityAssetManager.
                    tableLineageTable(guid, direction, RelationTypeEnum.DIRECT);
            for (TableAssetModel tableAssetModel : tableAssetModels) {
                LineageAssetVO tableLineageVO = BeanUtil.copyProperties(tableAssetModel, LineageAssetVO.class);
                // Direction and relation are not part of the table model, so they are taken from
                // the loop variables of the query that returned this row.
                tableLineageVO.setDirection(direction);
                tableLineageVO.setRelation(RelationTypeEnum.DIRECT);
                resSet.add(tableLineageVO);
            }
            // The same variable is reused for the INDIRECT query of the same direction.
            tableAssetModels = entityAssetManager.
                    tableLineageTable(guid, direction, RelationTypeEnum.INDIRECT);
            for (TableAssetModel tableAssetModel : tableAssetModels) {
                LineageAssetVO tableLineageVO = BeanUtil.copyProperties(tableAssetModel, LineageAssetVO.class);
                tableLineageVO.setDirection(direction);
                tableLineageVO.setRelation(RelationTypeEnum.INDIRECT);
                resSet.add(tableLineageVO);
            }
        }

        Map<String, Collection<LineageAssetVO>> map = Maps.newHashMap();
        map.put("tables", resSet);
        return map;
    }

    /**
     * 获取列级血缘数据
     */
    @GetMapping(value = "/column/lineage")
    public Map<String, List<LineageAssetVO>> getColumnLineageEntity(
            @NotEmpty(message = "guid is null") @RequestParam String guid
    ) {
        // Uses a list, so a duplicate is kept; the order is direct OUTPUT columns, then direct
        // INPUT columns, then indirect tables.
        List<LineageAssetVO> list = Lists.newArrayList();

        List<ColumnAssetModel> columnAssetModels = entityAssetManager.
                columnDirectLineageColumn(guid, DirectionEnum.OUTPUT);
        for (ColumnAssetModel columnAssetModel : columnAssetModels) {
            LineageAssetVO lineageAssetVO = BeanUtil.copyProperties(columnAssetModel, LineageAssetVO.class);
            lineageAssetVO.setRelation(RelationTypeEnum.DIRECT);
            lineageAssetVO.setDirection(DirectionEnum.OUTPUT);
            list.add(lineageAssetVO);
        }
        columnAssetModels = entityAssetManager.
                columnDirectLineageColumn(guid, DirectionEnum.INPUT);
        for (ColumnAssetModel columnAssetModel : columnAssetModels) {
            LineageAssetVO lineageAssetVO = BeanUtil.copyProperties(columnAssetModel, LineageAssetVO.class);
            lineageAssetVO.setRelation(RelationTypeEnum.DIRECT);
            lineageAssetVO.setDirection(DirectionEnum.INPUT);
            list.add(lineageAssetVO);
        }
        // The indirect relation is resolved to tables rather than columns, and each entry is
        // labelled OUTPUT whatever its real side.
        List<TableAssetModel> tableAssetModels = entityAssetManager.columnIndirectLineageTable(guid);
        for (TableAssetModel tableAssetModel : tableAssetModels) {
            LineageAssetVO lineageAssetVO = BeanUtil.copyProperties(tableAssetModel, LineageAssetVO.class);
            lineageAssetVO.setRelation(RelationTypeEnum.INDIRECT);
            lineageAssetVO.setDirection(DirectionEnum.OUTPUT);
            list.add(lineageAssetVO);
        }
        Map<String, List<LineageAssetVO>> map = Maps.newHashMap();
        // The key is "entities" because the list mixes column-derived and table-derived entries.
        map.put("entities", list);
        return map;
    }

    /**
     * 查询列概览信息
     *
     * @param guid 列guid
     */
    @GetMapping(value = "/column/overview")
    public ColumnAssetOverviewVO getColumnOverview(
            @NotEmpty(message = "guid is null") @RequestParam String guid
    ) {
        ColumnAssetModel columnAssetModel = entityAssetManager.queryEntityColumn(guid, TenantId.DEFAULT_TENANT_ID);
        ColumnAssetOverviewVO columnAssetOverviewVO = BeanUtil.copyProperties(columnAssetModel, ColumnAssetOverviewVO.class);
        // This covers a missing view object and a column with no parent table. In both cases the
        // object is returned as is, with tableName and tableType unset.
        if (Objects.isNull(columnAssetOverviewVO) || Objects.isNull(columnAssetModel.getTable())) {
            return columnAssetOverviewVO;
        }
        // The parent table's name and type are flattened onto the column view so the card needs no
        // second request.
        columnAssetOverviewVO.setTableName(columnAssetModel.getTable().getName());
        columnAssetOverviewVO.setTableType(columnAssetModel.getTable().getType());
        return columnAssetOverviewVO;
    }

    /**
     * 查询任务概览信息
     *
     * @param guid 任务guid
     */
    @GetMapping(value = "/task/overview")
    public TaskAssetOverviewVO getTaskOverview(
            @NotEmpty(message = "guid is null") @RequestParam String guid
    ) {
        TaskAssetModel taskAssetModel = entityAssetManager.queryEntityTask(guid,TenantId.DEFAULT_TENANT_ID);
        return BeanUtil.copyProperties(taskAssetModel, TaskAssetOverviewVO.class);
    }

    /**
     * 获取任务节点关联血缘表信息
     */
    @GetMapping(value = "/task/lineage")
    public Map<String, Collection<LineageAssetVO>> getTaskLineageTable(
            @NotEmpty(message = "guid is null") @RequestParam String guid
    ) {
        List<LineageAssetVO> list = Lists.newArrayList();
        // Each DTO already carries its own direction and relation, and these are copied through
        // unchanged rather than set here.
        Collection<LineageTableDTO> lineageTableDTOS = entityAssetManager.taskLineageTable(guid);
        for (LineageTableDTO lineageTableDTO : lineageTableDTOS) {
            // Only the nested table model is copied; the DTO's own fields are applied on the next
            // two lines.
            LineageAssetVO lineageAssetVO = BeanUtil.copyProperties(lineageTableDTO.getTableAssetModel(), LineageAssetVO.class);
            lineageAssetVO.setDirection(lineageTableDTO.getDirection());
            lineageAssetVO.setRelation(lineageTableDTO.getRelation());
            list.add(lineageAssetVO);
        }
        Map<String, Collection<LineageAssetVO>> map = Maps.newHashMap();
        map.put("tables", list);
        return map;
    }

    /***
     * 查询表节点SQL
     */
    @GetMapping(value = "/table/sql")
    public Map<String, String> getTableInputSql(
            @NotEmpty(message = "guid is null") @RequestParam String guid
    ) {
        // Unlike the column variant, no direction is passed; the manager decides which SQL counts
        // as the table's input.
        String sql = entityAssetManager.queryTableInputSql(guid);

        Map<String, String> map = Maps.newHashMap();
        map.put("sql", sql);
        return map;
    }

    /**
     * 查询列节点输入SQL
     */
    @GetMapping(value = "/column/sql")
    public Map<String, String> getColumnInputSql(
            @NotEmpty(message = "guid is null") @RequestParam String guid
    ) {
        // The direction is fixed to INPUT, so only SQL that writes into the column is returned.
        String sql = entityAssetManager.queryColumnSql(guid, DirectionEnum.INPUT);

        Map<String, String> map = Maps.newHashMap();
        map.put("sql", sql);
        return map;
    }

    /**
     * Returns every matching statement joined into one string, each with its banner first and a
     * newline after.
     */
    @Deprecated
    @GetMapping(value = "/task/sql")
    public Map<String, String> traceTaskSql(@NotEmpty(message = "entityGuid is null") @RequestParam String entityGuid,
                                            @NotEmpty(message = "taskGuid is null") @RequestParam String taskGuid,
                                            @NotEmpty(message = "type is null") @RequestParam String type,
                                            @NotEmpty(message = "direction is null") @RequestParam String direction) {

        // The direction is inverted before the query: BOTH or OUTPUT becomes INPUT, and any other
        // result becomes OUTPUT. For example, direction=OUTPUT queries INPUT statements.
        DirectionEnum directionEnum = DirectionEnum.getInstance(direction);
        if (DirectionEnum.BOTH == directionEnum || DirectionEnum.OUTPUT == directionEnum) {
            directionEnum = DirectionEnum.INPUT;
        } else {
            directionEnum = DirectionEnum.OUTPUT;
        }

        TagTypeEnum tagTypeEnum = TagTypeEnum.getInstance(type);
        StringBuilder stringBuilder = new StringBuilder();
        List<SqlInTaskDTO> sqlInTaskDTOList;
        // Only COLUMN selects the column query; any other type, including one getInstance does not
        // recognise, falls to the table query.
        if (TagTypeEnum.COLUMN == tagTypeEnum) {
            sqlInTaskDTOList = taskLineageManager.queryColumnSqlContentInTask(taskGuid, entityGuid, directionEnum);
        } else {
            sqlInTaskDTOList = taskLineageManager.queryTableSqlContentInTask(taskGuid, entityGuid, directionEnum);
        }
        // With no statements, the builder stays empty and the response is {"sql": ""}.
        if (CollectionUtils.isNotEmpty(sqlInTaskDTOList)) {
            for (SqlInTaskDTO sqlInTaskContentDTO : sqlInTaskDTOList) {
                // The banner's entity type comes from the DTO's outputEntityType, not from the
                // request's type parameter.
                stringBuilder.append(buildSqlHead(sqlInTaskContentDTO, sqlInTaskContentDTO.getOutputEntityType()))
                        .append(sqlInTaskContentDTO.getSql()).append("\n");
            }
        }

        Map<String, String> result = Maps.newHashMap();
        result.put("sql", stringBuilder.toString());
        return result;
    }

    /**
     * Does the same lookup as traceTaskSql but passes the direction through without inverting it,
     * and returns one view object per statement instead of one joined string.
     */
    @Deprecated
    @GetMapping(value = "/sql/task")
    public Map<String, List<SqlInTaskVO>> traverseEntitySqlInTask(@NotEmpty(message = "entityGuid is null") @RequestParam String entityGuid,
                                                              @NotEmpty(message = "taskGuid is null") @RequestParam String taskGuid,
                                                              @NotEmpty(message = "type is null") @RequestParam String type,
                                                              @NotEmpty(message = "direction is null") @RequestParam String direction) {
        DirectionEnum directionEnum = DirectionEnum.getInstance(direction);

        TagTypeEnum tagTypeEnum = TagTypeEnum.getInstance(type);
        List<SqlInTaskDTO> sqlInTaskDTOList;
        if (TagTypeEnum.COLUMN == tagTypeEnum) {
            sqlInTaskDTOList = taskLineageManager.queryColumnSqlContentInTask(taskGuid, entityGuid, directionEnum);
        } else {
            sqlInTaskDTOList = taskLineageManager.queryTableSqlContentInTask(taskGuid, entityGuid, directionEnum);
        }
        List<SqlInTaskVO> sqlInTaskVOList = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(sqlInTaskDTOList)) {
            for (SqlInTaskDTO sqlInTaskContentDTO : sqlInTaskDTOList) {
                String sql = buildSqlHead(sqlInTaskContentDTO, sqlInTaskContentDTO.getOutputEntityType()) + sqlInTaskContentDTO.getSql();
                // The converter fills the view from the DTO, and its sql is then replaced by the
                // banner plus the raw statement.
                SqlInTaskVO sqlInTaskVO = EntitySqlInTaskConvert.convert2SqlInTaskVO(sqlInTaskContentDTO);
                sqlInTaskVO.setSql(sql);
                sqlInTaskVOList.add(sqlInTaskVO);
            }
        }

        // The key is "sql", as in traceTaskSql, but here it holds a list of objects rather than a
        // string.
        Map<String, List<SqlInTaskVO>> result = Maps.newHashMap();
        result.put("sql", sqlInTaskVOList);
        return result;
    }

    /**
     * Same lookup and direction handling as traverseEntitySqlInTask, but it returns the bare list
     * with no wrapping map; an empty or null query result gives an empty list.
     */
    @GetMapping(value = "/sql/entityInTask")
    public List<EntitySqlInTaskVO> traverseEntityInTask(
            @NotEmpty(message = "entityGuid is null") @RequestParam String entityGuid,
            @NotEmpty(message = "taskGuid is null") @RequestParam String taskGuid,
            @NotEmpty(message = "type is null") @RequestParam String type,
            @NotEmpty(message = "direction is null") @RequestParam String direction) {
        DirectionEnum directionEnum = DirectionEnum.getInstance(direction);

        TagTypeEnum tagTypeEnum = TagTypeEnum.getInstance(type);
        List<SqlInTaskDTO> sqlInTaskDTOList;
        if (TagTypeEnum.COLUMN == tagTypeEnum) {
            sqlInTaskDTOList = taskLineageManager.queryColumnSqlContentInTask(taskGuid, entityGuid, directionEnum);
        } else {
            sqlInTaskDTOList = taskLineageManager.queryTableSqlContentInTask(taskGuid, entityGuid, directionEnum);
        }
        List<EntitySqlInTaskVO> entitySqlInTaskVOList = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(sqlInTaskDTOList)) {
            for (SqlInTaskDTO sqlInTaskContentDTO : sqlInTaskDTOList) {
                String sql = buildSqlHead(sqlInTaskContentDTO, sqlInTaskContentDTO.getOutputEntityType()) + sqlInTaskContentDTO.getSql();
                // A different converter from the one above fills the EntitySqlInTaskVO fields; the
                // sql field is then overwritten with the banner-prefixed statement.
                EntitySqlInTaskVO entitySqlInTaskVO = EntitySqlInTaskConvert.convert2EntitySqlInTaskVO(sqlInTaskContentDTO);
                entitySqlInTaskVO.setSql(sql);
                entitySqlInTaskVOList.add(entitySqlInTaskVO);
            }
        }

        return entitySqlInTaskVOList;
    }

    /**
     * Builds a comment banner describing what the statement writes. DELETE gets a fixed banner
     * before the entity type is checked. Otherwise TABLE or COLUMN decides how each output guid is
     * shortened, and any other type throws SYSTEM_ERROR.
     */
    private String buildSqlHead(SqlInTaskDTO sqlInTaskDTO, String entityType) {
        // Only the TABLE and COLUMN branches read the guids. A null set there throws in the loop,
        // and an empty set leaves the builder empty, so substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        Set<String> outputEntityGuids = sqlInTaskDTO.getOutputEntities();
        // The match is case-insensitive against the enum constant name, so "delete" and "DELETE"
        // both take this branch.
        if (SqlType.DELETE.name().equalsIgnoreCase(sqlInTaskDTO.getSqlType())) {
            return String.format("/**程序说明************************************\n--%s\n--*****************************************/\n", "删除表数据");
        }
        TagTypeEnum tagTypeEnum = TagTypeEnum.getInstance(entityType);
        StringBuilder stringBuilder = new StringBuilder();
        if (TagTypeEnum.TABLE == tagTypeEnum) {
            for (String outputEntityGuid : outputEntityGuids) {
                // Splits on a literal dot. The table name is taken as the fifth segment, so
                // "a.b.c.d.orders" yields "orders". A guid with four or fewer segments throws
                // SYSTEM_ERROR.
                String[] guidSplit = outputEntityGuid.split("\\.");
                if (guidSplit.length <= 4)
                    throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR);
                stringBuilder.append(guidSplit[4]).append(",");
            }
            // UPDATE and UPDATE_FROM get the 更新 (update) prefix. Every other non-delete type, such
            // as INSERT, gets the 插入 (insert) prefix.
            if (SqlType.UPDATE.name().equalsIgnoreCase(sqlInTaskDTO.getSqlType()) || SqlType.UPDATE_FROM.name().equalsIgnoreCase(sqlInTaskDTO.getSqlType())) {
                // Each name was appended with a trailing comma, so the last character is dropped.
                // For example, "orders,items," becomes "orders,items".
                return String.format("/**程序说明************************************\n--%s\n--*****************************************/\n", "更新表:" + stringBuilder.substring(0, stringBuilder.length() - 1));
            }
            return String.format("/**程序说明************************************\n--%s\n--*****************************************/\n", "插入表:" + stringBuilder.substring(0, stringBuilder.length() - 1));
        } else if (TagTypeEnum.COLUMN == tagTypeEnum) {
            for (String outputEntityGuid : outputEntityGuids) {
                String[] guidSplit = outputEntityGuid.split("\\.");
                if (guidSplit.length <= 5)
                    throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR);
                // A column is shown as its fifth and sixth segments joined by a dot, so
                // "a.b.c.d.orders.id" yields "orders.id". At least six segments are needed.
                stringBuilder.append(guidSplit[4]).append(".").append(guidSplit[5]).append(",");
            }
            if (SqlType.UPDATE.name().equalsIgnoreCase(sqlInTaskDTO.getSqlType()) || SqlType.UPDATE_FROM.name().equalsIgnoreCase(sqlInTaskDTO.getSqlType())) {
                return String.format("/**程序说明************************************\n--%s\n--*****************************************/\n", "更新列:" + stringBuilder.substring(0, stringBuilder.length() - 1));
            }
            return String.format("/**程序说明************************************\n--%s\n--*****************************************/\n", "插入列:" + stringBuilder.substring(0, stringBuilder.length() - 1));
        }
        // Reached when the output entity type is neither TABLE nor COLUMN, including when
        // getInstance does not recognise the type string.
        throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR);
    }

}
