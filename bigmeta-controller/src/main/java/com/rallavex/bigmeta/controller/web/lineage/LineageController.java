/*
 * Serves HTTP endpoints under "lineage" that turn graph lineage results into view objects for four
 * views: table lineage, column lineage, one table's column list and operator lineage. Each
 * endpoint takes the tenant from SessionUtil and asks LineageManager for a VertexEdgeResponse,
 * which holds a vertex detail map keyed by guid, a relation list, and an edge detail map keyed by
 * each relation's key. Private builders then turn vertex JSON into table, column or operator nodes
 * and edge JSON into relations. EntityManager supplies column counts, table details and full
 * column lists. Data type codes pass through DataTypeEnum, and codes with no mapping become
 * "OTHER".
 */
package com.rallavex.bigmeta.controller.web.lineage;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.rallavex.bigmeta.biz.enums.DataTypeEnum;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.biz.enums.EdgeTypeEnum;
import com.rallavex.bigmeta.biz.enums.GraphTagEnum;
import com.rallavex.bigmeta.biz.enums.OperatorTypeEnum;
import com.rallavex.bigmeta.biz.enums.RelationTypeEnum;
import com.rallavex.bigmeta.biz.enums.TypeCodeEnum;
import com.rallavex.bigmeta.biz.manager.EntityManager;
import com.rallavex.bigmeta.biz.manager.LineageManager;
import com.rallavex.bigmeta.biz.model.entity.ColumnModel;
import com.rallavex.bigmeta.biz.model.entity.TableModel;
import com.rallavex.bigmeta.biz.model.lineage.ColumnNodeModel;
import com.rallavex.bigmeta.biz.model.lineage.OperatorItemModel;
import com.rallavex.bigmeta.biz.model.lineage.OperatorNodeModel;
import com.rallavex.bigmeta.biz.model.lineage.OperatorVertexModel;
import com.rallavex.bigmeta.biz.model.lineage.RelationModel;
import com.rallavex.bigmeta.biz.model.lineage.TableNodeModel;
import com.rallavex.bigmeta.biz.model.lineage.VertexJsonNodeModel;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.BizErrorCode;
import com.rallavex.bigmeta.common.util.GuidUtils;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.controller.web.SpmController;
import com.rallavex.bigmeta.controller.web.global.WebUtils;
import com.rallavex.bigmeta.controller.web.lineage.request.LineageRequest;
import com.rallavex.bigmeta.controller.web.lineage.request.OperatorLineageRequest;
import com.rallavex.bigmeta.controller.web.lineage.vo.LineageColumnVO;
import com.rallavex.bigmeta.controller.web.lineage.vo.LineageTableDetailVO;
import com.rallavex.bigmeta.controller.web.lineage.vo.LineageTableResultVO;
import com.rallavex.bigmeta.controller.web.lineage.vo.LineageTableVO;
import com.rallavex.bigmeta.controller.web.lineage.vo.OperatorLineageVO;
import com.rallavex.bigmeta.controller.web.lineage.vo.OperatorNodeVO;
import com.rallavex.bigmeta.controller.web.lineage.vo.RelationVO;
import com.rallavex.bigmeta.controller.web.lineage.vo.TableNodeVO;
import com.rallavex.bigmeta.graphservice.model.ColumnVertexModel;
import com.rallavex.bigmeta.service.req.EntityTableRequest;
import com.rallavex.bigmeta.service.res.VertexEdgeResponse;
import com.rallavex.bigmeta.service.res.VertexRelationResponse;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("lineage")
@Deprecated
public class LineageController {

    /**
     * Reuses SpmController's logger so each action name and client IP is written to the same
     * access log as the other SPM endpoints.
     */
    private static final Logger SPM_LOGGER = SpmController.SPM_LOGGER;

    /**
     * Provides the graph queries: table lineage, column lineage and operator lineage, each
     * returning vertices, relations and edge details.
     */
    @Resource
    private LineageManager lineageManager;

    /**
     * Provides the relational metadata the graph lacks: table records, column lists and per-table
     * column counts.
     */
    @Resource
    private EntityManager entityManager;


    /**
     * 血缘模式 - 表血缘
     *
     * @param httpRequest
     * @param request
     * @return
     */
    @PostMapping("/table")
    @Deprecated
    public LineageTableResultVO queryLineageTable(HttpServletRequest httpRequest, @RequestBody @Validated LineageRequest request) {
        // Logs the action name with the caller's IP before any query runs, so failed requests are
        // logged too.
        LogUtils.info(SPM_LOGGER, "ActionName:{}, clientIp:{}", "lineageTable", WebUtils.getIpAddr(httpRequest));
        // Only the first guid in the list is used as the start table; any further guids are
        // ignored.
        String tableGuid = request.getGuidList().get(0);
        Long tenantId = SessionUtil.getTenantId();
        VertexEdgeResponse response = null;
        VertexEdgeResponse inputResponse;
        VertexEdgeResponse outputResponse;
        // BOTH is not sent to the manager; it becomes two single-direction queries whose results
        // are merged below.
        if (request.getDirection().equals(DirectionEnum.BOTH.getCode())) {
            inputResponse = lineageManager.queryLineageTable(tableGuid, request.getDepth(), DirectionEnum.INPUT.getCode(), null, tenantId);
            outputResponse = lineageManager.queryLineageTable(tableGuid, request.getDepth(), DirectionEnum.OUTPUT.getCode(), null, tenantId);

            // Output results are merged into the input response in place, so on a repeated key in
            // either detail map the output entry wins.
            if (null != inputResponse && null != outputResponse) {
                inputResponse.getVertexRelationList().addAll(outputResponse.getVertexRelationList());
                inputResponse.getKeyEncryptionEdgeDetailMap().putAll(outputResponse.getKeyEncryptionEdgeDetailMap());
                inputResponse.getGuidVertexDetailMap().putAll(outputResponse.getGuidVertexDetailMap());
                response = inputResponse;
            }
            // When only one direction returned a response, that one is used alone; when both are
            // null, response stays null and the start table is returned.
            if (null != inputResponse && null == outputResponse) {
                response = inputResponse;
            }
            if (null == inputResponse && null != outputResponse) {
                response = outputResponse;
            }
        } else {
            // A single direction code from the request goes straight to the manager.
            response = lineageManager.queryLineageTable(tableGuid, request.getDepth(), request.getDirection(), null, tenantId);
        }
        // A null response or an empty relation list skips graph building and returns just the
        // start table.
        if (null != response && !CollectionUtils.isEmpty(response.getVertexRelationList())) {
            Map<String, JSONObject> vertexMap = response.getGuidVertexDetailMap();
            List<VertexRelationResponse> relationList = response.getVertexRelationList();
            Map<String, JSONObject> relationMap = response.getKeyEncryptionEdgeDetailMap();
            // Removes relations that are equal by VertexRelationResponse.equals, such as an edge
            // returned by both the input and the output query in BOTH mode.
            relationList = relationList.stream().distinct().collect(Collectors.toList());
            // Table lineage passes false, so every relation is emitted as T_T and its stored type
            // is overwritten with DIRECT.
            List<RelationVO> relations = buildRelation(relationList, relationMap, EdgeTypeEnum.T_T.name(), false);
            // Builds one node for each vertex in the map, including the start table itself when
            // the graph returned it.
            List<LineageTableVO> vos = buildTableNode(vertexMap, tenantId);
            LineageTableResultVO result = new LineageTableResultVO();
            result.setNodes(vos);
            result.setRelations(relations);
            return result;
        }
        // Even with no lineage, the result holds the start table as a single node with an empty
        // relation list.
        return getStartTable(tableGuid, tenantId);
    }


    /**
     * 血缘模式 - 字段血缘
     *
     * @param httpRequest
     * @param request
     * @return
     */
    @PostMapping("/column")
    @Deprecated
    public LineageTableResultVO queryLineageColumn(HttpServletRequest httpRequest, @RequestBody @Validated LineageRequest request) {
        LogUtils.info(SPM_LOGGER, "ActionName:{}, clientIp:{}", "lineageColumn", WebUtils.getIpAddr(httpRequest));
        // The first guid is a column guid; its table guid is derived from it below when table
        // scoping is needed.
        String columnGuid = request.getGuidList().get(0);
        Long tenantId = SessionUtil.getTenantId();

        String relationType;
        // An empty or absent relation type defaults to DIRECT.
        if (StringUtils.isEmpty(request.getRelationType())) {
            relationType = RelationTypeEnum.DIRECT.getCode();
        } else {
            relationType = request.getRelationType();
        }
        List<String> tableGuidList = request.getTableGuidList();
        // With no table list from the caller, the column query is scoped to the tables one hop
        // away from the column's own table in the requested direction.
        if (CollectionUtils.isEmpty(tableGuidList)) {
            tableGuidList = Lists.newArrayList();
            String tableGuid = GuidUtils.getTableGuidByColumnGuid(columnGuid);
            // Depth 1 limits this lookup to directly adjacent tables, whatever depth the request
            // asks for.
            VertexEdgeResponse response = lineageManager.queryLineageTable(tableGuid, 1, request.getDirection(), null, tenantId);
            // No adjacent tables means no column lineage, so an empty result object is returned
            // rather than the start table.
            if (null == response || CollectionUtils.isEmpty(response.getVertexRelationList())) {
                return new LineageTableResultVO();
            }
            List<VertexRelationResponse> relationList = response.getVertexRelationList();
            for (VertexRelationResponse relation : relationList) {
                String src = relation.getSrcGuid();
                String dst = relation.getDstGuid();
                // For INPUT, a table counts when an edge ends at the start table, and its source
                // is kept; for OUTPUT, the destination of an edge leaving it is kept. With edges
                // A->T and T->B, INPUT yields [A] and OUTPUT yields [B]. Any other direction code
                // adds nothing.
                if (request.getDirection().equals(DirectionEnum.INPUT.getCode()) && dst.equals(tableGuid)) {
                    tableGuidList.add(src);
                }
                if (request.getDirection().equals(DirectionEnum.OUTPUT.getCode()) && src.equals(tableGuid)) {
                    tableGuidList.add(dst);
                }
            }
        }
        // Searches column lineage only within tableGuidList, at the requested depth, direction and
        // relation type.
        VertexEdgeResponse response = lineageManager.queryLineageColumn(columnGuid, tableGuidList,
                request.getDepth(), request.getDirection(), relationType, tenantId);

        if (null == response || CollectionUtils.isEmpty(response.getVertexRelationList())) {
            return new LineageTableResultVO();
        }
        Map<String, JSONObject> vertexMap = response.getGuidVertexDetailMap();
        List<VertexRelationResponse> relationList = response.getVertexRelationList();
        Map<String, JSONObject> relationMap = response.getKeyEncryptionEdgeDetailMap();
        // Column lineage passes true, so each column edge also yields a T_T DIRECT edge between
        // the two owning tables. The distinct call on the next line collapses the repeats when
        // several column pairs link the same two tables.
        List<RelationVO> relations = buildRelation(relationList, relationMap, EdgeTypeEnum.C_C.name(), true);
        relations = relations.stream().distinct().collect(Collectors.toList());
        Map<String, String> dataTypeMap = getDataTypeMap();
        Set<Map.Entry<String, JSONObject>> entries = vertexMap.entrySet();
        Map<String, LineageTableVO> tableModelMap = Maps.newHashMap();
        // Groups the column vertices into table view objects in tableModelMap, keyed by each
        // column's table guid.
        buildTableNode(dataTypeMap, entries, tableModelMap);

        //补齐列数量
        Collection<LineageTableVO> values = tableModelMap.values();
        List<String> tableGuids = values.stream().map(LineageTableVO::getId).collect(Collectors.toList());
        // One batched count query covers all tables, instead of one call per table as in the
        // table-lineage builder.
        Map<String, Integer> columnCountMap = entityManager.queryTableColumnCount(tableGuids, tenantId);
        if (CollectionUtils.isNotEmpty(values)) {
            // Only tables with a non-empty column list get a count. A table with no entry in the
            // count map keeps whatever default LineageTableVO gives it.
            for (LineageTableVO table : values) {
                List<LineageColumnVO> columnList = table.getColumns();
                if (CollectionUtils.isNotEmpty(columnList)) {
                    table.setColumns(columnList);
                    if (null != columnCountMap) {
                        Set<String> guidSet = columnCountMap.keySet();
                        // Scans every key in the count map for one equal to this table's id, so
                        // the cost is tables times counted tables.
                        guidSet.stream().forEach(guid -> {
                            if (table.getId().equals(guid)) {
                                table.setColumnCount(columnCountMap.get(guid));
                            }
                        });
                    }
                }
            }
        }
        LineageTableResultVO result = new LineageTableResultVO();
        // Node order follows the HashMap's iteration order, not the order the graph returned the
        // vertices in.
        result.setNodes(Lists.newArrayList(tableModelMap.values()));
        result.setRelations(relations);
        return result;

    }

    /**
     * 查询血缘-表字段列表
     *
     * @param guid
     * @return
     */
    @GetMapping("/table/column/list")
    @Deprecated
    public LineageTableDetailVO queryLineageTableDetail(@RequestParam String guid) {
        // The table record supplies only the name; the columns come from a separate query on the
        // same guid and tenant.
        TableModel table = entityManager.queryEntityTable(guid, SessionUtil.getTenantId());
        List<ColumnModel> columnModels = entityManager.selectEntityColumnListByTableGuidList(Arrays.asList(guid),
                SessionUtil.getTenantId());
        // Every column carries the table name, and unknown data type codes become "OTHER".
        List<LineageColumnVO> columnVoList = getLineageColumns(columnModels, table.getName());
        LineageTableDetailVO detailModel = new LineageTableDetailVO();
        detailModel.setGuid(guid);
        detailModel.setName(table.getName());
        // The database name is parsed from the guid as a TABLE guid, not read from the table
        // record.
        detailModel.setDatabaseName(GuidUtils.parseGuid(guid, GuidUtils.DbEntityTypeEnum.TABLE).getDatabase());
        // The column count is the number of columns found, not a separately stored count.
        detailModel.setColumnCount(columnVoList.size());
        detailModel.setColumns(columnVoList);
        return detailModel;
    }

    /**
     * 算子血缘
     *
     * @param request
     * @return
     */
    @PostMapping("/operator")
    public OperatorLineageVO queryOperatorLineage(@RequestBody @Validated OperatorLineageRequest request) {
        // Only the first guid is queried. Unlike the other endpoints, the response is used without
        // a null check.
        VertexEdgeResponse response = lineageManager.queryOperatorLineage(request.getGuidList().get(0), SessionUtil.getTenantId());
        Map<String, JSONObject> vertexMap = response.getGuidVertexDetailMap();
        List<VertexRelationResponse> relationList = response.getVertexRelationList();
        Map<String, JSONObject> relationMap = response.getKeyEncryptionEdgeDetailMap();
        // These accumulators are filled by the builders below. relationModels gets item-level
        // edges, and parentRelationMap holds one deduplicated group-level edge per source and
        // target pair.
        List<RelationModel> relationModels = Lists.newArrayList();
        Map<String, RelationModel> parentRelationMap = Maps.newHashMap();
        Map<String, OperatorNodeModel> operatorNodeMap = Maps.newHashMap();
        Map<String, TableNodeModel> tableNodeModelMap = Maps.newHashMap();
        // Relations are built from the vertex map and edge details only. They do not depend on the
        // node maps, so this call and the next can run in either order.
        buildOperatorLineageRelations(vertexMap, relationList, relationMap, relationModels, parentRelationMap);
        buildOperatorLineageNodes(vertexMap, operatorNodeMap, tableNodeModelMap);
        // Must run after node building, because the tables whose columns are completed are the
        // keys buildOperatorLineageNodes put into tableNodeModelMap.
        completeColumns(tableNodeModelMap, SessionUtil.getTenantId());

        // Hutool's BeanUtil copies matching properties by name from each model into a new VO
        // instance.
        List<OperatorNodeVO> operatorNodes = BeanUtil.copyToList(Lists.newArrayList(operatorNodeMap.values()), OperatorNodeVO.class);
        List<TableNodeVO> tableNodes = BeanUtil.copyToList(Lists.newArrayList(tableNodeModelMap.values()), TableNodeVO.class);
        List<RelationVO> relations = BeanUtil.copyToList(relationModels, RelationVO.class);
        OperatorLineageVO vo = new OperatorLineageVO();
        vo.setOperatorNodes(operatorNodes);
        vo.setTableNodes(tableNodes);
        vo.setRelations(relations);
        return vo;
    }

    /**
     * Makes one table view object per vertex, reading "guid" and "name" from the vertex JSON and
     * parsing the database name from the guid as a TABLE guid. The column count is queried per
     * vertex; a null map or a missing entry leaves it at 0.
     */
    private List<LineageTableVO> buildTableNode(Map<String, JSONObject> vertexMap, Long tenantId) {
        Set<Map.Entry<String, JSONObject>> entries = vertexMap.entrySet();
        List<LineageTableVO> vos = Lists.newArrayList();
        for (Map.Entry<String, JSONObject> entry : entries) {
            JSONObject vertexJson = entry.getValue();
            String guid = (String) vertexJson.get("guid");
            String name = (String) vertexJson.get("name");
            String databaseName = GuidUtils.parseGuid(guid, GuidUtils.DbEntityTypeEnum.TABLE).getDatabase();

            Map<String, Integer> columnCountMap = entityManager.queryTableColumnCount(Arrays.asList(guid), tenantId);
            int columnCount = 0;
            if (Objects.nonNull(columnCountMap)) {
                Integer cnt = columnCountMap.get(guid);
                if (Objects.nonNull(cnt)) {
                    columnCount = cnt.intValue();
                }
            }

            LineageTableVO vo = new LineageTableVO();
            vo.setId(guid);
            vo.setName(name);
            vo.setDatabaseName(databaseName);
            vo.setColumnCount(columnCount);
            vos.add(vo);
        }
        return vos;
    }

    /**
     * Builds a one-node result for a table that has no lineage. A table missing for this tenant
     * raises BigMetaException with NO_ENTITY_RESULTS_FOUND and the guid.
     */
    private LineageTableResultVO getStartTable(String tableGuid, Long tenantId) {
        EntityTableRequest entityTableRequest = new EntityTableRequest();
        entityTableRequest.setGuid(tableGuid);
        entityTableRequest.setTenantId(tenantId);
        TableModel table = entityManager.queryEntityTable(tableGuid, tenantId);
        if (null == table) {
            throw new BigMetaException(BizErrorCode.NO_ENTITY_RESULTS_FOUND, tableGuid);
        }
        LineageTableVO vo = new LineageTableVO();
        vo.setId(table.getGuid());
        vo.setName(table.getName());
        vo.setDatabaseName(GuidUtils.parseGuid(table.getGuid(), GuidUtils.DbEntityTypeEnum.TABLE).getDatabase());
        // The count is the size of the column list on the loaded table record.
        vo.setColumnCount(table.getColumns().size());
        LineageTableResultVO result = new LineageTableResultVO();
        result.setNodes(Lists.newArrayList(vo));
        // An empty list, not null, keeps the relations field present for clients.
        result.setRelations(Lists.newArrayList());
        return result;
    }

    /**
     * Each relation's edge details are looked up by its key. The "json" property is read as a map,
     * and its "type" value becomes the relation type.
     */
    private List<RelationVO> buildRelation(List<VertexRelationResponse> vertexRelationList,
                                           Map<String, JSONObject> keyEncryptionEdgeDetailMap, String edgeType, boolean isColumnLineage) {
        List<RelationVO> vos = Lists.newArrayList();
        for (VertexRelationResponse relation : vertexRelationList) {
            JSONObject edgeDetailJson = keyEncryptionEdgeDetailMap.get(relation.getKeyEncryption());
            LinkedHashMap<String, Object> map = (LinkedHashMap<String, Object>) edgeDetailJson.get("json");
            String relationType = (String) map.get("type");
            String src = relation.getSrcGuid();
            String dst = relation.getDstGuid();
            // Self-loops are dropped, so an edge whose source and target guid are equal produces
            // no relation at all.
            if (src.equals(dst)) {
                continue;
            }

            // For column lineage, a table-level edge is added before each column edge, using table
            // guids derived from both column guids. The output can therefore hold duplicate table
            // edges, which the caller removes.
            if (isColumnLineage) {
                RelationVO tableRelation = new RelationVO();
                tableRelation.setSrc(GuidUtils.getTableGuidByColumnGuid(src));
                tableRelation.setDst(GuidUtils.getTableGuidByColumnGuid(dst));
                tableRelation.setEdgeType(EdgeTypeEnum.T_T.name());
                tableRelation.setRelationType(RelationTypeEnum.DIRECT.getCode());
                vos.add(tableRelation);
            } else {
                // Table lineage ignores the edge's stored type and always reports DIRECT.
                relationType = RelationTypeEnum.DIRECT.getCode();
            }
            RelationVO relationVO = new RelationVO();
            relationVO.setSrc(src);
            relationVO.setDst(dst);
            relationVO.setEdgeType(edgeType);
            relationVO.setRelationType(relationType);
            vos.add(relationVO);
        }
        return vos;

    }


    /**
     * Groups column vertices by the tableGuid field on each vertex. The first column seen for a
     * table creates the table view object, and later ones are appended to its column list.
     */
    private void buildTableNode(Map<String, String> dataTypeMap,
                                Set<Map.Entry<String, JSONObject>> entries, Map<String, LineageTableVO> tableModelMap) {
        for (Map.Entry<String, JSONObject> entry : entries) {
            ColumnVertexModel column = JSONObject.toJavaObject(entry.getValue(), ColumnVertexModel.class);
            String dataType = "OTHER";
            String tableGuid = column.getTableGuid();
            // A data type code with no mapping, or mapping to an empty value, stays "OTHER".
            if (StringUtils.isNotEmpty(dataTypeMap.get(column.getDataType()))) {
                dataType = dataTypeMap.get(column.getDataType());
            }
            String tableName = "";
            String databaseName = "";
            // Table and database names come from parsing the column guid; if parsing returns null
            // they stay empty strings.
            GuidUtils.DbGuidEntity dbEntity = GuidUtils.parseGuid(column.getGuid(), GuidUtils.DbEntityTypeEnum.COLUMN);
            if (null != dbEntity) {
                tableName = dbEntity.getTable();
                databaseName = dbEntity.getDatabase();
            }
            LineageColumnVO columnVo = new LineageColumnVO();
            columnVo.setGuid(column.getGuid());
            columnVo.setName(column.getName());
            columnVo.setDataType(dataType);
            columnVo.setDescription(column.getDescription());
            columnVo.setTableName(tableName);
            columnVo.setPosition(column.getPosition());
            if (tableModelMap.containsKey(tableGuid)) {
                tableModelMap.get(tableGuid).getColumns().add(columnVo);
            } else {
                LineageTableVO tableVO = new LineageTableVO();
                tableVO.setId(tableGuid);
                // The table's name and database are taken from the first column seen for that
                // table.
                tableVO.setName(tableName);
                tableVO.setDatabaseName(databaseName);
                tableVO.setColumns(Lists.newArrayList(columnVo));
                tableModelMap.putIfAbsent(tableGuid, tableVO);
            }
        }
    }

    /**
     * Builds a fresh map from each DataTypeEnum code to its display value on every call; if two
     * constants shared a code, the later one would win.
     */
    private Map<String, String> getDataTypeMap() {
        Map<String, String> dataType = Maps.newHashMap();
        for (DataTypeEnum type : DataTypeEnum.values()) {
            dataType.put(type.getCode(), type.getValue());
        }
        return dataType;
    }

    /**
     * Converts column records into view objects carrying the caliber expression; a null or empty
     * input yields a new empty list.
     */
    private List<LineageColumnVO> getLineageColumns(List<ColumnModel> columns, String tableName) {
        Map<String, String> dataTypeMap = getDataTypeMap();
        if (CollectionUtils.isNotEmpty(columns)) {
            return columns.stream().map(c -> {
                LineageColumnVO columnVO = new LineageColumnVO();
                columnVO.setTableName(tableName);
                columnVO.setDescription(c.getDescription());
                columnVO.setCaliber(c.getCaliberExpression());
                columnVO.setGuid(c.getGuid());
                columnVO.setName(c.getName());
                columnVO.setPosition(c.getPosition());
                String dataType = "OTHER";
                // An unmapped code or an empty mapped value falls back to "OTHER".
                String value = dataTypeMap.get(c.getDataType());
                if (StringUtils.isNotEmpty(value)) {
                    dataType = value;
                }
                columnVO.setDataType(dataType);
                return columnVO;
            }).collect(Collectors.toList());
        }
        return Lists.newArrayList();
    }

    /**
     * 构造算子血缘图节点
     *
     * @param guidVertexDetailMap
     * @param parentNodeModelMap
     * @param tableNodeModelMap
     */
    private void buildOperatorLineageNodes(Map<String, JSONObject> guidVertexDetailMap,
                                           Map<String, OperatorNodeModel> parentNodeModelMap, Map<String, TableNodeModel> tableNodeModelMap) {
        Map<String, String> dataTypeMap = getDataTypeMap();
        Set<Map.Entry<String, JSONObject>> entries = guidVertexDetailMap.entrySet();
        for (Map.Entry<String, JSONObject> entry : entries) {
            JSONObject vertexJson = entry.getValue();
            String typeCode = (String) vertexJson.get("typeCode");
            // This check is case-sensitive, while the type checks below ignore case.
            if (!TypeCodeEnum.COLUMN.getCode().equals(typeCode)) {
                OperatorVertexModel vertexModel = JSONObject.toJavaObject(vertexJson, OperatorVertexModel.class);
                // The vertex's "json" map is serialized with fastjson and parsed back, binding it
                // into VertexJsonNodeModel's typed fields.
                VertexJsonNodeModel vertexJsonNodeModel = JSON.parseObject(JSON.toJSONString(vertexModel.getJson()),
                        new TypeReference<VertexJsonNodeModel>() {
                        });
                String id = vertexModel.getGuid();
                // These defaults stand for any vertex that is neither a virtual column nor an
                // operator. Every such vertex shares the parent key "", is named "operator" and
                // has an empty node type.
                Integer group = 0;
                String nodeId = "";
                String operatorType = "";
                String value = "";
                String nodeName = "operator";
                String nodeType = "";
                int position = 0;
                if (TypeCodeEnum.VIRTUAL_COLUMN.getCode().equalsIgnoreCase(typeCode)) {
                    value = vertexJsonNodeModel.getName();
                    group = vertexJsonNodeModel.getGroup();
                    // The group key is the virtual-column type code followed by the group number,
                    // so group 3 gives that code plus "3". Every virtual column in group 3 becomes
                    // a child of the same parent.
                    nodeId = TypeCodeEnum.VIRTUAL_COLUMN.getCode() + group;
                    // The parent node takes the table name of the first virtual column seen in its
                    // group.
                    nodeName = vertexJsonNodeModel.getTableName();
                    nodeType = GraphTagEnum.TEMPORARY.name();
                    position = vertexJsonNodeModel.getPosition();
                }
                // Operators carry their operator type and value. Their position stays 0, and the
                // parent's name stays "operator".
                if (TypeCodeEnum.OPERATOR.getCode().equalsIgnoreCase(typeCode)) {
                    operatorType = vertexJsonNodeModel.getType();
                    value = vertexJsonNodeModel.getValue();
                    group = vertexJsonNodeModel.getGroup();
                    nodeId = TypeCodeEnum.OPERATOR.getCode() + group;
                    nodeType = GraphTagEnum.OPERATOR.name();
                }
                OperatorItemModel childNodeModel = OperatorItemModel.builder()
                        .id(id)
                        .type(operatorType)
                        .value(value)
                        .group(group)
                        .position(position)
                        .build();

                // The first child creates the parent, fixing its name and type; later children
                // with the same key are only appended.
                if (parentNodeModelMap.containsKey(nodeId)) {
                    parentNodeModelMap.get(nodeId).getChildren().add(childNodeModel);
                } else {
                    OperatorNodeModel parentNodeModel = new OperatorNodeModel();
                    parentNodeModel.setId(nodeId);
                    parentNodeModel.setName(nodeName);
                    parentNodeModel.setType(nodeType);
                    parentNodeModel.setChildren(Lists.newArrayList(childNodeModel));
                    parentNodeModelMap.putIfAbsent(nodeId, parentNodeModel);
                }
            } else {
                buildTableNodes(tableNodeModelMap, dataTypeMap, entry, vertexJson);
            }
        }
    }

    /**
     * Adds one column vertex to the table node for its tableGuid field, creating the node on first
     * sight. Database and table names are parsed from the vertex map key as a COLUMN guid.
     */
    private void buildTableNodes(Map<String, TableNodeModel> tableNodeModelMap, Map<String, String> dataTypeMap,
                                 Map.Entry<String, JSONObject> entry, JSONObject vertexJson) {
        ColumnVertexModel columnVertexModel = JSONObject.toJavaObject(vertexJson, ColumnVertexModel.class);
        String columnGuid = columnVertexModel.getGuid();
        String columnName = columnVertexModel.getName();
        String columnDataType = "OTHER";
        String value = dataTypeMap.get(columnVertexModel.getDataType());
        // Only a null lookup falls back to "OTHER"; a mapped value is kept even when empty.
        if (null != value) {
            columnDataType = value;
        }
        String columnDescription = columnVertexModel.getDescription();
        String tableGuid = columnVertexModel.getTableGuid();
        ColumnNodeModel columnNodeModel = ColumnNodeModel.builder()
                .id(columnGuid)
                .name(columnName)
                .dataType(columnDataType)
                .description(columnDescription)
                .tableGuid(tableGuid)
                .build();
        String databaseName = GuidUtils.parseGuid(entry.getKey(), GuidUtils.DbEntityTypeEnum.COLUMN).getDatabase();
        String tableName = GuidUtils.parseGuid(entry.getKey(), GuidUtils.DbEntityTypeEnum.COLUMN).getTable();
        if (tableNodeModelMap.containsKey(tableGuid)) {
            tableNodeModelMap.get(tableGuid).getColumns().add(columnNodeModel);
        } else {
            TableNodeModel tableNodeModel = new TableNodeModel();
            tableNodeModel.setId(tableGuid);
            tableNodeModel.setName(tableName);
            tableNodeModel.setType(GraphTagEnum.TABLE.name());
            tableNodeModel.setDatabaseName(databaseName);
            tableNodeModel.setColumns(Lists.newArrayList(columnNodeModel));
            tableNodeModelMap.putIfAbsent(tableGuid, tableNodeModel);
        }
    }

    /**
     * Keeps one group-level edge per key, and the key is src and dst joined with no separator. The
     * first edge for a key is kept, except that a later DIRECT edge replaces a stored INDIRECT
     * one. INDIRECT then DIRECT ends DIRECT, and DIRECT then INDIRECT stays DIRECT.
     */
    private void buildRelationMap(Map<String, RelationModel> relationMap, String relationType, String src, String dst, RelationModel relationModel) {
        String relationMapKey = src + dst;
        if (relationMap.containsKey(relationMapKey)) {
            boolean isResetRelationType = RelationTypeEnum.INDIRECT.name().equals(relationMap.get(relationMapKey).getRelationType())
                    && RelationTypeEnum.DIRECT.name().equals(relationType);
            if (isResetRelationType) {
                relationMap.put(relationMapKey, relationModel);
            }
        } else {
            relationMap.put(relationMapKey, relationModel);
        }
    }

    /**
     * 构造算子血缘图关系线
     *
     * @param guidVertexDetailMap
     * @param vertexRelationList
     * @param keyEncryptionEdgeDetailMap
     * @param relationModels
     * @param nodeRelationMap
     */
    private void buildOperatorLineageRelations(Map<String, JSONObject> guidVertexDetailMap, List<VertexRelationResponse> vertexRelationList,
                                               Map<String, JSONObject> keyEncryptionEdgeDetailMap, List<RelationModel> relationModels,
                                               Map<String, RelationModel> nodeRelationMap) {
        for (VertexRelationResponse relation : vertexRelationList) {
            JSONObject edgeDetailJson = keyEncryptionEdgeDetailMap.get(relation.getKeyEncryption());
            LinkedHashMap<String, Object> map = (LinkedHashMap<String, Object>) edgeDetailJson.get("json");
            String itemEdgeType = (String) map.get("type");
            String itemSrc = relation.getSrcGuid();
            String itemDst = relation.getDstGuid();
            String nodeEdgeType = "";
            // Both levels start as INDIRECT and become DIRECT only when the operator involved is
            // SELECT or UNION.
            String itemRelationType = RelationTypeEnum.INDIRECT.name();
            String nodeRelationType = RelationTypeEnum.INDIRECT.name();
            // An edge type outside the four mapped pairs leaves the group edge type as an empty
            // string.
            nodeEdgeType = setNodeEdgeType(itemEdgeType, nodeEdgeType);
            Pair<String, String> srcPair = getNodeIdAndOperatorType(guidVertexDetailMap, itemSrc);
            String srcNodeId = srcPair.getLeft();
            String operatorType = srcPair.getRight();
            Pair<String, String> dstPair = getNodeIdAndOperatorType(guidVertexDetailMap, itemDst);
            String dstNodeId = dstPair.getLeft();
            // The operator type comes from the source when it is an operator, and otherwise from
            // the target. For example, a column feeding a SELECT operator takes SELECT from the
            // target and becomes DIRECT.
            if (StringUtils.isEmpty(operatorType)) {
                operatorType = dstPair.getRight();
            }
            if (OperatorTypeEnum.SELECT.name().equals(operatorType) || OperatorTypeEnum.UNION.name().equals(operatorType)) {
                itemRelationType = RelationTypeEnum.DIRECT.name();
                nodeRelationType = RelationTypeEnum.DIRECT.name();
            }
            RelationModel childRelationModel = RelationModel.builder()
                    .src(itemSrc)
                    .dst(itemDst)
                    .edgeType(itemEdgeType)
                    .relationType(itemRelationType)
                    .build();
            // Every item edge is kept, with no deduplication and no self-loop filtering.
            relationModels.add(childRelationModel);
            RelationModel parentRelationModel = RelationModel.builder()
                    .src(srcNodeId)
                    .dst(dstNodeId)
                    .edgeType(nodeEdgeType)
                    .relationType(nodeRelationType)
                    .build();
            buildRelationMap(nodeRelationMap, nodeRelationType, srcNodeId, dstNodeId, parentRelationModel);
        }
        // All group edges are appended after all item edges, in the HashMap's iteration order.
        relationModels.addAll(nodeRelationMap.values());
    }

    /**
     * Maps an item edge type to its group-level type: OP_VC to OPP_VCP, VC_OP to VCP_OPP, OP_C to
     * OPP_T and C_OP to T_OPP. Any other type returns the value passed in.
     */
    private String setNodeEdgeType(String itemEdgeType, String nodeEdgeType) {
        if (EdgeTypeEnum.OP_VC.name().equals(itemEdgeType)) {
            nodeEdgeType = EdgeTypeEnum.OPP_VCP.name();
        }
        if (EdgeTypeEnum.VC_OP.name().equals(itemEdgeType)) {
            nodeEdgeType = EdgeTypeEnum.VCP_OPP.name();
        }
        if (EdgeTypeEnum.OP_C.name().equals(itemEdgeType)) {
            nodeEdgeType = EdgeTypeEnum.OPP_T.name();
        }
        if (EdgeTypeEnum.C_OP.name().equals(itemEdgeType)) {
            nodeEdgeType = EdgeTypeEnum.T_OPP.name();
        }
        return nodeEdgeType;
    }

    /**
     * Returns the group node id for a vertex, plus its operator type when the vertex is an
     * operator and an empty string otherwise.
     */
    private Pair<String, String> getNodeIdAndOperatorType(Map<String, JSONObject> guidVertexDetailMap, String itemGuid) {
        JSONObject itemJson = guidVertexDetailMap.get(itemGuid);
        String nodeId = "";
        String operatorType = "";
        OperatorVertexModel vertexModel = JSONObject.toJavaObject(itemJson, OperatorVertexModel.class);
        String itemTypeCode = vertexModel.getTypeCode();
        LinkedHashMap<String, Object> json = vertexModel.getJson();
        VertexJsonNodeModel vertexJsonNodeModel = JSON.parseObject(JSON.toJSONString(json),
                new TypeReference<VertexJsonNodeModel>() {
                });
        Integer group = vertexJsonNodeModel.getGroup();
        if (TypeCodeEnum.COLUMN.getCode().equalsIgnoreCase(itemTypeCode)) {
            // A column's group id is its guid with the last dot-separated segment removed, so
            // "db.t.c" gives "db.t".
            nodeId = itemGuid.substring(0, itemGuid.lastIndexOf("."));
        }
        if (TypeCodeEnum.VIRTUAL_COLUMN.getCode().equalsIgnoreCase(itemTypeCode)) {
            // Virtual columns and operators use type code plus group number, the same keys
            // buildOperatorLineageNodes gives their parent nodes, so group edges line up with
            // those nodes.
            nodeId = TypeCodeEnum.VIRTUAL_COLUMN.getCode() + group;
        }
        if (TypeCodeEnum.OPERATOR.getCode().equalsIgnoreCase(itemTypeCode)) {
            nodeId = TypeCodeEnum.OPERATOR.getCode() + group;
            operatorType = vertexJsonNodeModel.getType();
        }
        return Pair.of(nodeId, operatorType);
    }

    /**
     * Loads every column of every table already in the map in one query, so each table node shows
     * its full column list and not only the columns on the lineage path.
     */
    private void completeColumns(Map<String, TableNodeModel> tableNodeModelMap, Long tenantId) {
        List<String> tableGuidList = Lists.newArrayList(tableNodeModelMap.keySet());
        List<ColumnModel> columnModels = entityManager.selectEntityColumnListByTableGuidList(tableGuidList, tenantId);
        if (CollectionUtils.isNotEmpty(columnModels)) {
            Map<String, String> dataTypeMap = getDataTypeMap();
            List<ColumnNodeModel> columnNodeModels = columnModels.stream().map(column -> {
                ColumnNodeModel columnNodeModel = new ColumnNodeModel();
                columnNodeModel.setId(column.getGuid());
                columnNodeModel.setName(column.getName());
                columnNodeModel.setCaliber(column.getCaliberExpression());
                columnNodeModel.setTableGuid(column.getTableGuid());
                columnNodeModel.setDescription(column.getDescription());
                // Unlike the graph-built columns, these carry the caliber expression; unmapped
                // codes become "OTHER".
                String columnDataType = "OTHER";
                String value = dataTypeMap.get(column.getDataType());
                if (null != value) {
                    columnDataType = value;
                }
                columnNodeModel.setDataType(columnDataType);
                return columnNodeModel;
            }).collect(Collectors.toList());
            columnNodeModels.forEach(column -> {
                for (String tableGuid : tableNodeModelMap.keySet()) {
                    if (column.getTableGuid().equals(tableGuid)) {
                        // A column is added only when the table's list does not already hold an
                        // equal ColumnNodeModel, as judged by its equals. The break ends the table
                        // scan once the column has been added.
                        if (!tableNodeModelMap.get(tableGuid).getColumns().contains(column)) {
                            tableNodeModelMap.get(tableGuid).getColumns().add(column);
                            break;
                        }
                    }
                }
            });
        }
    }


}
