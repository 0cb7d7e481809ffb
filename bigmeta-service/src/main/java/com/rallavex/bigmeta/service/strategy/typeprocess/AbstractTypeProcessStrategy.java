/*
 * Keeps one kind of metadata vertex in two stores, a relational table of row type B and a graph
 * database of vertex type T, with M as the model decoded from incoming entity data. Incoming data
 * becomes a model, then a relational row and a graph vertex, each cut down to the fields the
 * MetaTypeDTO lists for its type code. The merge methods pair new and old records by guid and
 * queue CREATE, UPDATE or DELETE work in the MetaSavingContext, which batchSave and
 * batchVertexGraphSave later write through the subclass hooks. The batch relational merge must run
 * before the graph merge, because it records the guids the graph merge reads back. Paging jobs
 * also walk relational rows by id to re-save them, to compare them with the graph, or to push them
 * into the graph, and version snapshots are built by pruning a row to its version fields and
 * recursing into child types.
 */
package com.rallavex.bigmeta.service.strategy.typeprocess;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;
import cn.hutool.core.lang.Editor;
import cn.hutool.core.util.ReflectUtil;

import com.rallavex.aleph.core.session.AlephSessionTemplate;
import com.rallavex.bigmeta.common.util.JsonObjectUtil;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseRelationVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseVertexDO;
import com.rallavex.bigmeta.dao.dataobj.metalake.MetaTypeDO;
import com.rallavex.bigmeta.graphservice.enums.IngestionOperateTypeEnum;
import com.rallavex.bigmeta.graphservice.enums.OperateDmlEnum;
import com.rallavex.bigmeta.graphservice.model.BaseVertexModel;
import com.rallavex.bigmeta.graphservice.model.EntityDataModel;
import com.rallavex.bigmeta.service.EdgeTypeProcessService;
import com.rallavex.bigmeta.service.IngestionSavingService;
import com.rallavex.bigmeta.service.constant.GraphConstant;
import com.rallavex.bigmeta.service.dto.MetaTypeDTO;
import com.rallavex.bigmeta.service.handle.LineageHandle;
import com.rallavex.bigmeta.service.handle.MetaTypeHandle;
import com.rallavex.bigmeta.service.strategy.MetaSavingContext;
import com.rallavex.bigmeta.service.strategy.TypeCodeRouterEnum;
import com.rallavex.bigmeta.service.utils.TypeProcessUtil;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

/**
 * @title: abstract type process strategy
 * @description: type process strategy abstract
 */
public abstract class AbstractTypeProcessStrategy<T extends BaseVertexDO, M extends BaseVertexModel,
        B extends BaseRelationVertexDO> implements TypeProcessStrategy {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractTypeProcessStrategy.class);
    @Resource
    IngestionSavingService ingestionSavingService;
    @Resource
    LineageHandle lineageHandle;
    @Resource
    AlephSessionTemplate alephSessionTemplate;
    @Resource
    RedissonClient redissonClient;
    /**
     * Jackson mapper used to turn rows and vertices into ObjectNode trees for field comparison and
     * pruning, and to create the empty json objects the merge code needs.
     */
    @Resource
    ObjectMapper objectMapper;
    @Resource
    MetaTypeHandle metaTypeHandle;
    @Resource
    EdgeTypeProcessService edgeTypeProcessService;
    /**
     * Batch size taken from the configuration property; protected so subclasses can size their own
     * writes.
     */
    @Value("${bigmeta.graph.relational.save.size}")
    protected int batchSaveSize;
    // Extract all field names of the classes, excluding external fields.
    Set<String> flatFieldSet = Sets.newHashSet();

    /**
     * get relation clazz
     *
     * @return relation clazz
     */
    abstract Class<B> getRelationClazz();

    /**
     * get graph clazz
     *
     * @return graph clazz
     */
    abstract Class<T> getGraphClazz();

    /**
     * get vertex model clazz
     *
     * @return vertex model clazz
     */
    abstract Class<M> getVertexModelClazz();

    /**
     * Runs once after injection, when the subclass can already answer getRelationClazz. It fills
     * flatFieldSet with the relation class field names, minus GraphConstant.FILTER_FIELD_SET. The
     * set is shared by every conversion this bean performs, and convertToVertexModel relies on it
     * being filled before the first message arrives.
     */
    @PostConstruct
    public void init() {
        TypeProcessUtil.parseClassFieldSet(GraphConstant.FILTER_FIELD_SET, getRelationClazz(), flatFieldSet);
    }

    /**
     * select by id start
     *
     * @param tenantId tenant id
     * @param typeCode type code
     * @param idStart id start
     * @param limit limit
     * @return List<B> list
     */
    protected abstract List<B> selectListByIdStart(Long tenantId, String typeCode, Long idStart, Integer limit);

    /**
     * Walks relational rows of one type in pages of 500 and writes each page back through
     * batchUpdate. Each next page starts from the last row's id, so progress depends on the
     * subclass query returning rows after idStart in ascending id order. Example: idStart null,
     * endId 1200, pages ending at ids 500, 1000 and 1500; the loop stops after the third page
     * because 1500 >= 1200, so that page is written in full, including rows beyond endId.
     */
    @Override
    public void initGuidHash(Long tenantId, String typeCode, Long idStart, Long endId) {
        long beginTime = System.currentTimeMillis();
        // A null start means the walk begins from the first id.
        idStart = idStart == null ? 0L : idStart;
        while (true) {
            LogUtils.info(LOGGER, "start initGuidHash, typeCode: {}, current start id:{} ", typeCode, idStart);
            long typeCodeBeginTime = System.currentTimeMillis();
            // The page size is fixed at 500 here, independent of batchSaveSize.
            List<B> list = selectListByIdStart(tenantId, typeCode, idStart, 500);
            // An empty page ends the walk; with a null endId this is the only way out of the loop.
            if (CollectionUtils.isEmpty(list)) {
                break;
            }

            batchUpdate(list);
            // The cursor becomes the id of the last row just written; if it did not move forward
            // the same page would be re-read forever.
            idStart = list.get(list.size() - 1).getId();
            LogUtils.info(LOGGER, "start initGuidHash, typeCode: {}, current end id:{}, cost:{} ",
                    typeCode, idStart, System.currentTimeMillis() - typeCodeBeginTime);
            // The end check runs only after a page is written, so endId bounds where the walk
            // stops, not which rows get written.
            if (endId != null && idStart >= endId) {
                break;
            }
        }
        // The logged start id is now the last processed id, because idStart was advanced inside
        // the loop.
        LogUtils.info(LOGGER, "end initGuidHash, typeCode: {}, start id:{}, end id:{}, cost:{} ",
                typeCode, idStart, endId, System.currentTimeMillis() - beginTime);
    }

    /**
     * Scans every relational row of the type from id 0 in pages of 500 and loads the graph
     * vertices with the same guids. Each pair is serialized to an ObjectNode and handed to
     * TypeProcessUtil.checkFieldEquals together with the row id and the meta type. A row with no
     * graph vertex is only logged. The boolean result is not acted on and nothing is rewritten, so
     * this pass reports and does not repair. The scan ends only on an empty page.
     */
    @Override
    public void checkTypeCodeDataConsistency(MetaTypeDO metaTypeDO) {
        String typeCode = metaTypeDO.getTypeCode();
        LogUtils.info(LOGGER, "start check consistency, typeCode: {}", typeCode);
        long beginTime = System.currentTimeMillis();
        Long idStart = 0L;
        while (true) {
            LogUtils.info(LOGGER, "start check consistency, typeCode: {}, current start id:{} ", typeCode, idStart);
            long typeCodeBeginTime = System.currentTimeMillis();
            List<B> list = selectListByIdStart(metaTypeDO.getTenantId(), typeCode, idStart, 500);
            if (CollectionUtils.isEmpty(list)) {
                break;
            }
            // Duplicate guids in a page collapse to one lookup in the graph.
            Set<String> guidSet = list.stream().map(BaseRelationVertexDO::getGuid).collect(Collectors.toSet());
            List<? extends BaseVertexDO> baseVertexDOList = queryGraphVertexList(typeCode, guidSet);
            // Starts from an empty map so the lookups below still work when the graph returns
            // nothing for the page.
            Map<String, ? extends BaseVertexDO> collect = Maps.newHashMap();
            if (CollectionUtils.isNotEmpty(baseVertexDOList)) {
                // Collectors.toMap throws IllegalStateException if the graph returns two vertices
                // with the same guid.
                collect =
                        baseVertexDOList.stream().collect(Collectors.toMap(BaseVertexDO::getGuid, one -> one));
            }
            for (B baseRelationVertexDO : list) {
                BaseVertexDO baseVertexDO = collect.get(baseRelationVertexDO.getGuid());
                if (baseVertexDO == null) {
                    LogUtils.info(LOGGER, "data inconsistency, graph not exists, typeCode:{}, gmtCreate:{}, guid:{}",
                            typeCode, baseRelationVertexDO.getGmtCreate(), baseRelationVertexDO.getGuid());
                    continue;
                }
                // Both sides are compared as JSON trees, so fields are matched by their Jackson
                // property names and not by Java types.
                ObjectNode srcObjectNode = objectMapper.convertValue(baseRelationVertexDO, ObjectNode.class);
                ObjectNode dstObjectNode = objectMapper.convertValue(baseVertexDO, ObjectNode.class);
                TypeProcessUtil.checkFieldEquals(baseRelationVertexDO.getId(), metaTypeDO, srcObjectNode, dstObjectNode);
            }
            LogUtils.info(LOGGER, "start check consistency, typeCode: {}, current end id:{}, cost:{}ms ",
                    typeCode, idStart, System.currentTimeMillis() - typeCodeBeginTime);
            // Advancing after the log keeps the next query strictly past the last row of this
            // page.
            idStart = list.get(list.size() - 1).getId();
        }
        LogUtils.info(LOGGER, "end check consistency, typeCode: {}, cost:{}ms",
                typeCode, System.currentTimeMillis() - beginTime);
    }

    /**
     * Brings the graph in line with the relational rows named by idList, reading them with
     * soft-deleted rows included. In the delete case, rows marked deleted whose guid still has a
     * graph vertex are removed from the graph. Otherwise, live rows with no vertex are inserted,
     * and live rows whose fields differ by checkFieldEquals are rewritten. Rows that already match
     * cause no write. Both new and changed vertices go out through one batchVertexGraphInsert
     * call.
     */
    @Override
    public void doCheckAndSave(Long tenantId, List<Long> idList, String operateDmlEnum, MetaTypeDO metaTypeDO) {
        // The tenant's MetaTypeDTO supplies the per-type graph field sets that copyProperties
        // needs. It is fetched before the early return, so it is loaded even when no rows are
        // found.
        MetaTypeDTO metaTypeDTO = metaTypeHandle.getMetaTypeDTO(tenantId);
        List<? extends BaseRelationVertexDO> baseRelationVertexDOList = selectListIgnoreDeleteByIdList(idList);
        if (CollectionUtils.isEmpty(baseRelationVertexDOList)) {
            return;
        }
        // The DML name is compared case-insensitively. Any other string, including null, takes the
        // insert or update branch.
        if (OperateDmlEnum.DELETE.name().equalsIgnoreCase(operateDmlEnum)) {
            // delete
            List<? extends BaseRelationVertexDO> queryList = baseRelationVertexDOList.stream().filter(one -> one.getIsDeleted() > 0).collect(Collectors.toList());
            // Nothing to delete if none of the requested rows are marked deleted.
            if (CollectionUtils.isEmpty(queryList)) {
                return;
            }
            Set<String> guidSet = queryList.stream().map(BaseRelationVertexDO::getGuid).collect(Collectors.toSet());
            List<? extends BaseVertexDO> baseVertexDOList = queryGraphVertexList(metaTypeDO.getTypeCode(), guidSet);
            if (CollectionUtils.isEmpty(baseVertexDOList)) {
                return;
            }
            // Only guids the graph actually holds are deleted, so vertices that are already gone
            // are skipped rather than sent again.
            List<String> existGuidList = baseVertexDOList.stream().map(BaseVertexDO::getGuid).collect(Collectors.toList());
            // delete from graph db
            batchVertexGraphDelete(metaTypeDO.getTypeCode(), existGuidList);
        }
        else {
            // Both lists hold graph vertices built by copyProperties. They are kept apart only
            // until they are merged below.
            List<T> insertList = Lists.newArrayList();
            List<T> updateList = Lists.newArrayList();
            // Only rows with isDeleted equal to 0 count as live; soft-deleted rows are ignored in
            // this branch.
            List<? extends BaseRelationVertexDO> queryList = baseRelationVertexDOList.stream().filter(one -> one.getIsDeleted() == 0).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(queryList)) {
                return;
            }
            Set<String> guidSet = queryList.stream().map(BaseRelationVertexDO::getGuid).collect(Collectors.toSet());
            List<? extends BaseVertexDO> baseVertexDOList = queryGraphVertexList(metaTypeDO.getTypeCode(), guidSet);
            // If the graph holds none of the guids, every live row becomes an insert and no
            // comparison is made.
            if (CollectionUtils.isEmpty(baseVertexDOList)) {
                for (BaseRelationVertexDO baseRelationVertexDO : queryList) {
                    insertList.add(copyProperties(baseRelationVertexDO, metaTypeDTO));
                }
            }
            else {
                // As in the consistency check, duplicate guids from the graph would make toMap
                // throw.
                Map<String, ? extends BaseVertexDO> guidBaseVertexMap = baseVertexDOList.stream().collect(Collectors.toMap(BaseVertexDO::getGuid, one -> one));
                for (BaseRelationVertexDO baseRelationVertexDO : queryList) {
                    BaseVertexDO baseVertexDO = guidBaseVertexMap.get(baseRelationVertexDO.getGuid());
                    if (baseVertexDO == null) {
                        insertList.add(copyProperties(baseRelationVertexDO, metaTypeDTO));
                        continue;
                    }

                    ObjectNode srcObjectNode = objectMapper.convertValue(baseRelationVertexDO, ObjectNode.class);
                    ObjectNode dstObjectNode = objectMapper.convertValue(baseVertexDO, ObjectNode.class);
                    // A row is rewritten only when checkFieldEquals reports a difference. Example:
                    // three live rows where one is missing, one differs and one matches give one
                    // insert, one update and no write for the third.
                    if (!TypeProcessUtil.checkFieldEquals(baseRelationVertexDO.getId(), metaTypeDO, srcObjectNode, dstObjectNode)) {
                        updateList.add(copyProperties(baseRelationVertexDO, metaTypeDTO));
                    }
                }
            }
            // Updates join the inserts because batchVertexGraphInsert serves both, the same way
            // batchVertexGraphSave routes UPDATE and CREATE to it.
            insertList.addAll(updateList);
            if (CollectionUtils.isNotEmpty(insertList)) {
                batchVertexGraphInsert(metaTypeDO.getTypeCode(), insertList);
            }
        }
    }

    /**
     * copy properties
     */
    private T copyProperties(BaseRelationVertexDO baseRelationVertexDO, MetaTypeDTO metaTypeDTO) {
        // The graph field set is looked up by the row's own type code. The type code must have an
        // entry, because the key editor in copy calls contains on the set. The guid is set after
        // the copy so it is present even when the graph field set does not list it.
        Set<String> graphFieldSet = metaTypeDTO.getVertexGraphFieldMap().get(baseRelationVertexDO.getTypeCode());
        T baseVertexDO = copy(baseRelationVertexDO, baseRelationVertexDO.getJson(), graphFieldSet);
        baseVertexDO.setGuid(baseRelationVertexDO.getGuid());
        return baseVertexDO;
    }

    /**
     * Parses the incoming data twice. The first pass, filtered by flatFieldSet, becomes the
     * model's json, while Jackson maps the whole data onto the subclass model type. The tenant id
     * and belong guid overwrite mapped values only when they are non-null, so a null argument
     * keeps whatever the data carried. The type code always comes from the data model, not from
     * the data.
     */
    @Override
    public BaseVertexModel convertToVertexModel(EntityDataModel dataModel, Long tenantId, String belongGuid,
                                                MetaSavingContext metaSavingContext) {
        // transfer Json, and filter out external columns.
        ObjectNode objectNode = TypeProcessUtil.parseToObjectNodeAndFilterExternalFields(dataModel.getData(),
                flatFieldSet);
        // convert decorator model by the generic
        M baseVertexModel = objectMapper.convertValue(dataModel.getData(), getVertexModelClazz());
        // value assignments
        if (tenantId != null) {
            baseVertexModel.setTenantId(tenantId);
        }
        if (belongGuid != null) {
            baseVertexModel.setBelongGuid(belongGuid);
        }
        baseVertexModel.setTypeCode(dataModel.getTypeCode());
        baseVertexModel.setJson(objectNode);
        return baseVertexModel;
    }

    /**
     * Does nothing here; a subclass that needs an edge to its owning vertex overrides it.
     */
    @Override
    public void belongLineageEdge(BaseVertexModel baseVertexModel, MetaSavingContext metaSavingContext) {
    }

    /**
     * Builds the snapshot stored for a version: the row's top-level fields and json keys are
     * pruned to versionFieldSet, then each version field mapped to a child type is replaced by the
     * child's own snapshot. Example: versionFieldSet {name, owner, columns}, a row with name and
     * comment, and json {owner, extra, columns}. The top level keeps name, the json copy keeps
     * owner and columns, and if columns maps to a child type, its processed value replaces columns
     * inside the json copy.
     */
    @Override
    public ObjectNode buildVersionContent(String typeCode, Set<String> versionFieldSet, BaseRelationVertexDO baseRelationVertexDO,
                                          MetaSavingContext metaSavingContext) {
        // Parse the current node, retain only values for fields in the version field collection, and create a new node to store them.
        ObjectNode objectNode = objectMapper.convertValue(baseRelationVertexDO, ObjectNode.class);
        // Fields are removed through the iterator, because removing them from the node while
        // looping over it would break the iteration.
        Iterator<Map.Entry<String, JsonNode>> fields = objectNode.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> next = fields.next();
            // Retain all fields in the version field set, except for the json field to be processed
            if (versionFieldSet.contains(next.getKey()) && !"json".equals(next.getKey())) {
                continue;
            }
            // The "json" key is always dropped here, even when it is a version field, and is
            // re-added after its own keys are filtered.
            fields.remove();
        }
        // New JSON node copy
        ObjectNode json = objectMapper.convertValue(baseRelationVertexDO.getJson(), ObjectNode.class);
        // When new properties are updated, iterate through each node of json, and remove the values
        // for fields that are not in the version of the field collection.
        if (json != null) {
            Iterator<Map.Entry<String, JsonNode>> jsonFields = json.fields();
            while (jsonFields.hasNext()) {
                Map.Entry<String, JsonNode> next = jsonFields.next();
                if (!versionFieldSet.contains(next.getKey())) {
                    jsonFields.remove();
                }
            }
        }
        // If JSON is empty, then initialize the submission.
        else {
            // A row without json still gets an empty "json" object, so the snapshot always carries
            // that key.
            json = objectMapper.createObjectNode();
        }
        objectNode.set("json", json);
        // For the parent type code this maps a field name to its child type code; no map means no
        // field has children.
        Map<String, String> fieldChildTypeCodeMap =
                metaSavingContext.getMetaTypeDTO().getChildTypeCodeMap().get(typeCode);
        // Do not process if the collection of child subtypes is empty.
        if (MapUtils.isEmpty(fieldChildTypeCodeMap)) {
            return objectNode;
        }
        // Traverse the new set of version fields and determine if child sub-types exist.
        for (String versionField : versionFieldSet) {
            // Version fields with no child type keep the plain value copied above.
            String childTypeCode = fieldChildTypeCodeMap.get(versionField);
            if (StringUtils.isBlank(childTypeCode)) {
                continue;
            }
            // The version field is not stored as a primary field but as a custom JSON field.
            JsonNode jsonNode = objectNode.get(versionField);
            // A field missing from the pruned top level is looked for in the row's json instead,
            // and its processed child is written into the json copy rather than at the top level.
            if (jsonNode == null) {
                // get from json
                ObjectNode jsonObjectNode = baseRelationVertexDO.getJson();
                if (jsonObjectNode == null || jsonObjectNode.get(versionField) == null) {
                    continue;
                }
                JsonNode childJson =
                        processChild(childTypeCode, jsonObjectNode.get(versionField), baseRelationVertexDO.getGuid(), metaSavingContext);
                // A null result from processChild leaves the pruned original value in place
                // instead of erasing it.
                if (childJson != null) {
                    json.set(versionField, childJson);
                }
                continue;
            }
            JsonNode childJson =
                    processChild(childTypeCode, jsonNode, baseRelationVertexDO.getGuid(), metaSavingContext);
            // Here the child snapshot replaces the top-level value of the same field.
            if (childJson != null) {
                objectNode.set(versionField, childJson);
            }
        }
        return objectNode;
    }

    /**
     * process child node, get child version field set
     *
     * @param childTypeCode   child type code
     * @param jsonNode        json node
     * @param belongGuid      belong guid
     * @param metaSavingContext metaSavingContext
     * @return JsonNode JsonNode
     */
    private JsonNode processChild(String childTypeCode, JsonNode jsonNode, String belongGuid,
                                  MetaSavingContext metaSavingContext) {

        // get child version field set
        Set<String> childVersionFieldSet =
                metaSavingContext.getMetaTypeDTO().getTypeCodeVersionFieldMap().get(childTypeCode);
        // If the sub-category version field set is empty, processing is not required
        if (CollectionUtils.isEmpty(childVersionFieldSet)) {
            // Without version fields for the child type there is nothing to snapshot, and
            // returning null tells the caller to keep the original value unchanged.
            return null;
        }
        // Handling array situations
        if (jsonNode.isArray()) {
            // An array is rebuilt element by element into a new array node, so the input array is
            // not modified.
            ArrayNode arrayNode = objectMapper.createArrayNode();
            ArrayNode childArrayNode = (ArrayNode) jsonNode;
            for (JsonNode node : childArrayNode) {
                // One element that is not an object aborts the whole array, and the caller then
                // keeps the original array untouched.
                if (!(node instanceof ObjectNode)) {
                    LogUtils.warn(LOGGER, "data format is wrong, it must be ObjectNode , node :{}",
                            JsonObjectUtil.toString(node));
                    return null;
                }
                arrayNode.add(buildChildObjectNode((ObjectNode) node, childTypeCode, childVersionFieldSet, belongGuid,
                        metaSavingContext));
            }
            // The rebuilt array keeps the elements in their input order.
            return arrayNode;
        }
        // Processing ObjectNode
        if (!(jsonNode instanceof ObjectNode)) {
            // Scalars and other non-object values cannot be snapshotted as a child, so they are
            // logged and left as they were.
            LogUtils.warn(LOGGER, "data format is wrong, it must be ObjectNode , node :{}",
                    JsonObjectUtil.toString(jsonNode));
            return null;
        }
        // A single object child produces a single snapshot object.
        return buildChildObjectNode((ObjectNode) jsonNode, childTypeCode, childVersionFieldSet, belongGuid,
                metaSavingContext);

    }

    /**
     * build child node content
     *
     * @param objectNode          object node
     * @param childTypeCode       child type code
     * @param childVersionFieldSet child version field set
     * @param belongGuid          belong guid
     * @param metaSavingContext     metaSavingContext
     * @return ObjectNode object node
     */
    private ObjectNode buildChildObjectNode(ObjectNode objectNode, String childTypeCode, Set<String> childVersionFieldSet,
                                            String belongGuid, MetaSavingContext metaSavingContext) {
        // 1、Construct the EntityDataModel model for the sub-category data sorting
        EntityDataModel entityDataModel = new EntityDataModel();
        // The child goes through the strategy registered for its own type code: the model is
        // converted with no tenant id and the parent's guid as belong guid, then turned into a
        // relational row and snapshotted. That buildVersionContent call can recurse again, so the
        // nesting ends only where a child type has no child type codes or no version fields.
        entityDataModel.setData(objectNode);
        entityDataModel.setTypeCode(childTypeCode);
        // 2、Convert the DataModel to a vertex decorator VertexModel
        BaseVertexModel baseVertexModel =
                TypeProcessContainer.convertToVertexModel(TypeCodeRouterEnum.getEnumByName(childTypeCode), entityDataModel, null,
                        belongGuid, metaSavingContext);
        // 3、Convert to BaseRelationVertexDO
        BaseRelationVertexDO childBaseRelationVertexDO = TypeProcessContainer.convertModelToDO(TypeCodeRouterEnum.getEnumByName(childTypeCode),
                baseVertexModel, metaSavingContext.getMetaTypeDTO());
        // 4、Construct version content
        return TypeProcessContainer.buildVersionContent(TypeCodeRouterEnum.getEnumByName(childTypeCode), childTypeCode,
                childVersionFieldSet, childBaseRelationVertexDO, metaSavingContext);
    }

    /**
     * Restores a row from a stored snapshot. The version is set first, so it is applied even when
     * the content does not parse into an object. Keys under the snapshot's "json" are written into
     * the row's json one by one, overwriting the same keys and keeping the others. The remaining
     * fields are copied over the row with nulls, json and version skipped. Example: row json
     * {a:1,b:2} and content {"name":"x","json":{"b":3}} give json {a:1,b:3} and name x.
     */
    @Override
    public void assignVersionContentToDO(BaseRelationVertexDO baseRelationVertexDO, Long version, String content) {
        baseRelationVertexDO.setVersion(version);
        ObjectNode objectNode = JsonObjectUtil.toObject(content, ObjectNode.class);
        if (objectNode == null) {
            return;
        }
        // A row with no json gets a fresh object attached before the merge, so the snapshot's json
        // keys have somewhere to go.
        ObjectNode json = baseRelationVertexDO.getJson();
        if (json == null) {
            json = objectMapper.createObjectNode();
            baseRelationVertexDO.setJson(json);
        }
        JsonNode jsonNode = objectNode.get("json");
        if (jsonNode != null) {
            Iterator<Map.Entry<String, JsonNode>> fields = jsonNode.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> next = fields.next();
                json.set(next.getKey(), next.getValue());
            }
        }
        // The content is first bound to the relation class so only real bean properties are
        // copied. Ignoring "version" keeps the value passed in, and ignoring errors lets a single
        // bad property not abort the whole copy.
        BeanUtil.copyProperties(objectMapper.convertValue(objectNode, getRelationClazz()), baseRelationVertexDO,
                CopyOptions.create().setIgnoreNullValue(true).setIgnoreProperties("json", "version").setIgnoreError(true));
    }

    /**
     * Routes relational writes by DML type. The unchecked casts assume every element is the
     * subclass's relation type. A wrong element type would fail later inside the subclass write,
     * not at this cast. A null list reaches the hooks as is, and the log counts it as size 0.
     */
    @Override
    public void batchSave(String typeCode, OperateDmlEnum operateDmlEnum, List<BaseRelationVertexDO> baseRelationVertexDOList,
                          MetaSavingContext metaSavingContext) {
        switch (operateDmlEnum) {
            case DELETE:
                long deleteStart = System.currentTimeMillis();
                // Deletion goes through batchDelete, which works from guid hashes and not from row
                // ids.
                batchDelete(baseRelationVertexDOList);
                LogUtils.info(LOGGER, "batch delete relation vertex ,typeCode:{}, list size:{}, cost:{} ms",
                        typeCode, baseRelationVertexDOList == null ? 0 : baseRelationVertexDOList.size(),
                        System.currentTimeMillis() - deleteStart);
                break;
            case UPDATE:
                long updateStart = System.currentTimeMillis();
                batchUpdate((List<B>) baseRelationVertexDOList);
                LogUtils.info(LOGGER, "batch update relation vertex ,typeCode:{}, list size:{}, cost:{} ms",
                        typeCode, baseRelationVertexDOList == null ? 0 : baseRelationVertexDOList.size(),
                        System.currentTimeMillis() - updateStart);
                break;
            case CREATE:
                long insertStart = System.currentTimeMillis();
                batchInsert((List<B>) baseRelationVertexDOList);
                LogUtils.info(LOGGER, "batch insert relation vertex ,typeCode:{}, list size:{}, cost:{} ms",
                        typeCode, baseRelationVertexDOList == null ? 0 : baseRelationVertexDOList.size(),
                        System.currentTimeMillis() - insertStart);
                break;
            // Any other DML value is silently ignored, with nothing written and nothing logged.
            default:
                break;
        }
    }

    @Override
    public void batchVertexGraphSave(String typeCode, Map<OperateDmlEnum, List<BaseVertexDO>> operateMap,
                                     MetaSavingContext metaSavingContext) {
        // Each DML group is written and timed separately. Map iteration order decides whether
        // deletes run before or after inserts.
        operateMap.forEach((operateDmlEnum, baseVertexDOList) -> {
            long startTime = System.currentTimeMillis();
            switch (operateDmlEnum) {
                case DELETE:
                    // Graph deletes need only the guids; the rest of each vertex is not used here.
                    List<String> deleteIds =
                            baseVertexDOList.stream().map(BaseVertexDO::getGuid).collect(Collectors.toList());
                    batchVertexGraphDelete(typeCode, deleteIds);
                    break;
                case UPDATE:
                // UPDATE falls through to CREATE, so batchVertexGraphInsert receives both new
                // vertices and changed existing ones.
                case CREATE:
                    batchVertexGraphInsert(typeCode, (List<T>) baseVertexDOList);
                    break;
                default:
                    break;
            }
            LogUtils.info(LOGGER,
                    "batch save graph vertex cost:{}ms, typeCode:{}, operateDmlEnum:{}, listSize:{} ",
                    System.currentTimeMillis() - startTime, typeCode, operateDmlEnum.name(), baseVertexDOList.size());
        });
    }

    /**
     * batch vertex graph insert
     *
     * @param typeCode      type code
     * @param baseVertexDOList base vertex do list
     */
    abstract void batchVertexGraphInsert(String typeCode, List<T> baseVertexDOList);

    /**
     * batch remove
     *
     * @param baseRelationVertexDOList base relation vertex do list
     */
    @Override
    public void batchDelete(List<? extends BaseRelationVertexDO> baseRelationVertexDOList) {
        // Removes rows by the distinct guid hashes of the list, split into chunks of at most
        // GraphConstant.BATCH_DELETE_MAX_SIZE. The tenant and type code are read from the first
        // element only, so the list must hold a single tenant and type. Example: with a maximum of
        // 1000 and 2500 distinct hashes there are three calls, of 1000, 1000 and 500. An empty or
        // null list returns before any of this.
        if (CollectionUtils.isEmpty(baseRelationVertexDOList)) {
            return;
        }
        Set<String> removeGuidHashSet =
                baseRelationVertexDOList.stream().map(BaseRelationVertexDO::getGuidHash).collect(Collectors.toSet());
        BaseRelationVertexDO baseRelationVertexDO = baseRelationVertexDOList.get(0);
        // The values handed to removeByGuidList are guid hashes, deduplicated by the set above.
        List<String> guidList = Lists.newArrayList(removeGuidHashSet);
        List<List<String>> partition = Lists.partition(guidList, GraphConstant.BATCH_DELETE_MAX_SIZE);
        for (List<String> partitionGuidList : partition) {
            removeByGuidList(baseRelationVertexDO.getTenantId(), baseRelationVertexDO.getTypeCode(), partitionGuidList);
        }
    }

    /**
     * remove by guid list
     *
     * @param tenantId tenant id
     * @param typeCode typeCode
     * @param guidList guid list
     */
    abstract void removeByGuidList(Long tenantId, String typeCode, List<String> guidList);

    /**
     * batch update
     *
     * @param baseRelationVertexDOList base relation vertex do list
     */
    abstract void batchUpdate(List<B> baseRelationVertexDOList);

    /**
     * batch insert
     *
     * @param baseRelationVertexDOList base relation vertex do list
     */
    abstract void batchInsert(List<B> baseRelationVertexDOList);


    /**
     * Single-vertex merge: the relational side is merged first, then the graph side. Both read
     * their old record from maps already in the context rather than querying the stores.
     */
    @Override
    public void mergeVertexData(BaseVertexModel baseVertexModel, MetaSavingContext metaSavingContext) {
        mergeRelationalVertexData(baseVertexModel, metaSavingContext);
        mergeGraphVertexData(baseVertexModel, metaSavingContext);
    }

    /**
     * The relational merge must come first: it records in guidContainMap the old guids under the
     * owning vertex, which the graph merge then uses to query old vertices.
     */
    @Override
    public void mergeBatchVertexData(List<BaseVertexModel> baseVertexModelList,
                                     BaseVertexModel belongBaseVertexModel, MetaSavingContext metaSavingContext) {

        mergeRelationalVertexData(baseVertexModelList, belongBaseVertexModel, metaSavingContext);
        mergeGraphVertexData(baseVertexModelList, belongBaseVertexModel, metaSavingContext);
    }


    void mergeGraphVertexData(List<BaseVertexModel> baseVertexModelList,
                              BaseVertexModel belongBaseVertexModel, MetaSavingContext metaSavingContext) {

        // An empty list returns here, which also protects the get(0) calls below.
        if (CollectionUtils.isEmpty(baseVertexModelList)) {
            return;
        }
        // Retrieve all new graph data
        List<BaseVertexDO> newBaseGraphVertexDOList = Lists.newArrayList();
        // Every new vertex is registered in guidBaseVertexMap before any comparison, whether it
        // ends up created, updated or skipped.
        for (BaseVertexModel baseVertexModel : baseVertexModelList) {
            BaseVertexDO baseVertexDO = convertGraphModelToDO(baseVertexModel, metaSavingContext.getMetaTypeDTO());
            newBaseGraphVertexDOList.add(baseVertexDO);
            // collection vertex saving data
            metaSavingContext.getGuidBaseVertexMap().put(baseVertexDO.getGuid(), baseVertexDO);
        }
        long startTime = System.currentTimeMillis();
        // Obtain all old data from the graph database based on the GUID.
        List<? extends BaseVertexDO> baseVertexDOList = Lists.newArrayList();
        Set<String> guidSet = metaSavingContext.getGuidContainMap().get(belongBaseVertexModel.getGuid());
        // A null set means the relational merge found no old rows under this owner, so the graph
        // query is skipped and every vertex is treated as new.
        if (guidSet != null && guidSet.size() > 0) {
            baseVertexDOList = queryGraphVertexList(baseVertexModelList.get(0).getTypeCode(), guidSet);
        }
        LogUtils.debug(LOGGER, "graph queryGraphByBelongGuid , cost: {}, tenantId:{}, typeCode:{}, guid:{} ",
                System.currentTimeMillis() - startTime, metaSavingContext.getTenantId(),
                baseVertexModelList.get(0).getTypeCode(), belongBaseVertexModel.getGuid());
        // Proceed with the comparison and merging of data.
        mergeGraphData(newBaseGraphVertexDOList, baseVertexDOList, belongBaseVertexModel, metaSavingContext);
    }

    /**
     * data merge
     *
     * @param newBaseGraphVertexDOList   new data
     * @param oldBaseVertexDOList old data
     * @param belongBaseVertexModel belong model
     * @param metaSavingContext        lineage data
     */
    private void mergeGraphData(List<BaseVertexDO> newBaseGraphVertexDOList,
                                List<? extends BaseVertexDO> oldBaseVertexDOList,
                                BaseVertexModel belongBaseVertexModel, MetaSavingContext metaSavingContext) {

        // 1、If the old data set is empty, compare the new and old data. For new data, treat them as create.
        if (CollectionUtils.isEmpty(oldBaseVertexDOList)) {
            // With no old vertices, every new one is merged against null and so becomes a CREATE,
            // provided its entity data model is found.
            for (BaseVertexDO baseVertexDO : newBaseGraphVertexDOList) {
                mergeData(
                        baseVertexDO.getGuid(),
                        baseVertexDO,
                        null,
                        metaSavingContext.getGuidEntityDataModelMap().get(baseVertexDO.getGuid()),
                        metaSavingContext.getGuidEntityDataModelMap().get(belongBaseVertexModel.getGuid()),
                        metaSavingContext);
            }

        }
        // 2、When the old and new data sets are both non-empty, handle the following three merging situations.
        else {
            // The guids within one batch must be unique, or toMap throws IllegalStateException.
            Map<String, BaseVertexDO> newGuidBaseVertexDoMap =
                    newBaseGraphVertexDOList.stream().collect(Collectors.toMap(BaseVertexDO::getGuid, one -> one));
            Map<String, ? extends BaseVertexDO> oldGuidBaseVertexDoMap =
                    oldBaseVertexDOList.stream().collect(Collectors.toMap(BaseVertexDO::getGuid, one -> one));
            // new guid set
            Set<String> newGuidSet = newGuidBaseVertexDoMap.keySet();
            // old guid set
            Set<String> oldGuidSet = oldGuidBaseVertexDoMap.keySet();
            // intersection guid set
            Set<String> intersectionSet = this.calcIntersection(newGuidSet, oldGuidSet);
            // minuend guid set
            Set<String> newDifference = this.calcDifference(newGuidSet, oldGuidSet);
            // effect old data
            Set<String> oldDifference = this.calcDifference(oldGuidSet, newGuidSet);
            // intersection
            for (String guid : intersectionSet) {
                // Guids present in both stores are merged pairwise, giving an update or a full
                // replacement.
                this.mergeData(guid, newGuidBaseVertexDoMap.get(guid), oldGuidBaseVertexDoMap.get(guid),
                        metaSavingContext.getGuidEntityDataModelMap().get(guid),
                        metaSavingContext.getGuidEntityDataModelMap().get(belongBaseVertexModel.getGuid()), metaSavingContext);
            }
            // minus new
            for (String guid : newDifference) {
                // Guids only in the new batch are merged against null and become creates.
                this.mergeData(guid, newGuidBaseVertexDoMap.get(guid), null,
                        metaSavingContext.getGuidEntityDataModelMap().get(guid),
                        metaSavingContext.getGuidEntityDataModelMap().get(belongBaseVertexModel.getGuid()), metaSavingContext);
            }
            // difference old
            for (String guid : oldDifference) {
                // Removed guids have no entity data model of their own, so the first new vertex's
                // model supplies the type code, operate type and complete-data flag. The list is
                // never empty here, because the caller returns early on an empty model list.
                BaseVertexDO baseVertexDO = newBaseGraphVertexDOList.get(0);
                this.mergeData(guid, null, oldGuidBaseVertexDoMap.get(guid),
                        metaSavingContext.getGuidEntityDataModelMap().get(baseVertexDO.getGuid()),
                        metaSavingContext.getGuidEntityDataModelMap().get(belongBaseVertexModel.getGuid()), metaSavingContext);
            }
        }
    }

    /**
     * check graph biz time valid
     *
     * @param newBaseGraphVertexDOList   new base graph do list
     * @param baseVertexDOList base vertex do list
     */
    private boolean checkGraphBizTimeValid(List<BaseVertexDO> newBaseGraphVertexDOList,
                                           List<? extends BaseVertexDO> baseVertexDOList) {
        // Filters the given list in place, dropping each new vertex whose message time is older
        // than its stored vertex, and returns true if at least one remains. With no old vertices,
        // nothing is dropped and it returns true.
        if (CollectionUtils.isEmpty(baseVertexDOList)) {
            return true;
        }
        Map<String, ? extends BaseVertexDO> oldGuidBaseDoMap =
                baseVertexDOList.stream().collect(Collectors.toMap(BaseVertexDO::getGuid, one -> one));
        Iterator<BaseVertexDO> iterator = newBaseGraphVertexDOList.iterator();
        while (iterator.hasNext()) {
            BaseVertexDO baseVertexDO = iterator.next();
            BaseVertexDO oldBaseVertexDO = oldGuidBaseDoMap.get(baseVertexDO.getGuid());
            if (!this.compareGraphMessageTimeOrderValid(baseVertexDO, oldBaseVertexDO)) {
                LogUtils.info(LOGGER, "order time check , skip, baseVertexDO:{}, oldBaseVertexDO:{}",
                        JsonObjectUtil.toString(baseVertexDO), JsonObjectUtil.toString(oldBaseVertexDO));
                iterator.remove();
            }
        }
        return newBaseGraphVertexDOList.size() > 0;
    }

    /**
     * merge relational vertex data
     *
     * @param baseVertexModelList      base vertex model
     * @param belongBaseVertexModel belong vertex model
     * @param metaSavingContext        meta saving context
     */
    void mergeRelationalVertexData(List<BaseVertexModel> baseVertexModelList,
                                   BaseVertexModel belongBaseVertexModel, MetaSavingContext metaSavingContext) {

        // Converts each model to a relational row, then loads the old rows of the same type under
        // the owning guid through queryByBelongGuid. The base version returns an empty list, so
        // without a subclass override every row is treated as new. Old guids and rows are stored
        // in the context before merging, so the later graph merge and single-vertex paths can find
        // them.
        if (CollectionUtils.isEmpty(baseVertexModelList)) {
            return;
        }
        // Retrieve all new relational data
        List<BaseRelationVertexDO> newBaseRelationVertexDOList = Lists.newArrayList();
        for (BaseVertexModel baseVertexModel : baseVertexModelList) {
            // The first model's type code is used below for the query, so all models in the list
            // are assumed to share one type.
            newBaseRelationVertexDOList.add(convertModelToDO(baseVertexModel, metaSavingContext.getMetaTypeDTO()));
        }

        long startTime = System.currentTimeMillis();
        // 根据GUID，查询出关系库所有的旧数据
        List<? extends BaseRelationVertexDO> baseRelationVertexDOList=queryByBelongGuid(belongBaseVertexModel.getTenantId(),
                baseVertexModelList.get(0).getTypeCode(), belongBaseVertexModel.getGuid());
        LogUtils.debug(LOGGER, "relational queryByBelongGuid , cost: {}, tenantId:{}, typeCode:{}, guid:{} ",
                System.currentTimeMillis() - startTime, metaSavingContext.getTenantId(),
                baseVertexModelList.get(0).getTypeCode(), belongBaseVertexModel.getGuid());
        // guidContainMap is filled only when old rows exist, which is why the graph merge checks
        // for a null set.
        if (CollectionUtils.isNotEmpty(baseRelationVertexDOList)) {
            Set<String> guidSet =
                    baseRelationVertexDOList.stream().map(BaseRelationVertexDO::getGuid).collect(Collectors.toSet());
            // To check operating data, it is necessary to collect data based on the GUIDs of the various old and new data types.
            metaSavingContext.getGuidContainMap().put(belongBaseVertexModel.getGuid(), guidSet);
            for (BaseRelationVertexDO baseRelationVertexDO : baseRelationVertexDOList) {
                // Old rows are indexed by guid so the single-vertex relational merge can look them
                // up without another query.
                metaSavingContext.getGuidOldRelationVertexMap().put(baseRelationVertexDO.getGuid(), baseRelationVertexDO);
            }
        }
        // Proceed with the comparison and merging of data.
        this.mergeData(newBaseRelationVertexDOList, baseRelationVertexDOList, belongBaseVertexModel.getGuid(),
                metaSavingContext);
    }

    /**
     * 数据合并
     *
     * @param newBaseRelationVertexDOList   新数据
     * @param oldBaseRelationVertexDOList   老数据
     * @param belongGuid 属于guid
     * @param metaSavingContext   血缘数据
     */
    private void mergeData(List<BaseRelationVertexDO> newBaseRelationVertexDOList,
                           List<? extends BaseRelationVertexDO> oldBaseRelationVertexDOList,
                           String belongGuid, MetaSavingContext metaSavingContext) {
        // 1、If the old data set is empty, compare the new and old data. For new data, treat them as create.
        if (CollectionUtils.isEmpty(oldBaseRelationVertexDOList)) {
            // No old rows means every new row is merged against null and queued as a CREATE, if
            // its data model is known.
            for (int i = 0; i < newBaseRelationVertexDOList.size(); i++) {
                BaseRelationVertexDO baseRelationVertexDO = newBaseRelationVertexDOList.get(i);
                this.mergeData(baseRelationVertexDO, null,
                        metaSavingContext.getGuidEntityDataModelMap().get(baseRelationVertexDO.getGuid()),
                        belongGuid, metaSavingContext);
            }

        }
        // 2、When the old and new data sets are both non-empty, handle the following three merging situations.
        else {
            // Splits the guids three ways. Example: new {g1,g2} and old {g2,g3} give g2 as an
            // update, g1 as a create, and g3 merged with no new row. For g3, a complete-data
            // message queues a DELETE, and an incremental one queues the old row as an UPDATE
            // unchanged.
            Map<String, BaseRelationVertexDO> newGuidBaseDoMap =
                    newBaseRelationVertexDOList.stream().collect(Collectors.toMap(BaseRelationVertexDO::getGuid, one -> one));
            Map<String, BaseRelationVertexDO> oldGuidBaseDoMap =
                    oldBaseRelationVertexDOList.stream().collect(Collectors.toMap(BaseRelationVertexDO::getGuid, one -> one));
            // new guid set
            Set<String> newGuidSet = newGuidBaseDoMap.keySet();
            // old guid set
            Set<String> oldGuidSet = oldGuidBaseDoMap.keySet();
            // intersection guid set
            Set<String> intersectionSet = this.calcIntersection(newGuidSet, oldGuidSet);
            // minuend guid set
            Set<String> newDifference = this.calcDifference(newGuidSet, oldGuidSet);
            // effect old data
            Set<String> oldDifference = this.calcDifference(oldGuidSet, newGuidSet);
            // 2.1 intersection
            for (String guid : intersectionSet) {
                BaseRelationVertexDO baseRelationVertexDO = newGuidBaseDoMap.get(guid);
                this.mergeData(baseRelationVertexDO, oldGuidBaseDoMap.get(guid),
                        metaSavingContext.getGuidEntityDataModelMap().get(guid), belongGuid, metaSavingContext);
            }
            // 2.2 minus new
            for (String guid : newDifference) {
                BaseRelationVertexDO baseRelationVertexDO = newGuidBaseDoMap.get(guid);
                this.mergeData(baseRelationVertexDO, null, metaSavingContext.getGuidEntityDataModelMap().get(guid),
                        belongGuid, metaSavingContext);
            }
            // 2.3 difference old
            for (String guid : oldDifference) {
                // Removed rows borrow the first new row's data model for their type code, operate
                // type and complete-data flag. The list is non-empty because the caller returned
                // on an empty model list.
                BaseRelationVertexDO baseRelationVertexDO = newBaseRelationVertexDOList.get(0);
                this.mergeData(null, oldGuidBaseDoMap.get(guid),
                        metaSavingContext.getGuidEntityDataModelMap().get(baseRelationVertexDO.getGuid()),
                        belongGuid, metaSavingContext);
            }

        }

    }

    /**
     * intersection
     *
     * @param setOne set one
     * @param setTwo set two
     * @return Set<String > intersection
     */
    private Set<String> calcIntersection(Set<String> setOne, Set<String> setTwo) {
        // The result is a fresh set because the arguments are map key sets, and retainAll on a key
        // set would remove entries from the map behind it.
        Set<String> result = Sets.newHashSet();
        result.addAll(setOne);
        result.retainAll(setTwo);
        return result;
    }

    /**
     * difference
     *
     * @param masterSet master set
     * @param slaveSet  slave set
     * @return Set<String> difference
     */
    private Set<String> calcDifference(Set<String> masterSet, Set<String> slaveSet) {
        // A fresh set again, because removeAll on a key set would delete entries from the backing
        // map.
        Set<String> result = Sets.newHashSet();
        result.addAll(masterSet);
        result.removeAll(slaveSet);
        return result;
    }

    /**
     * check message time valid
     *
     * @param newBaseRelationVertexDOList   new base relation vertex do list
     * @param baseRelationVertexDOList base relation vertex do list
     * @return boolean result
     */
    private boolean checkMessageTimeOrderValid(List<BaseRelationVertexDO> newBaseRelationVertexDOList,
                                               List<? extends BaseRelationVertexDO> baseRelationVertexDOList) {
        // Filters in place: a new row is kept when it has no old row or its message time is not
        // older, and the rest are logged and removed. Returns whether any row survived, and true
        // outright when there are no old rows.
        if (CollectionUtils.isEmpty(baseRelationVertexDOList)) {
            return true;
        }
        Map<String, ? extends BaseRelationVertexDO> oldGuidBaseDoMap = baseRelationVertexDOList.stream()
                .collect(Collectors.toMap(BaseRelationVertexDO::getGuid, one -> one));
        Iterator<BaseRelationVertexDO> iterator = newBaseRelationVertexDOList.iterator();
        while (iterator.hasNext()) {
            BaseRelationVertexDO baseRelationVertexDO = iterator.next();
            BaseRelationVertexDO oldBaseRelationVertexDO = oldGuidBaseDoMap.get(baseRelationVertexDO.getGuid());
            if (oldBaseRelationVertexDO == null
                    || this.compareMessageTimeOrderValid(baseRelationVertexDO, oldBaseRelationVertexDO)) {
                continue;
            }
            LogUtils.info(LOGGER, "order time check , skip , baseRelationVertexDO: {}, oldBaseRelationVertexDO:{}",
                    JsonObjectUtil.toString(baseRelationVertexDO), JsonObjectUtil.toString(oldBaseRelationVertexDO));
            iterator.remove();
        }
        return newBaseRelationVertexDOList.size() > 0;
    }
    /**
     *Compare message timing
     *
     * @param baseVertexDO       baseRelationVertexDO
     * @param oldBaseVertexDO oldBaseRelationVertexDO
     */
    protected boolean compareGraphMessageTimeOrderValid(BaseVertexDO baseVertexDO,
                                                   BaseVertexDO oldBaseVertexDO) {
        // A vertex with nothing stored yet always passes. Otherwise the decision is made by
        // TypeProcessUtil on the two json trees. Subclasses can override this to compare other
        // fields.
        if (oldBaseVertexDO == null) {
            return true;
        }
        return TypeProcessUtil.compareMessageTimeOrderValid(baseVertexDO.getJson(), oldBaseVertexDO.getJson());
    }

    /**
     *Compare message timing
     *
     * @param baseRelationVertexDO       baseRelationVertexDO
     * @param oldBaseRelationVertexDO oldBaseRelationVertexDO
     */
    protected boolean compareMessageTimeOrderValid(BaseRelationVertexDO baseRelationVertexDO,
                                                   BaseRelationVertexDO oldBaseRelationVertexDO) {
        // Same rule for relational rows: a missing old row passes, otherwise the two json trees
        // are compared by TypeProcessUtil.
        if (oldBaseRelationVertexDO == null) {
            return true;
        }
        return TypeProcessUtil.compareMessageTimeOrderValid(baseRelationVertexDO.getJson(),
                oldBaseRelationVertexDO.getJson());
    }
    /**
     *Compare message timing
     *
     * @param srcSysUpdateTime       srcSysUpdateTime
     * @param oldSrcSysUpdateTime oldSrcSysUpdateTime
     * @param collectStartTime   collectStartTime
     * @param oldCollectStartTime oldCollectStartTime
     */
    boolean compareMessageTimeOrderValid(Long srcSysUpdateTime,
                                         Long oldSrcSysUpdateTime,
                                         Long collectStartTime,
                                         Long oldCollectStartTime) {
        // The source update time wins whenever the new one is present, and equal times pass.
        // Examples: (200,100) passes; (100,200) fails even if the collect times would pass. With
        // no new source time, the collect start times decide only when both exist:
        // (null,100,10,20) fails. Any other combination passes.
        if (srcSysUpdateTime != null) {
            if (oldSrcSysUpdateTime == null) {
                return true;
            }
            return srcSysUpdateTime >= oldSrcSysUpdateTime;
        }
        if (oldCollectStartTime != null && collectStartTime != null) {
            return collectStartTime >= oldCollectStartTime;
        }
        return true;
    }

    /**
     * to be re-written by the subclass
     */
    protected List<? extends BaseRelationVertexDO> queryByBelongGuid(Long tenantId, String typeCode, String belongGuid){
        // Default of no old rows; subclasses that can look rows up by owner replace it so the
        // batch merge can find updates and removals.
        return Lists.newArrayList();
    };

    /**
     * 图库数据合并
     *
     * @param baseVertexModel   新数据
     * @param metaSavingContext 血缘数据
     */
    private void mergeGraphVertexData(BaseVertexModel baseVertexModel, MetaSavingContext metaSavingContext) {

        // Converts the model to a graph vertex and registers it in guidBaseVertexMap. The old
        // vertex comes from guidOldGraphVertexMap in the context and is not queried here. No owner
        // data model is passed.
        BaseVertexDO baseVertexDO = convertGraphModelToDO(baseVertexModel, metaSavingContext.getMetaTypeDTO());
        // collection vertex saving data
        metaSavingContext.getGuidBaseVertexMap().put(baseVertexDO.getGuid(), baseVertexDO);
        BaseVertexDO oldBaseVertexDO = metaSavingContext.getGuidOldGraphVertexMap().get(baseVertexDO.getGuid());
        // Proceed with the comparison and merging of data.
        mergeData(baseVertexDO.getGuid(), baseVertexDO, oldBaseVertexDO,
                metaSavingContext.getGuidEntityDataModelMap().get(baseVertexDO.getGuid()),
                null, metaSavingContext);
    }

    /**
     * convert graph model to do
     */
    BaseVertexDO convertGraphModelToDO(BaseVertexModel baseVertexModel, MetaTypeDTO metaTypeDTO) {
        // The type code must have a graph field set in the DTO, for the same reason as in
        // copyProperties. The guid is set after the copy so it survives even when the field set
        // leaves it out.
        Set<String> graphFieldSet = metaTypeDTO.getVertexGraphFieldMap().get(baseVertexModel.getTypeCode());
        T baseVertexDO = copy(baseVertexModel, baseVertexModel.getJson(), graphFieldSet);
        baseVertexDO.setGuid(baseVertexModel.getGuid());
        return baseVertexDO;
    }

    /**
     * copy object
     */
    private T copy(Object source, ObjectNode json, Set<String> graphFieldSet) {
        // Properties named in graphFieldSet map to themselves; any other name maps to null, which
        // Hutool's copier treats as a field to skip.
        Editor<String> keyEditor = (property) -> graphFieldSet.contains(property) ? property : null;
        CopyOptions copyOptions =
                CopyOptions.create().setIgnoreNullValue(true).setFieldNameEditor(keyEditor);
        // The graph class must be instantiable by reflection, since each copy starts from a new
        // empty instance.
        T baseVertexDO = ReflectUtil.newInstanceIfPossible(getGraphClazz());
        BeanUtil.copyProperties(source, baseVertexDO, copyOptions);
        // The json is rebuilt from the source json, limited by TypeProcessUtil to the graph field
        // set.
        baseVertexDO.setJson(TypeProcessUtil.propertyCopy(json, graphFieldSet));
        return baseVertexDO;
    }

    /**
     * 关系库数据合并
     *
     * @param baseVertexModel   新数据
     * @param metaSavingContext 血缘数据
     */
    private void mergeRelationalVertexData(BaseVertexModel baseVertexModel, MetaSavingContext metaSavingContext) {

        // The single-vertex path takes the old row from guidOldRelationVertexMap in the context.
        // It passes no belong guid, so the result is not added to any owner's child operation
        // list.
        BaseRelationVertexDO baseRelationVertexDO = convertModelToDO(baseVertexModel, metaSavingContext.getMetaTypeDTO());
        BaseRelationVertexDO oldBaseRelationVertexDO =
                metaSavingContext.getGuidOldRelationVertexMap().get(baseRelationVertexDO.getGuid());
        // Proceed with the comparison and merging of data.
        mergeData(baseRelationVertexDO, oldBaseRelationVertexDO,
                metaSavingContext.getGuidEntityDataModelMap().get(baseVertexModel.getGuid()), null,
                metaSavingContext);
    }

    /**
     * Builds a relational row holding only the type's relation fields plus guid, typeCode and
     * tenantId. Json is left out of the bean copy and set afterwards from a copy filtered by the
     * same field set. Example: with relation fields {name}, a model with name, guid, typeCode,
     * tenantId and belongGuid yields a row without belongGuid, unless belongGuid is itself a
     * relation field. The type code must have a relation field set, or the editor's contains call
     * fails.
     */
    @Override
    public BaseRelationVertexDO convertModelToDO(BaseVertexModel baseVertexModel, MetaTypeDTO metaTypeDTO) {
        // Structural fields include guid, typCode, tenantId, and metatype fields.
        Set<String> relationFieldSet = metaTypeDTO.getVertexRelationFieldMap().get(baseVertexModel.getTypeCode());
        Editor<String> keyEditor = (property) -> {
            if (relationFieldSet.contains(property) || ("guid".equals(property))
                    || ("typeCode".equals(property)) || ("tenantId".equals(property))) {
                return property;
            }
            return null;
        };
        CopyOptions copyOptions =
                CopyOptions.create().setIgnoreNullValue(true).setIgnoreProperties("json").setFieldNameEditor(keyEditor);
        // The relation class must be instantiable by reflection.
        B relationVertexDO = ReflectUtil.newInstanceIfPossible(getRelationClazz());
        BeanUtil.copyProperties(baseVertexModel, relationVertexDO, copyOptions);
        relationVertexDO.setJson(TypeProcessUtil.propertyCopy(baseVertexModel.getJson(), relationFieldSet));
        return relationVertexDO;
    }

    /**
     * 数据合并
     *
     * @param baseRelationVertexDO   新数据
     * @param oldBaseRelationVertexDO 老数据
     * @param dataModel 数据模型
     * @param belongGuid 属于guid
     * @param metaSavingContext   血缘数据
     */
    private void mergeData(BaseRelationVertexDO baseRelationVertexDO, BaseRelationVertexDO oldBaseRelationVertexDO,
                           EntityDataModel dataModel, String belongGuid, MetaSavingContext metaSavingContext) {
        // Without a data model there is no operate type to act on, so the pair is logged and
        // skipped. The log takes the guid from whichever side is present.
        if (dataModel == null) {
            BaseRelationVertexDO logVertexDO = baseRelationVertexDO != null ? baseRelationVertexDO : oldBaseRelationVertexDO;
            LogUtils.warn(LOGGER, "dataModel is null , guid:{}，typeCode:{} ", logVertexDO.getGuid(),logVertexDO.getTypeCode());
            return;
        }
        List<Pair<BaseRelationVertexDO, OperateDmlEnum>> childVertexOperateList = null;
        // The child operation list exists only for merges under an owner; a null or blank belong
        // guid leaves it null for the saving helpers.
        if (StringUtils.isNotBlank(belongGuid)) {
            Map<String, List<Pair<BaseRelationVertexDO, OperateDmlEnum>>> guidRelationSaveData = metaSavingContext.getGuidContainRelationSaveData();
            childVertexOperateList = guidRelationSaveData.computeIfAbsent(belongGuid, k -> Lists.newArrayList());
        }
        // 关系库保存数据
        Map<String, Map<OperateDmlEnum, List<BaseRelationVertexDO>>> relationSavingData = metaSavingContext.getRelationSavingData();
        // Work is grouped by the data model's type code, and the inner map is created on first
        // use.
        Map<OperateDmlEnum, List<BaseRelationVertexDO>> operateDmlEnumListMap = relationSavingData.computeIfAbsent(dataModel.getTypeCode(), k -> Maps.newHashMap());
        Map<String, BaseRelationVertexDO> guidRelationSaveData = metaSavingContext.getGuidRelationSaveData();
        // 更新或创建
        if (IngestionOperateTypeEnum.UPDATE.name().equalsIgnoreCase(dataModel.getOperateType()) || IngestionOperateTypeEnum.CREATE.name().equalsIgnoreCase(dataModel.getOperateType())) {
            // CREATE and UPDATE are handled alike, matched case-insensitively; whether the old row
            // is replaced, filled in, or a new row is created depends on which sides exist and the
            // complete-data flag.
            processDataComplete(dataModel, metaSavingContext.getGuidEntityDataModelMap().get(belongGuid),
                    baseRelationVertexDO, oldBaseRelationVertexDO, operateDmlEnumListMap, childVertexOperateList, guidRelationSaveData, metaSavingContext);
        }
        // 删除
        else if (IngestionOperateTypeEnum.DELETE.name().equalsIgnoreCase(dataModel.getOperateType()) && oldBaseRelationVertexDO != null) {
            // A DELETE for a guid with no stored row queues nothing, and any other operate type is
            // ignored.
            TypeProcessUtil.addToRelationSavingMap(oldBaseRelationVertexDO, operateDmlEnumListMap, OperateDmlEnum.DELETE, childVertexOperateList, guidRelationSaveData);
        }
    }

    /**
     * 数据合并
     *
     * @param guid   guid
     * @param baseVertexDO   新数据
     * @param oldBaseVertexDO 老数据
     * @param dataModel 数据模型
     * @param belongDataModel 数据模型
     * @param metaSavingContext   血缘数据
     */
    private void mergeData(String guid, BaseVertexDO baseVertexDO, BaseVertexDO oldBaseVertexDO,
                           EntityDataModel dataModel, EntityDataModel belongDataModel, MetaSavingContext metaSavingContext) {
        // A missing data model is skipped; the type code for the log comes from whichever vertex
        // is present.
        if (dataModel == null) {
            LogUtils.warn(LOGGER, "dataModel is null , guid:{}，typeCode:{} ", guid,
                    baseVertexDO != null ? baseVertexDO.getTypeCode() : oldBaseVertexDO.getTypeCode());
            return;
        }
        // 图库保存数据
        Map<String, Map<OperateDmlEnum, List<BaseVertexDO>>> vertexSavingData = metaSavingContext.getVertexSavingData();
        // Graph work is grouped by type code in the same way as relational work, in a separate
        // context map.
        Map<OperateDmlEnum, List<BaseVertexDO>> operateDmlEnumListMap = vertexSavingData.computeIfAbsent(dataModel.getTypeCode(), k -> Maps.newHashMap());
        // 更新或创建
        if (IngestionOperateTypeEnum.UPDATE.name().equalsIgnoreCase(dataModel.getOperateType()) || IngestionOperateTypeEnum.CREATE.name().equalsIgnoreCase(dataModel.getOperateType())) {
            // The complete-data flag is unboxed inside processDataComplete, so a create or update
            // message must carry a non-null flag.
            processDataComplete(dataModel.getIsCompleteData(), baseVertexDO, oldBaseVertexDO, belongDataModel, operateDmlEnumListMap, metaSavingContext.getSaveGuidVertexMap());
        }
        // 删除
        else if (IngestionOperateTypeEnum.DELETE.name().equalsIgnoreCase(dataModel.getOperateType()) && oldBaseVertexDO != null) {
            // A graph DELETE is queued only when a stored vertex exists.
            TypeProcessUtil.addToGraphSavingMap(oldBaseVertexDO, operateDmlEnumListMap, OperateDmlEnum.DELETE, metaSavingContext.getSaveGuidVertexMap());
        }
    }

    /**
     *图库数据合并 DataCompare
     *
     * @param isCompleteData   dataModel 数据模型
     * @param baseVertexDO   新数据
     * @param oldBaseVertexDO 老数据
     */
    private void processDataComplete(Boolean isCompleteData,BaseVertexDO baseVertexDO, BaseVertexDO oldBaseVertexDO,
                                     EntityDataModel belongDataModel, Map<OperateDmlEnum, List<BaseVertexDO>> operateDmlEnumListMap,
                                     Map<String, BaseVertexDO> saveGuidVertexMap) {
        // 新数据和旧数据都不为空
        boolean existsNew = (baseVertexDO != null);
        // Which of the two vertices is present decides the operation below.
        boolean existsOld = (oldBaseVertexDO != null);
        // When both exist, the stored vertex is the object modified and queued, so the instance
        // already held in the context carries the result.
        if (existsNew && existsOld) {
            OperateDmlEnum operateDmlEnum = OperateDmlEnum.UPDATE;
            // Complete data replaces the stored vertex wholesale. Hutool's default copy also
            // carries null values, and the old props are cleared so only the json-derived props
            // remain.
            if (isCompleteData) {
                BeanUtil.copyProperties(baseVertexDO, oldBaseVertexDO);
                if (MapUtils.isNotEmpty(oldBaseVertexDO.props())) {
                    oldBaseVertexDO.props().clear();
                }
            }
            // It must be incremental handling.
            else {
                //Strictly adhere to the hierarchy relationship for fill-in handling.
                processFieldFilling(baseVertexDO,oldBaseVertexDO);
            }
            // put json value
            Map<String, Object> props = TypeProcessUtil.putJsonValueIntoPropsMap(oldBaseVertexDO.getJson());
            // The props are rebuilt from the merged json, so they reflect the final state after
            // either kind of merge.
            oldBaseVertexDO.putAll(props);
            TypeProcessUtil.addToGraphSavingMap(oldBaseVertexDO, operateDmlEnumListMap, operateDmlEnum, saveGuidVertexMap);
        }
        // 新数据为空，旧数据不为空（只有在全量的时候才会走到这里）
        else if (!existsNew && existsOld) {
            // An absent vertex means deleted only for complete data; an incremental message simply
            // did not mention it, so nothing is queued.
            OperateDmlEnum operateDmlEnum = OperateDmlEnum.DELETE;
            if (isCompleteData) {
                TypeProcessUtil.addToGraphSavingMap(oldBaseVertexDO, operateDmlEnumListMap, operateDmlEnum, saveGuidVertexMap);
            }
        }
        //新数据不为空，旧数据为空
        else {
            // The only remaining case is new without old, which is queued as a create after its
            // json is spread into props.
            OperateDmlEnum operateDmlEnum = OperateDmlEnum.CREATE;
            // put json value
            Map<String, Object> props = TypeProcessUtil.putJsonValueIntoPropsMap(baseVertexDO.getJson());
            baseVertexDO.putAll(props);
            TypeProcessUtil.addToGraphSavingMap(baseVertexDO, operateDmlEnumListMap, operateDmlEnum, saveGuidVertexMap);
        }
    }

    /**
     * Field filling
     *
     * @param baseVertexDO   新数据
     * @param oldBaseVertexDO 老数据
     */
    protected void processFieldFilling(BaseVertexDO baseVertexDO,BaseVertexDO oldBaseVertexDO) {
        // Non-null top-level fields of the new vertex overwrite the stored ones, and copy errors
        // are ignored. Example: stored {name:a, desc:b} and new {name:c, desc:null} give {name:c,
        // desc:b}. Json is handled separately by TypeProcessUtil.objectNodeValueCopy.
        BeanUtil.copyProperties(baseVertexDO, oldBaseVertexDO,
                CopyOptions.create().setIgnoreNullValue(true).setIgnoreProperties("json").setIgnoreError(true));
        // If the old data json is empty, create an empty object.
        if (oldBaseVertexDO.getJson() == null) {
            // The stored json is created when missing so the value copy below has a target object.
            oldBaseVertexDO.setJson(objectMapper.createObjectNode());
        }
        // Strictly adhere to the structure to copy json values.
        TypeProcessUtil.objectNodeValueCopy(baseVertexDO.getJson(), oldBaseVertexDO.getJson());
    }

    /**
     *关系库数据合并 DataCompare
     *
     * @param dataModel   dataModel 数据模型
     * @param belongDataModel   数据模型
     * @param baseRelationVertexDO   新数据
     * @param oldBaseRelationVertexDO 老数据
     */
    private void processDataComplete(EntityDataModel dataModel, EntityDataModel belongDataModel,
                                     BaseRelationVertexDO baseRelationVertexDO, BaseRelationVertexDO oldBaseRelationVertexDO,
                                     Map<OperateDmlEnum, List<BaseRelationVertexDO>> operateDmlEnumListMap,
                                     List<Pair<BaseRelationVertexDO, OperateDmlEnum>> childVertexOperateList,
                                     Map<String, BaseRelationVertexDO> guidRelationSaveData,MetaSavingContext metaSavingContext) {
        // Which of the two rows is present decides the operation below.
        boolean existsNew = (baseRelationVertexDO != null);
        boolean existsOld = (oldBaseRelationVertexDO != null);
        // When both exist, the stored row is updated in place and queued as UPDATE, using full
        // replacement or field filling depending on the complete-data flag.
        if (existsNew && existsOld) {
            if(dataModel.getIsCompleteData()){
                completeDataCopy(baseRelationVertexDO, oldBaseRelationVertexDO, metaSavingContext);
            }
            // It must be incremental handling.
            else {
                processFieldFilling(baseRelationVertexDO, oldBaseRelationVertexDO, metaSavingContext);
            }
            TypeProcessUtil.addToRelationSavingMap(oldBaseRelationVertexDO, operateDmlEnumListMap, OperateDmlEnum.UPDATE, childVertexOperateList, guidRelationSaveData);
        }
        // 新数据为空，旧数据不为空（只有在全量的时候才会走到这里）
        else if (!existsNew && existsOld) {
            // Unlike the graph side, an incremental message with the row absent still queues the
            // stored row as an UPDATE, unchanged; only complete data turns absence into a DELETE.
            if (dataModel.getIsCompleteData()) {
                TypeProcessUtil.addToRelationSavingMap(oldBaseRelationVertexDO, operateDmlEnumListMap, OperateDmlEnum.DELETE, childVertexOperateList, guidRelationSaveData);
            }
            else {
                TypeProcessUtil.addToRelationSavingMap(oldBaseRelationVertexDO, operateDmlEnumListMap, OperateDmlEnum.UPDATE, childVertexOperateList, guidRelationSaveData);
            }
        }
        // 新数据不为空，旧数据为空
        else {
            // With no stored row the new row is queued as a CREATE.
            TypeProcessUtil.addToRelationSavingMap(baseRelationVertexDO, operateDmlEnumListMap, OperateDmlEnum.CREATE, childVertexOperateList, guidRelationSaveData);
        }
    }

    /**
     * Field filling
     *
     * @param baseRelationVertexDO   新数据
     * @param oldBaseRelationVertexDO 老数据
     */
    protected void processFieldFilling(BaseRelationVertexDO baseRelationVertexDO,BaseRelationVertexDO oldBaseRelationVertexDO,
                                       MetaSavingContext metaSavingContext) {
        // Same fill rule as the graph variant: non-null top-level fields win, and json values are
        // merged by TypeProcessUtil.objectNodeValueCopy. The context parameter is not read here,
        // but it lets subclass overrides use it.
        BeanUtil.copyProperties(baseRelationVertexDO, oldBaseRelationVertexDO,
                CopyOptions.create().setIgnoreNullValue(true).setIgnoreProperties("json").setIgnoreError(true));
        // If the old data json is empty, create an empty object.
        if (oldBaseRelationVertexDO.getJson() == null) {
            // A missing stored json is replaced by an empty object before the merge.
            oldBaseRelationVertexDO.setJson(objectMapper.createObjectNode());
        }
        // Strictly adhere to the structure to copy json values.
        TypeProcessUtil.objectNodeValueCopy(baseRelationVertexDO.getJson(), oldBaseRelationVertexDO.getJson());
    }

    /**
     * copy complete data
     *
     * @param baseRelationVertexDO   new data
     * @param oldBaseRelationVertexDO old data
      */
    protected void completeDataCopy(BaseRelationVertexDO baseRelationVertexDO, BaseRelationVertexDO oldBaseRelationVertexDO,
                                    MetaSavingContext metaSavingContext) {
        // The names in GraphConstant.BASE_DO_FIELDS are passed as properties to ignore, so the
        // stored row keeps those. All other properties, including null ones and json, come from
        // the new row.
        BeanUtil.copyProperties(baseRelationVertexDO, oldBaseRelationVertexDO, GraphConstant.BASE_DO_FIELDS);
    }

    /**
     * convert the props of BaseVertexDO to json and assign it to BaseVertexDO.
     */
    void assignJsonField(BaseVertexDO baseVertexDO) {
        // Vertices with no props keep their current json unchanged.
        if (MapUtils.isEmpty(baseVertexDO.props())) {
            return;
        }
        // Otherwise the json is rebuilt from the vertex's props map.
        baseVertexDO.setJson(TypeProcessUtil.processPropsToJson(baseVertexDO.props()));
    }

    /**
     * Does nothing here; subclasses that track removed vertices override it.
     */
    @Override
    public void processRemoveVertexList(String guid, String belongGuid, MetaSavingContext metaSavingContext) {

    }
}
