/*
 * Static helpers that shape entity and relation data for graph storage. They move values between
 * Jackson ObjectNode trees and plain maps, converting key case in both directions. They build
 * EntityDataModel payloads for entity, delete and edge operations, and append vertex and edge
 * objects to per-operation batches keyed by OperateDmlEnum. checkFieldEquals detects changes by
 * reading each attribute through getValue. compareMessageTimeOrderValid decides whether a new
 * message is at least as recent as the stored one, using the timestamp fields that
 * buildEntityDataModel copies into child nodes.
 */
package com.rallavex.bigmeta.service.utils;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.rallavex.bigmeta.common.util.JsonObjectUtil;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseEdgeDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseRelationVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseVertexDO;
import com.rallavex.bigmeta.dao.dataobj.metalake.MetaTypeAttributeDO;
import com.rallavex.bigmeta.dao.dataobj.metalake.MetaTypeDO;
import com.rallavex.bigmeta.graphservice.enums.OperateDmlEnum;
import com.rallavex.bigmeta.graphservice.model.EntityDataModel;
import com.rallavex.bigmeta.lake.metaversion.utils.DigestUtil;
import com.rallavex.bigmeta.metalake.enums.ColumnTypeEnum;
import com.rallavex.bigmeta.metalake.enums.ErTypeEnum;
import com.rallavex.bigmeta.service.constant.GraphConstant;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 实体维护工具类
 */
public class TypeProcessUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(TypeProcessUtil.class);

    /**
     * filterFields 表示需要过滤的字段，包括使用@JsonIgnore注解的字段 和 不想打印日志的字段
     * 递归查找类上字段，直到 Object
     *
     * @param filterFieldSet 过滤字段
     * @param clazz          类
     * @param fieldSet       已收集字段集
     *
     * @return 存有属性的字段集合，不包含过滤字段
     */
    public static Set<String> parseClassFieldSet(Set<String> filterFieldSet, Class clazz, Set<String> fieldSet) {
        // getDeclaredFields returns private and static fields too; a name already added from a
        // subclass collapses in the set. filterFieldSet must be non-null.
        Field[] declaredFields = clazz.getDeclaredFields();
        for (Field declaredField : declaredFields) {
            if (!filterFieldSet.contains(declaredField.getName())) {
                fieldSet.add(declaredField.getName());
            }
        }
        // 继续遍历
        if (clazz.getSuperclass() != null) {
            // Recursion ends at Object, whose superclass is null; the same fieldSet is filled at
            // every level and then returned.
            parseClassFieldSet(filterFieldSet, clazz.getSuperclass(), fieldSet);
        }
        return fieldSet;
    }

    /**
     * 过滤去除除外部属性，保存在外部属性内，并从json节点内删除字段
     *
     * @param data         数据
     * @param flatFieldSet 需要摊平存储的字段
     */
    public static ObjectNode parseToObjectNodeAndFilterExternalFields(ObjectNode data, Set<String> flatFieldSet) {
        // Moves fields out of data: a field not in flatFieldSet and not JSON null is copied to the
        // new node and removed from data. Example: data {a:1, b:null, c:2} with flatFieldSet {c}
        // returns {a:1} and leaves data as {b:null, c:2}.
        ObjectNode objectNode = objectMapper.createObjectNode();
        Iterator<Map.Entry<String, JsonNode>> fieldsIterator = data.fields();
        while (fieldsIterator.hasNext()) {
            Map.Entry<String, JsonNode> next = fieldsIterator.next();
            if (!flatFieldSet.contains(next.getKey())) {
                if (!next.getValue().isNull()) {
                    objectNode.set(next.getKey(), next.getValue());
                    // Removing through the iterator lets data change during the loop; removing
                    // through data itself would break the iteration.
                    fieldsIterator.remove();
                }
            }
        }
        return objectNode;
    }

    /**
     * @param graphLabel Db / Table / Column
     *
     * @return 转java命名风格后的类型名
     */
    public static String labelUnderToCamel(String graphLabel) {
        // 避免在StrUtil.toCamelCase中出现npe
        if (StringUtils.isBlank(graphLabel)) {
            return null;
        }
        // Converts an underscore label to upper camel case, e.g. "db_table" becomes "dbTable" and
        // then "DbTable".
        return StrUtil.upperFirst(StrUtil.toCamelCase(graphLabel));
    }

    public static String buildGuidHash(String guid) {
        // Uses the same DigestUtil.md5 digest that buildEdgeQueryKey applies to edge keys.
        return DigestUtil.md5(guid);
    }

    public static String buildEdgeQueryKey(String typeCode, String srcGuid, String dstGuid, Long rank) {
        // Hashes the plain edge key, so the same type, endpoints and rank always give the same
        // query key.
        return DigestUtil.md5(buildEdgeKey(typeCode, srcGuid, dstGuid, rank));
    }

    public static String buildEdgeKey(String typeCode, String srcGuid, String dstGuid, Long rank) {
        // Parts are joined with underscores, e.g. ("T","a","b",1L) gives "T_a_b_1"; a null rank is
        // written as "null".
        return typeCode + "_" + srcGuid + "_" + dstGuid + "_" + rank;
    }

    /**
     * 支持嵌套属性浅拷贝
     *
     * @param srcObjectNode 源数据
     * @param dstObjectNode 目标数据
     */
    public static void objectNodeValueCopy(ObjectNode srcObjectNode, ObjectNode dstObjectNode) {
        // A null ignore set means every field is copied.
        objectNodeValueCopy(srcObjectNode, dstObjectNode, null);
    }

    /**
     * 支持嵌套属性浅拷贝
     *
     * @param srcObjectNode 源数据
     * @param dstObjectNode 目标数据
     * @param ignoreFieldSet 忽略字段集
     */
    public static void objectNodeValueCopy(ObjectNode srcObjectNode, ObjectNode dstObjectNode,
        Set<String> ignoreFieldSet) {
        // A null source copies nothing; dstObjectNode must be non-null.
        if(srcObjectNode == null) {
            return;
        }
        Iterator<Map.Entry<String, JsonNode>> fields = srcObjectNode.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> next = fields.next();
            if (next.getValue() == null) {
                continue;
            }
            if (ignoreFieldSet == null || !ignoreFieldSet.contains(next.getKey())) {
                // The same JsonNode instance is set on the destination, so nested objects are
                // shared rather than duplicated, and a destination key with the same name is
                // overwritten.
                dstObjectNode.set(next.getKey(), next.getValue());
            }
        }
    }

    public static ObjectNode processPropsToJson(Map<String, Object> props) {
        // A new node is returned every time, empty for a null or empty map.
        ObjectNode objectNode = objectMapper.createObjectNode();
        if (MapUtils.isEmpty(props)) {
            return objectNode;
        }
        Set<String> keySet = props.keySet();
        for (String key : keySet) {
            Object o = props.get(key);
            if (o == null) {
                continue;
            }
            // Keys become camel case, e.g. "src_guid" becomes "srcGuid"; if two keys convert to
            // the same name, whichever is written last stays.
            String camelCase = StrUtil.toCamelCase(key);
            if (o instanceof String) {
                objectNode.put(camelCase, String.valueOf(o));
            } else if (o instanceof Double) {
                objectNode.put(camelCase, (Double) o);
            } else if (o instanceof Long) {
                objectNode.put(camelCase, (Long) o);
            } else if (o instanceof Integer) {
                objectNode.put(camelCase, (Integer) o);
            } else if (o instanceof Boolean) {
                objectNode.put(camelCase, (Boolean) o);
            } else {
                // Any other type, such as Float, BigDecimal or a nested map, is stored as its
                // String.valueOf text, so it is read back as a string, not a number.
                objectNode.put(camelCase, String.valueOf(o));
            }
        }
        return objectNode;
    }

    public static Map<String, Object> putJsonValueIntoPropsMap(ObjectNode json) {
        Map<String, Object> props = Maps.newHashMap();
        if (json == null) {
            return props;
        }
        Iterator<Map.Entry<String, JsonNode>> fields = json.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> next = fields.next();
            JsonNode value = next.getValue();
            if (value == null) {
                continue;
            }
            // Reverse of processPropsToJson: keys go back to underscore case, e.g. "srcGuid"
            // becomes "src_guid".
            String key = StrUtil.toUnderlineCase(next.getKey());
            if (value.isTextual()) {
                props.put(key, value.asText());
            } else if (value.isDouble() || value.isBigDecimal()) {
                // BigDecimal nodes are narrowed to double here.
                props.put(key, value.asDouble());
            } else if (value.isLong()) {
                props.put(key, value.asLong());
            } else if (value.isInt()) {
                props.put(key, value.asInt());
            } else {
                if (value.isBoolean()) {
                    props.put(key, value.asBoolean());
                } else {
                    // Arrays, objects, JSON nulls and numeric kinds such as float or BigInteger
                    // nodes are stored as their JSON text.
                    props.put(key, value.toString());
                }
            }
        }
        return props;
    }

    /**
     * 将{@link ObjectNode}类型转换为<code>Map<String, Object></code>类型
     *
     * @param objectNode ObjectNode对象
     *
     * @return 返回<code>Map<String, Object></code>类型Map对象
     */
    public static Map<String, Object> flattenObjectNodeToMap(ObjectNode objectNode) {
        if (objectNode == null) {
            return Maps.newHashMap();
        }
        // Unlike putJsonValueIntoPropsMap, keys keep their names, and nested objects and arrays
        // become maps and lists through Jackson's conversion.
        return objectMapper.convertValue(objectNode, new TypeReference<Map<String, Object>>() {});
    }

    /**
     * 比较两个json节点的 消息时间顺序
     *
     * @param json
     * @param oldJson
     *
     * @return
     */
    public static boolean compareMessageTimeOrderValid(ObjectNode json, ObjectNode oldJson) {
        // Returns true when json may replace oldJson; if either side is missing, the new message
        // is accepted.
        if (json == null || oldJson == null) {
            return true;
        }
        JsonNode srcSysUpdateTimeNode = json.get("srcSysUpdateTime");
        JsonNode oldSrcSysUpdateTimeNode = oldJson.get("srcSysUpdateTime");
        // srcSysUpdateTime takes precedence: once the new node has it, collectStartTime is
        // ignored. The two values are compared only when both are long nodes; otherwise the new
        // message is accepted. Example: new 200 against old 100 or 200 gives true, and new 100
        // against old 200 gives false.
        if (srcSysUpdateTimeNode != null) {
            if (!srcSysUpdateTimeNode.isLong()) {
                return true;
            }
            // 如果老的node不存在为true
            if (oldSrcSysUpdateTimeNode == null) {
                return true;
            }
            if (!oldSrcSysUpdateTimeNode.isLong()) {
                return true;
            }
            return srcSysUpdateTimeNode.asLong() >= oldSrcSysUpdateTimeNode.asLong();
        } else {
            // Fallback when the new message has no srcSysUpdateTime. It is accepted if either side
            // lacks collectStartTime or the old value is not a long node; otherwise the two values
            // are compared with >=.
            JsonNode collectStartTimeNode = json.get("collectStartTime");
            JsonNode oldCollectStartTimeNode = oldJson.get("collectStartTime");
            if (oldCollectStartTimeNode == null) {
                return true;
            }
            if (collectStartTimeNode != null) {
                if (!oldCollectStartTimeNode.isLong()) {
                    return true;
                }
                return collectStartTimeNode.asLong() >= oldCollectStartTimeNode.asLong();
            } else {
                return true;
            }
        }
    }

    /**
     * 两个转为json的DO不用的字段不比较
     * @param id
     * @param metaTypeDO
     * @param srcObjectNode
     * @param dstObjectNode
     *
     * @return 返回两个对象指定属性值是否相等,相等为true,否则为false
     */
    public static boolean checkFieldEquals(Long id, MetaTypeDO metaTypeDO, ObjectNode srcObjectNode, ObjectNode dstObjectNode) {
        // Returns false at the first attribute whose values differ, after logging it; if no
        // attribute is comparable, the result is true.
        for (MetaTypeAttributeDO attribute : metaTypeDO.getAttributes()) {
            // ARRAY and JSON attributes are never compared.
            if (!ColumnTypeEnum.ARRAY.name().equals(attribute.getDataType()) && !ColumnTypeEnum.JSON.name().equals(attribute.getDataType())) {
                // For Column the caliber fields are skipped as well, and so is content for
                // LineageSqlTag below.
                if (metaTypeDO.getTypeCode().equals("Column") && ("caliberFunction".equals(attribute.getCode()) || "caliberExpression".equals(attribute.getCode()) || "caliberSql".equals(attribute.getCode()))) {
                    // 跳过不比较
                    continue;
                }

                if (metaTypeDO.getTypeCode().equals("LineageSqlTag") && ("content".equals(attribute.getCode()))) {
                    // 跳过不比较
                    continue;
                }
                JsonNode srcJson = getValue(attribute.getCode(), srcObjectNode, true);
                JsonNode targetJson = getValue(attribute.getCode(), dstObjectNode, false);
                // Numbers are compared by their JSON text, so an int 1 and a double 1.0 ("1"
                // against "1.0") count as different.
                if (srcJson != null && targetJson != null && srcJson.isNumber() && targetJson.isNumber()) {
                    if (!ObjectUtil.equals(srcJson.toString(), targetJson.toString())) {
                        LogUtils.info(LOGGER, "value not equals,id:{}, typeCode: {}, attribute:{}, srcJsonNode:{},targetJson:{} ", id, metaTypeDO.getTypeCode(), attribute.getCode(), srcJson.toString(), targetJson.toString());
                        return false;
                    }
                } else if (srcJson != null && targetJson != null && srcJson.isTextual() && targetJson.isTextual()) {
                    // Text counts as equal when the source starts with the target, e.g. source
                    // "abcdef" and target "abc" match; an empty target therefore matches any
                    // source text.
                    if (!srcJson.asText().equals(targetJson.asText()) && !srcJson.asText().startsWith(targetJson.asText())) {
                        LogUtils.info(LOGGER, "value not equals,id:{}, typeCode: {}, attribute:{}, srcJsonNode:{},targetJson:{} ",
                            id, metaTypeDO.getTypeCode(), attribute.getCode(),
                            srcJson == null ? null : srcJson.toString(),
                            targetJson == null ? null : targetJson.toString());
                        return false;
                    }
                } else {
                    // Mixed or missing values fall back to node equality; two nulls are equal, and
                    // every key in FILTER_FIELD_SET gets null from getValue.
                    if (!ObjectUtil.equals(srcJson, targetJson)) {
                        LogUtils.info(LOGGER, "value not equals,id:{}, typeCode: {}, attribute:{}, srcJsonNode:{},targetJson:{} ",
                            id, metaTypeDO.getTypeCode(), attribute.getCode(),
                            srcJson == null ? null : srcJson.toString(),
                            targetJson == null ? null : targetJson.toString());
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Looks an attribute up inside a nested "json" object first, then at the top level. Source
     * data uses the key as given, and target data uses its underscore form, e.g. "tableName" is
     * looked up as json.table_name. Keys in FILTER_FIELD_SET always yield null, and isSrcData is
     * unboxed, so it must be non-null.
     */
    private static JsonNode getValue(String key, ObjectNode objectNode, Boolean isSrcData) {
        if (GraphConstant.FILTER_FIELD_SET.contains(key)) {
            return null;
        }
        JsonNode jsonNode = objectNode.get("json");
        if(jsonNode == null) {
            return objectNode.get(key);
        }
        JsonNode jsonFieldValue;
        if (isSrcData) {
            jsonFieldValue = jsonNode.get(key);
        } else {
            jsonFieldValue = jsonNode.get(StrUtil.toUnderlineCase(key));
        }
        if(jsonFieldValue == null) {
            return  objectNode.get(key);
        }
        return jsonFieldValue;
    }

    public static EntityDataModel buildDeleteModel(String typeCode, ObjectNode deleteObjectNode, String guid) {
        // Starts from a DELETE model whose data already holds the guid, then adds the remaining
        // fields of deleteObjectNode.
        EntityDataModel deleteModel = buildRemoveEntityDataModel(typeCode, guid);
        Iterator<Map.Entry<String, JsonNode>> deleteFields = deleteObjectNode.fields();
        while (deleteFields.hasNext()) {
            Map.Entry<String, JsonNode> next = deleteFields.next();

            // Keys in FILTER_FIELD_SET and oldTableGuid are left out. Any other key overwrites a
            // same-named value in the data node, so an unfiltered guid in the input replaces the
            // one passed in.
            if (!GraphConstant.FILTER_FIELD_SET.contains(next.getKey())
                && !"oldTableGuid".equals(next.getKey())) {
                deleteModel.getData().set(next.getKey(), next.getValue());
            }
        }
        return deleteModel;
    }

    public static EntityDataModel buildRemoveEntityDataModel(String typeCode, String guid) {
        return buildEntityDataModel(typeCode, guid, OperateDmlEnum.DELETE, true);
    }

    public static EntityDataModel buildEntityDataModel(String typeCode, String guid, OperateDmlEnum operateDmlEnum, Boolean isCompleteData) {
        EntityDataModel entityDataModel = new EntityDataModel();
        entityDataModel.setIsCompleteData(isCompleteData);
        entityDataModel.setOperateType(operateDmlEnum.name());
        entityDataModel.setTypeCode(typeCode);
        entityDataModel.setErType(ErTypeEnum.ENTITY.getCode());
        // The data node starts with only the guid; callers add the other fields.
        ObjectNode dataDetailObjectNode = objectMapper.createObjectNode();
        dataDetailObjectNode.put("guid", guid);
        entityDataModel.setData(dataDetailObjectNode);
        entityDataModel.setErType(ErTypeEnum.ENTITY.getCode());
        return entityDataModel;
    }

    /**
     * 新增到点集对象集合内
     *
     * @param baseRelationVertexDO       关系节点
     * @param operateDmlEnumListMap      操作关系集
     * @param operateDmlEnum             操作标示
     * @param childVertexOperateList     Key通过操作关系 关联所有操作
     * @param guidRelationSaveData       所有操作的安全点集，按guid操作
     */
    public static void addToRelationSavingMap(BaseRelationVertexDO baseRelationVertexDO,
        Map<OperateDmlEnum, List<BaseRelationVertexDO>> operateDmlEnumListMap,
                                          OperateDmlEnum operateDmlEnum,
                                          List<Pair<BaseRelationVertexDO, OperateDmlEnum>> childVertexOperateList,
                                          Map<String, BaseRelationVertexDO> guidRelationSaveData) {
        // A single timestamp is taken, so a created vertex gets identical create and update times.
        // Any operation other than CREATE or UPDATE, such as DELETE, sets both the update and the
        // delete time.
        LocalDateTime now = LocalDateTime.now();
        if (operateDmlEnum == OperateDmlEnum.CREATE) {
            baseRelationVertexDO.setGmtUpdate(now);
            baseRelationVertexDO.setGmtCreate(now);
        } else if (operateDmlEnum == OperateDmlEnum.UPDATE) {
            baseRelationVertexDO.setGmtUpdate(now);
        } else {
            baseRelationVertexDO.setGmtUpdate(now);
            baseRelationVertexDO.setGmtDelete(now);
        }

        // The per-operation list is created on first use; an existing but empty list is replaced
        // rather than appended to. Lists.newArrayList returns a mutable list, so later calls can
        // add to it.
        List<BaseRelationVertexDO> baseDoList = operateDmlEnumListMap.get(operateDmlEnum);
        if (CollectionUtils.isEmpty(baseDoList)) {
            operateDmlEnumListMap.put(operateDmlEnum, Lists.newArrayList(baseRelationVertexDO));
        } else {
            baseDoList.add(baseRelationVertexDO);
        }
        // Keyed by guid: a later vertex with the same guid replaces the earlier one here, while
        // both stay in the operation list.
        guidRelationSaveData.put(baseRelationVertexDO.getGuid(), baseRelationVertexDO);
        // The child list is optional; when it is null, the (vertex, operation) pair is not
        // recorded.
        if (childVertexOperateList != null) {
            childVertexOperateList.add(new ImmutablePair<>(baseRelationVertexDO, operateDmlEnum));
        }
    }

    /**
     * 新增到点集对象集合内
     *
     * @param baseVertexDO         关系节点
     * @param operateDmlEnumListMap 操作集
     * @param operateDmlEnum        操作标示
     * @param saveGuidVertexMap     最终操作点集
     */
    public static void addToGraphSavingMap(BaseVertexDO baseVertexDO,
                                          Map<OperateDmlEnum, List<BaseVertexDO>> operateDmlEnumListMap,
                                          OperateDmlEnum operateDmlEnum,
                                          Map<String, BaseVertexDO> saveGuidVertexMap) {


        // Same batching as addToRelationSavingMap, but no timestamps are set.
        List<BaseVertexDO> baseVertexDOList = operateDmlEnumListMap.get(operateDmlEnum);
        if (CollectionUtils.isEmpty(baseVertexDOList)) {
            operateDmlEnumListMap.put(operateDmlEnum, Lists.newArrayList(baseVertexDO));
        } else {
            baseVertexDOList.add(baseVertexDO);
        }
        saveGuidVertexMap.put(baseVertexDO.getGuid(), baseVertexDO);
    }

    /**
     * 新增到边对象集合内
     *
     * @param baseEdgeDO                    关系边
     * @param operateDmlEnumListMap         关系集合
     * @param operateDmlEnum                操作标示
     */
    public static void addToGraphEdgeSavingMap(BaseEdgeDO baseEdgeDO,
                                           Map<OperateDmlEnum, List<BaseEdgeDO>> operateDmlEnumListMap,
                                           OperateDmlEnum operateDmlEnum) {
        // Edges are only batched by operation; there is no guid map, so repeated edges all stay in
        // the list.
        List<BaseEdgeDO> baseEdgeDoList = operateDmlEnumListMap.get(operateDmlEnum);
        if (CollectionUtils.isEmpty(baseEdgeDoList)) {
            operateDmlEnumListMap.put(operateDmlEnum, Lists.newArrayList(baseEdgeDO));
        } else {
            baseEdgeDoList.add(baseEdgeDO);
        }

    }

    /**
     * 白名单筛选过滤
     *
     * @param objectNode     ObjectNode对象
     * @param validFieldSet  过滤字段
     * @return
     */
    public static ObjectNode propertyCopy(ObjectNode objectNode, Set<String> validFieldSet) {
        ObjectNode newObjectNode = objectMapper.createObjectNode();
        if(objectNode == null) {
            return newObjectNode;
        }
        Iterator<Map.Entry<String, JsonNode>> fields = objectNode.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> next = fields.next();
            // A null whitelist copies every field; values are shared, not deep-copied, and a null
            // objectNode gives an empty node.
            if(validFieldSet == null || validFieldSet.contains(next.getKey())) {
                newObjectNode.set(next.getKey(), next.getValue());
            }
        }
        return newObjectNode;
    }

    /**
     * 构建删除数值
     *
     * @return
     */
    public static Long buildDeleteValue() {
        // Joins the current epoch milliseconds with a random multiple of 10000 from 10000 to
        // 90000, which always has five digits. Example: millis 1234567890123 and factor 3 give
        // 123456789012330000; with 13-digit millis, the 18-digit result fits in a long.
        return Long.parseLong(String.format("%s%s", System.currentTimeMillis(),
            (int) (Math.random() * 9 + 1) * 10000));
    }

    public static EntityDataModel buildEntityDataModel(JsonNode jsonNode, String typeCode, EntityDataModel dataModel) {
        // A child that is not a JSON object is logged and returned as null, so callers must handle
        // a null model.
        if(!(jsonNode instanceof ObjectNode)) {
            LogUtils.info(LOGGER, "child node is not a ObjectNode, skip, jsonNode:{}", JsonObjectUtil.toString(jsonNode));
            return null;
        }
        ObjectNode objectNode = (ObjectNode) jsonNode;
        // The parent's collectStartTime and srcSysUpdateTime are written into the child node
        // itself, so compareMessageTimeOrderValid orders child messages by the parent's times.
        JsonNode collectStartTime = dataModel.getData().get("collectStartTime");
        if(collectStartTime != null) {
            objectNode.set("collectStartTime", collectStartTime);
        }

        JsonNode srcSysUpdateTime = dataModel.getData().get("srcSysUpdateTime");
        if(srcSysUpdateTime != null) {
            objectNode.set("srcSysUpdateTime", srcSysUpdateTime);
        }
        EntityDataModel entityDataModel = new EntityDataModel();
        entityDataModel.setTypeCode(typeCode);
        // Completeness comes from isChildrenCompleteData when it is set, and from the parent's own
        // flag otherwise.
        entityDataModel.setIsCompleteData(dataModel.getIsChildrenCompleteData() == null? dataModel.getIsCompleteData(): dataModel.getIsChildrenCompleteData());
        entityDataModel.setOperateType(dataModel.getOperateType());
        entityDataModel.setErType(ErTypeEnum.ENTITY.getCode());
        entityDataModel.setData(objectNode);
        return entityDataModel;
    }

    public static EntityDataModel buildEdgeEntityDataModel(String typeCode, String srcGuid, String dstGuid, ObjectNode json, OperateDmlEnum operateDmlEnum) {
        EntityDataModel edgeEntityDataModel = new EntityDataModel();
        // Edge models are always marked as incomplete data.
        edgeEntityDataModel.setIsCompleteData(false);
        edgeEntityDataModel.setOperateType(operateDmlEnum.name());
        edgeEntityDataModel.setTypeCode(typeCode);
        edgeEntityDataModel.setErType(ErTypeEnum.RELATIONSHIP.getCode());
        ObjectNode dataDetailObjectNode = objectMapper.createObjectNode();
        dataDetailObjectNode.put("srcGuid", srcGuid);
        dataDetailObjectNode.put("dstGuid", dstGuid);
        if(json != null) {
            // setAll runs after srcGuid and dstGuid are put, so same-named keys in json override
            // the passed guids.
            dataDetailObjectNode.setAll(json);
        }

        edgeEntityDataModel.setData(dataDetailObjectNode);
        return edgeEntityDataModel;
    }

    /**
     * 解析SQL的GUID集合
     * @param json
     *
     * @return
     */
    public static Set<String> getGuidSet(ObjectNode json, String key) {
        // Keeps only the text elements of the array under key; a missing or non-array value gives
        // an empty set, and duplicates collapse. json must be non-null.
        Set<String> guidSet = Sets.newHashSet();
        JsonNode arrayNode = json.get(key);
        if (arrayNode != null && arrayNode.isArray()) {
            for (JsonNode node : arrayNode) {
                if(node != null && node.isTextual()) {
                    guidSet.add(node.asText());
                }
            }
        }
        return guidSet;
    }

    /**
     * Shared, non-final mapper behind every node this class creates or converts. Static
     * initialization sets it before any method here can run, even though it is declared last.
     */
    public static ObjectMapper objectMapper = JsonObjectUtil.OBJECT_MAPPER;

}
