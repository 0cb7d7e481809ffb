/*
 * Serves lineage queries under "lineage" for the session's tenant. The "/query" and the two
 * ancestry-trace endpoints pass request fields straight to the custom lineage manager and return
 * its result unchanged. "/custom" converts that manager result into a view object: table entities
 * get database name, group and column count, and column entities are replaced by their owning
 * tables plus table-to-table edges. "/custom/v2" builds an EntityRelation itself, either
 * task-scoped or by merging direct and indirect table or column walks, and then adds a table-level
 * edge for each column-level edge. The six collaborators are constructor-injected into final
 * fields, and requests share no other state.
 */
package com.rallavex.bigmeta.controller.web.lineage;

import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.biz.manager.ColumnLineageManager;
import com.rallavex.bigmeta.biz.manager.CustomLineageManager;
import com.rallavex.bigmeta.biz.manager.EntityManager;
import com.rallavex.bigmeta.biz.manager.TableLineageManager;
import com.rallavex.bigmeta.biz.manager.TaskLineageManager;
import com.rallavex.bigmeta.biz.manager.lineage.model.EntityRelation;
import com.rallavex.bigmeta.biz.manager.lineage.model.Relation;
import com.rallavex.bigmeta.common.constants.BizConstants;
import com.rallavex.bigmeta.common.enums.EntityRelationTypeEnum;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.controller.web.SpmController;
import com.rallavex.bigmeta.controller.web.global.WebUtils;
import com.rallavex.bigmeta.controller.web.lineage.model.LineageEntityModel;
import com.rallavex.bigmeta.controller.web.lineage.model.LineageRelationModel;
import com.rallavex.bigmeta.controller.web.lineage.request.CustomEntityLineageRequest;
import com.rallavex.bigmeta.controller.web.lineage.request.TraceNodeRequest;
import com.rallavex.bigmeta.controller.web.lineage.vo.CustomEntityLineageVO;
import com.rallavex.bigmeta.convert.schema.base.EdgeType;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTableDO;
import com.rallavex.bigmeta.graphservice.enums.TagTypeEnum;
import com.rallavex.bigmeta.service.EntityTableService;
import com.rallavex.bigmeta.service.dto.NodeTraceDTO;
import com.rallavex.bigmeta.service.req.EntityTableRequest;
import com.rallavex.bigmeta.service.res.EntityRelationResponse;
import com.rallavex.bigmeta.service.res.EntityResponse;
import com.rallavex.bigmeta.service.res.RelationResponse;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import static com.rallavex.bigmeta.common.exception.SystemErrorCode.PARAMS_CHECK_ERROR_1;

@RestController
@RequestMapping("lineage")
public class CustomLineageController {

    /**
     * Reuses SpmController's logger, so the access lines written by "/custom" and "/custom/v2"
     * (action name plus client IP) go to the same log as that controller's.
     */
    private static final Logger SPM_LOGGER = SpmController.SPM_LOGGER;;

    private final CustomLineageManager customLineageManager;

    private final TableLineageManager tableLineageManager;

    private final ColumnLineageManager columnLineageManager;

    private final TaskLineageManager taskLineageManager;

    /**
     * Supplies per-table column counts, keyed by table guid, for both enrichment paths.
     */
    private final EntityManager entityManager;

    /**
     * Used only to load table records for the tables that own the column entities in a "/custom"
     * result.
     */
    private final EntityTableService tableService;

    @PostMapping("/query")
    public EntityRelationResponse getEntityLineage(
            @RequestBody @Validated CustomEntityLineageRequest request) {
        // The raw manager response is returned with no conversion. The tenant comes from the
        // session, never from the request body.
        return customLineageManager.queryCustomEntityLineage(request.getGuids(),
                request.getRelations(),
                request.getDepth(),
                request.getDirection(),
                SessionUtil.getTenantId());
    }

    @PostMapping("/nodeAncestryTrace")
    private List<NodeTraceDTO> getNodeAncestry(@RequestBody @Validated TraceNodeRequest request) {
        // Sends the guids, the session tenant and the node type to queryNodeAncestry; the
        // "/subgraph" endpoint below differs only in calling queryNodeAncestryBySubgraph.
        return customLineageManager.queryNodeAncestry(request.getGuids(), SessionUtil.getTenantId(), request.getNodeType());
    }

    @PostMapping("/subgraph/nodeAncestryTrace")
    private List<NodeTraceDTO> getNodeAncestryBySubgraph(@RequestBody @Validated TraceNodeRequest request) {
        return customLineageManager.queryNodeAncestryBySubgraph(request.getGuids(), SessionUtil.getTenantId(), request.getNodeType());
    }

    @PostMapping("/custom")
    public CustomEntityLineageVO getCustomEntityLineage(HttpServletRequest request,
                                                        @RequestBody @Validated CustomEntityLineageRequest customEntityLineageRequest) {
        LogUtils.info(SPM_LOGGER, "ActionName:{}, clientIp:{}", "lineageTable", WebUtils.getIpAddr(request));

        // The tenant is read once and used for both the lineage query and the table lookups during
        // conversion, so both steps see the same tenant.
        Long tenantId = SessionUtil.getTenantId();
        EntityRelationResponse entityRelationResponse = customLineageManager.queryCustomEntityLineage(customEntityLineageRequest.getGuids(),
                                                                                                      customEntityLineageRequest.getRelations(),
                                                                                                      customEntityLineageRequest.getDepth(),
                                                                                                      customEntityLineageRequest.getDirection(),
                                                                                                      tenantId);
        // Conversion needs the tenant again because it runs further table and column-count lookups
        // beyond the manager query.
        return convertEntityLineage(entityRelationResponse, tenantId);
    }

    @PostMapping("/custom/v2")
    public EntityRelation traverseEntityRelation(HttpServletRequest request,
                                                 @RequestBody @Validated CustomEntityLineageRequest customEntityLineageRequest) {
        LogUtils.info(SPM_LOGGER, "ActionName:{}, clientIp:{}",
                "entityRelation", WebUtils.getIpAddr(request));

        // tagType drives every switch below. A resolved type other than TABLE or COLUMN ends in
        // PARAMS_CHECK_ERROR_1, in task mode as well as in normal mode.
        DirectionEnum direction = DirectionEnum.getInstance(customEntityLineageRequest.getDirection());
        TagTypeEnum tagType = TagTypeEnum.getInstance(customEntityLineageRequest.getEntityType());
        EntityRelation ret = new EntityRelation();
        // A non-blank task guid selects a task-scoped walk and returns early. Tables ignore guids,
        // direction and depth here; columns use one guid, the direction and the depth.
        if (StringUtils.isNotBlank(customEntityLineageRequest.getTaskGuid())) {
            EntityRelation relation;
            switch (tagType) {
                case TABLE:
                    // relation holds whatever merge returns, and that object, not necessarily ret,
                    // is filled and returned.
                    relation = ret.merge(taskLineageManager.traverseTable(customEntityLineageRequest.getTaskGuid()));
                    break;
                case COLUMN:
                    // Only the column case needs an entity guid, so a table request in task mode
                    // may carry no guids at all.
                    String entityGuid = getEntityGuid(customEntityLineageRequest);
                    // When extendAll is set, BizConstants.MAX_EXPANSION_LEVEL replaces the
                    // requested depth, and this applies only to this task-scoped column walk.
                    relation = ret.merge(taskLineageManager.traverseColumnInTask(customEntityLineageRequest.getTaskGuid(), entityGuid,
                            direction,
                            customEntityLineageRequest.isExtendAll() ? BizConstants.MAX_EXPANSION_LEVEL : customEntityLineageRequest.getDepth()));
                    break;
                default:
                    throw new BigMetaException(PARAMS_CHECK_ERROR_1,
                            String.format("Tag:%s does not supported yet.", tagType));
            }
            fillRelation(relation);
            return relation;
        }

        // Outside task mode exactly one non-blank guid is required. It is checked before any
        // manager call, so bad input fails without touching the graph.
        String entityGuid = getEntityGuid(customEntityLineageRequest);

        // Direct walks are depth-limited and take one concrete direction at a time; the function
        // is applied once per direction needed.
        Function<DirectionEnum, EntityRelation> directEntityRelationFunc = directionEnum -> {
            switch (tagType) {
                case TABLE:
                    return tableLineageManager.traverseTableDirect(entityGuid, directionEnum,
                            customEntityLineageRequest.getDepth());
                case COLUMN:
                    return columnLineageManager.traverseColumnDirect(entityGuid, directionEnum, customEntityLineageRequest.getDepth());
                default:
                    throw new BigMetaException(PARAMS_CHECK_ERROR_1,
                            String.format("Tag:%s does not supported yet.", tagType));
            }
        };

        // Indirect walks take no depth. The column case calls
        // columnLineageManager.traverseTableIndirect.
        Function<DirectionEnum, EntityRelation> indirectEntityRelationFunc = directionEnum -> {
            switch (tagType) {
                case TABLE:
                    return tableLineageManager.traverseTableIndirect(entityGuid, directionEnum);
                case COLUMN:
                    return columnLineageManager.traverseTableIndirect(entityGuid, directionEnum);
                default:
                    throw new BigMetaException(PARAMS_CHECK_ERROR_1,
                            String.format("Tag:%s does not supported yet.", tagType));
            }
        };

        // 双向处理
        if (direction == DirectionEnum.BOTH) {
            // BOTH is split into four calls (direct input, direct output, indirect input, indirect
            // output), all merged into ret, so the managers never receive BOTH.
            EntityRelation inputDirectEntityRelation = directEntityRelationFunc
                    .apply(DirectionEnum.INPUT);
            ret.merge(inputDirectEntityRelation);
            EntityRelation outputDirectEntityRelation = directEntityRelationFunc
                    .apply(DirectionEnum.OUTPUT);
            ret.merge(outputDirectEntityRelation);

            EntityRelation inputIndirectEntityRelation = indirectEntityRelationFunc
                    .apply(DirectionEnum.INPUT);
            ret.merge(inputIndirectEntityRelation);
            EntityRelation outputIndirectEntityRelation = indirectEntityRelationFunc
                    .apply(DirectionEnum.OUTPUT);
            ret.merge(outputIndirectEntityRelation);
        } else {
            // A single direction is passed through unchanged to one direct and one indirect walk.
            EntityRelation directEntityRelation = directEntityRelationFunc
                    .apply(direction);
            ret.merge(directEntityRelation);
            EntityRelation indirectEntityRelation = indirectEntityRelationFunc
                    .apply(direction);
            ret.merge(indirectEntityRelation);
        }
        // Runs after every merge so that column edges from all the walks get their table-level
        // counterparts.
        fillRelation(ret);
        return ret;
    }

    /**
     * Enforces exactly one non-blank guid. For example, an empty or null list throws "must not be
     * null", two guids throw the batch-mode error, and a list holding one blank string throws
     * "must not be null" again.
     */
    private String getEntityGuid(CustomEntityLineageRequest customEntityLineageRequest) {
        List<String> entityGuidList = customEntityLineageRequest.getGuids();
        if (CollectionUtils.isEmpty(entityGuidList)) {
            throw new BigMetaException(PARAMS_CHECK_ERROR_1,
                    "Entity guid must not be null.");
        }
        if (entityGuidList.size() > 1) {
            throw new BigMetaException(PARAMS_CHECK_ERROR_1,
                    "Entity guid has not supported batch mode.");
        }
        String entityGuid = entityGuidList.get(0);
        if (StringUtils.isBlank(entityGuid)) {
            throw new BigMetaException(PARAMS_CHECK_ERROR_1,
                    "Entity guid must not be null.");
        }
        return entityGuid;
    }

    /**
     * Derives a table-level edge for each column-level edge. New edges are gathered in a separate
     * set and added only after the loop, so the set being iterated is never changed during
     * iteration.
     */
    private void fillRelation(EntityRelation entityRelation) {
        Set<Relation> relationSet = entityRelation.relations();
        Set<Relation> addRelationSet = Sets.newHashSet();
        for (Relation relation: relationSet) {
            String relationTypeCode = relation.relationTypeCode();
            // Type codes are matched case-insensitively against enum names. ColumnDirectColumn
            // gives TableDirectTable, ColumnIndirectTable gives TableIndirectTable, and every
            // other edge type adds nothing.
            if (EntityRelationTypeEnum.ColumnDirectColumn.name().equalsIgnoreCase(relationTypeCode)) {
                addRelationSet.add(buildTableRelation(relation.srcGuid(), relation.dstGuid(), EntityRelationTypeEnum.TableDirectTable));
            } else if (EntityRelationTypeEnum.ColumnIndirectTable.name().equalsIgnoreCase(relationTypeCode)) {
                addRelationSet.add(buildTableRelation(relation.srcGuid(), relation.dstGuid(), EntityRelationTypeEnum.TableIndirectTable));
            }
        }
        if(CollectionUtils.isNotEmpty(addRelationSet)) {
            entityRelation.addRelations(addRelationSet);
        }
    }

    /**
     * The table guid is the column guid with its last dot-separated segment removed. For example,
     * "p.q.r.s.t.col" gives "p.q.r.s.t", and a guid with no dot makes substring(0, -1) throw.
     */
    private Relation buildTableRelation(String src, String dst, EntityRelationTypeEnum relationType) {
        Relation tableRelation = new Relation();
        String srcTable = src.substring(0, src.lastIndexOf("."));
        // For TableIndirectTable the destination guid is kept whole; for every other type it is
        // trimmed the same way as the source.
        String dstTable = relationType != EntityRelationTypeEnum.TableIndirectTable ?
                dst.substring(0, dst.lastIndexOf(".")) :
                dst;
        tableRelation.setSrcGuid(srcTable);
        tableRelation.setDstGuid(dstTable);
        tableRelation.setRelationTypeCode(relationType.name());
        return tableRelation;
    }

    /**
     * Works in a fixed order: copy the non-column entities, enrich the tables, copy every
     * relation, then append the owning tables of the columns along with the table edges derived
     * from them.
     */
    private CustomEntityLineageVO convertEntityLineage(EntityRelationResponse entityRelationResponse, Long tenantId) {
        CustomEntityLineageVO customEntityLineageVO = new CustomEntityLineageVO();
        List<LineageEntityModel> tableEntityModelList = Lists.newArrayList();
        List<EntityResponse> columnEntityList = Lists.newArrayList();
        for (EntityResponse entity : entityRelationResponse.getEntities()) {
            // 列实体单独收集，后面转换为所属表的实体
            if ("Column".equals(entity.getTypeCode())){
                columnEntityList.add(entity);
                continue;
            }
            LineageEntityModel lineageEntityModel = new LineageEntityModel(entity.getGuid(),
                    entity.getTypeCode());
            // Properties are copied entry by entry into the model's own property map.
            for (Map.Entry<String, Object> entry : entity.getProperties().entrySet()) {
                lineageEntityModel.getProperties().put(entry.getKey(), entry.getValue());
            }
            customEntityLineageVO.getEntities().add(lineageEntityModel);
            // Only entities typed "Table" are queued for enrichment; other non-column types pass
            // through with their original properties only.
            if ("Table".equals(entity.getTypeCode())){
                tableEntityModelList.add(lineageEntityModel);
            }
        }
        // Enrichment changes the model objects already added to the view's entity list, so the new
        // properties show up in the returned view.
        addTableEntityModelProperties(tableEntityModelList, tenantId);
        // Every relation is copied as is, column-level ones included; derived table edges are
        // appended to this same list later.
        for (RelationResponse relation : entityRelationResponse.getRelationResponses()) {
            LineageRelationModel lineageRelationModel = new LineageRelationModel(relation.getSrcGuid(),
                    relation.getDstGuid(),
                    relation.getRelationTypeCode());
            for (Map.Entry<String, Object> entry : relation.getProperties().entrySet()) {
                lineageRelationModel.getProperties().put(entry.getKey(), entry.getValue());
            }
            customEntityLineageVO.getRelations().add(lineageRelationModel);
        }

        // Columns were left out of the entity list above. Their owning tables are built as
        // entities here instead.
        if (CollectionUtils.isNotEmpty(columnEntityList)){

            // Filled as a side effect of buildTableEntityModel and then read by
            // addTableRelationByColumnRelation, so the build call must come first.
            Map<String, String> columnGuidMapTableGuid = new HashMap<>(8);

            // 1.组装成 LineageEntityModel 放入 entities中
            List<LineageEntityModel> lineageEntityModelList = buildTableEntityModel(columnEntityList, columnGuidMapTableGuid, tenantId);
            customEntityLineageVO.getEntities().addAll(lineageEntityModelList);

            // 2. 由Column 级别的血缘关系构建 Table 的血缘关系
            addTableRelationByColumnRelation(customEntityLineageVO.getRelations(), columnGuidMapTableGuid);
        }


        return customEntityLineageVO;
    }

    /**
     * Collapses column edges into one edge per distinct table pair. For example, t1.a→t2.x and
     * t1.b→t2.y both map to (t1, t2) and yield a single TABLE_DIRECT_TABLE edge. Each column guid
     * on such an edge must be in the map, because Guava's HashBasedTable rejects null keys.
     */
    private void addTableRelationByColumnRelation(List<LineageRelationModel> lineageRelationModelList,
                                                  Map<String, String> columnGuidMapTableGuid){

        HashBasedTable<String, String, String> table = HashBasedTable.create();

        for (LineageRelationModel lineageRelationModel : lineageRelationModelList) {
            // This compares EdgeType codes with case-sensitive equals, unlike the case-insensitive
            // match in fillRelation.
            if (lineageRelationModel.getTypeCode().equals(EdgeType.COLUMN_DIRECT_COLUMN.getCode())){
                table.put(columnGuidMapTableGuid.get(lineageRelationModel.getSrcGuid()),
                        columnGuidMapTableGuid.get(lineageRelationModel.getDstGuid()),
                        EdgeType.TABLE_DIRECT_TABLE.getCode());
            }
        }

        // New edges are appended only in this second pass, after the first loop has finished
        // reading the same list.
        for (String srcTableGuid : table.rowKeySet()) {
            Map<String, String> dstTableGuidMap = table.row(srcTableGuid);
            for (String dstTableGuid : dstTableGuidMap.keySet()) {
                lineageRelationModelList.add(new LineageRelationModel(
                        srcTableGuid,
                        dstTableGuid,
                        dstTableGuidMap.get(dstTableGuid)));
            }
        }
    }

    private List<LineageEntityModel> mergeTableEntity(List<LineageEntityModel> allEntities, List<LineageEntityModel> newEntities) {

        // 对于已经存在的table，则不再添加
        if(CollectionUtils.isEmpty(newEntities)){
            return allEntities;
        }

        List<LineageEntityModel> mergedEntities = Lists.newArrayList(newEntities);
        for (LineageEntityModel newEntity : newEntities) {
            for (LineageEntityModel allEntity : allEntities) {
                if (!allEntity.getGuid().equals(newEntity.getGuid())) {
                    mergedEntities.add(allEntity);
                }
            }
        }
        return mergedEntities;
    }

    /**
     * 按列所属的表分组，为每张表构建表实体
     */
    private List<LineageEntityModel> buildTableEntityModel(List<EntityResponse> columnEntityList,
                                                    Map<String, String> columnGuidMapTableGuid,
                                                    Long tenantId){
        // With no columns it returns an empty list and leaves the caller's map untouched.
        if (CollectionUtils.isEmpty(columnEntityList)){
            return Lists.newArrayList();
        }
        Map<String, List<EntityResponse>> tableGuidMapColumnEntity = new HashMap<>(8);
        for (EntityResponse columnEntity:columnEntityList) {
            // The owning table comes from each column's "tableGuid" property, and the
            // column-to-table pair is recorded in the caller's map for building edges later.
            String tableGuid = (String)columnEntity.getProperties().get("tableGuid");
            columnGuidMapTableGuid.put(columnEntity.getGuid(), tableGuid);

            if (tableGuidMapColumnEntity.containsKey(tableGuid)){
                tableGuidMapColumnEntity.get(tableGuid).add(columnEntity);
            } else {
                tableGuidMapColumnEntity.put(tableGuid, Lists.newArrayList(columnEntity));
            }
        }

        EntityTableRequest entityTableRequest = new EntityTableRequest();
        entityTableRequest.setGuidList(Lists.newArrayList(tableGuidMapColumnEntity.keySet()));
        entityTableRequest.setTenantId(tenantId);
        // One batched lookup for all distinct owning tables, scoped to the tenant.
        List<EntityTableDO> entityTableDOList = tableService.selectEntityTableListByGuidList(entityTableRequest);
        // Fails only when none of the tables is found. A table the service does not return gets no
        // entity, but its column-to-table mapping is still kept.
        if (CollectionUtils.isEmpty(entityTableDOList)){
            throw new IllegalStateException("the column's table not exist");
        }

        List<LineageEntityModel> lineageEntityModelList = Lists.newArrayList();
        for (EntityTableDO entityTableDO : entityTableDOList) {
            // Each returned table is paired with the columns grouped under its guid.
            lineageEntityModelList.add(buildTableEntityModel(entityTableDO, tableGuidMapColumnEntity.get(entityTableDO.getGuid()), tenantId));
        }
        return lineageEntityModelList;
    }

    private LineageEntityModel buildTableEntityModel(EntityTableDO entityTableDO, List<EntityResponse> columnEntityList, Long tenantId){
        LineageEntityModel tableEntityModel = new LineageEntityModel(entityTableDO.getGuid(), "Table");

        // table 分组、列数信息
        List<JSONObject> columnList = columnEntityList.stream().map(x ->{
            JSONObject properties = x.getProperties();
            properties.put("guid", x.getGuid());
            properties.put("tableName", entityTableDO.getName());
            return properties;
        }).collect(Collectors.toList());

        tableEntityModel.getProperties().put("guid", entityTableDO.getGuid());
        tableEntityModel.getProperties().put("name", entityTableDO.getName());
        tableEntityModel.getProperties().put("databaseGuid", entityTableDO.getDatabaseGuid());
        // The database name is the last dot-separated segment of the database guid (see
        // getDatabaseName).
        tableEntityModel.getProperties().put("databaseName", getDatabaseName(entityTableDO.getDatabaseGuid()));
        tableEntityModel.getProperties().put("columns", columnList);
        tableEntityModel.getProperties().put("type", entityTableDO.getType());
        tableEntityModel.getProperties().put("isDropped", entityTableDO.getIsDropped());
        // Throws IllegalArgumentException if the table guid does not have exactly five
        // dot-separated parts.
        tableEntityModel.getProperties().put("group", getGroupFromTableGuid(entityTableDO.getGuid()));

        // This path runs one column-count query per table, while addTableEntityModelProperties
        // batches all its tables into a single query.
        Map<String, Integer> columnCountMap = entityManager.queryTableColumnCount(Lists.newArrayList(entityTableDO.getGuid()), tenantId);
        tableEntityModel.getProperties().put("columnCount", columnCountMap.get(entityTableDO.getGuid()));

        return tableEntityModel;
    }

    /**
     * Fills databaseName and group for each table model, then sets columnCount from one batched
     * query over all the table guids.
     */
    private void addTableEntityModelProperties(List<LineageEntityModel> tableEntityModelList, Long tenantId) {
        if (CollectionUtils.isEmpty(tableEntityModelList)){
            return;
        }
        List<String> tableGuids = Lists.newArrayList();
        // 补全 properties 的内容
        for (LineageEntityModel tableEntityModel : tableEntityModelList){
            // 补全数据库
            String databaseGuid = (String)tableEntityModel.getProperties().get("databaseGuid");
            // Reads the databaseGuid the entity already carries; a missing or empty value gives an
            // empty database name.
            tableEntityModel.getProperties().put("databaseName", getDatabaseName(databaseGuid));

            // 补全连接和库中的table分组
            tableEntityModel.getProperties().put("group", getGroupFromTableGuid(tableEntityModel.getGuid()));

            tableGuids.add(tableEntityModel.getGuid());
        }

        // 补全列数
        Map<String, Integer> columnCountMap = entityManager.queryTableColumnCount(tableGuids,tenantId);
        for (LineageEntityModel tableEntityModel : tableEntityModelList){
            tableEntityModel.getProperties().put("columnCount", columnCountMap.get(tableEntityModel.getGuid()));
        }
    }

    /**
     * Returns the segment after the last dot. For example, "a.b.c" gives "c", a guid with no dot
     * is returned whole, and null or empty gives "".
     */
    private String getDatabaseName(String databaseGuid) {
        String databaseName = "";
        if (StringUtils.isNotEmpty(databaseGuid)){
            String[] split = databaseGuid.split("\\.");
            databaseName = split[split.length - 1];
        }
        return databaseName;
    }

    /**
     * Requires exactly five dot-separated parts and joins the second and fourth with a dot. For
     * example, "p0.p1.p2.p3.p4" gives "p1.p3". String.split drops trailing empty strings, so
     * "a.b.c.d." splits into four parts and throws.
     */
    private static String getGroupFromTableGuid(String tableGuid) {
        String[] tableGuidParts = tableGuid.split("\\.");
        if (tableGuidParts.length != 5) {
            throw new IllegalArgumentException("Wrong tableGuid format: " + tableGuid);
        }
        return tableGuidParts[1] + "." + tableGuidParts[3];
    }

    /**
     * This is the single constructor, so Spring injects all six collaborators through it.
     */
    public CustomLineageController(CustomLineageManager customLineageManager,
                                   TableLineageManager tableLineageManager, ColumnLineageManager columnLineageManager,
                                   TaskLineageManager taskLineageManager, EntityManager entityManager, EntityTableService tableService) {
        this.customLineageManager = customLineageManager;
        this.tableLineageManager = tableLineageManager;
        this.columnLineageManager = columnLineageManager;
        this.taskLineageManager = taskLineageManager;
        this.entityManager = entityManager;
        this.tableService = tableService;
    }

}
