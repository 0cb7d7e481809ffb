/*
 * Builds type-system attribute definitions from controller input. The two request builders turn
 * one user-defined attribute into a MetaTypeAttributeRequest, either for a relationship stored in
 * the graph or for an entity stored relationally, under the current session's tenant. The two list
 * builders return the fixed system attributes given to every new entity type or relationship type.
 * Each method fills a fresh extension map with the operator and the current time, and there is no
 * shared mutable state, so the methods can be called in any order.
 */
package com.rallavex.bigmeta.controller.web.utils;

import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.controller.web.relation.request.AttributeRequest;
import com.rallavex.bigmeta.lake.typesystem.service.dto.MetaTypeAttributeRequest;
import com.rallavex.bigmeta.metalake.enums.ErTypeEnum;
import com.rallavex.bigmeta.metalake.enums.StorageEnum;
import com.rallavex.bigmeta.metalake.model.MetaTypeAttributeModel;
import com.rallavex.bigmeta.service.utils.DateFormatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetaTypeUtil {

    /**
     * Keys of the extension map, plus the code and display name shared by the built-in "id" and
     * "name" attributes.
     */
    private static final String OPERATOR = "operator";
    private static final String UPDATE_TIME = "updateTime";
    private static final String ID = "id";
    private static final String STRING = "String";
    private static final String NAME = "name";

    public static MetaTypeAttributeRequest buildRelationAttribute(AttributeRequest request, String operator) {
        // The initial capacity of 8 leaves room for the two entries without resizing.
        Map<String, String> extendMap = new HashMap<>(8);
        extendMap.put(OPERATOR, operator);
        extendMap.put(UPDATE_TIME, DateFormatUtil.now());
        // User-added relationship attributes are never primary keys and stay editable. Their data
        // type comes from getType(), unlike the entity variant's getDataType().
        return MetaTypeAttributeRequest.builder()
                .belongsTypeCode(request.getRelationCode())
                .belongsErType(ErTypeEnum.RELATIONSHIP.getCode())
                .tenantId(SessionUtil.getTenantId())
                .code(request.getCode())
                .name(request.getName())
                .dataType(request.getType())
                .desc(request.getDescription())
                .isPrimaryKey(false)
                .isAffectVersion(false)
                .editable(Boolean.TRUE)
                .storage(StorageEnum.GRAPH)
                .externalMap(extendMap)
                .build();
    }

    /**
     * This overload is selected by the entity-package AttributeRequest type. It mirrors the
     * relationship builder except for ENTITY and RELATIONAL storage.
     */
    public static MetaTypeAttributeRequest buildEntityAttribute(com.rallavex.bigmeta.controller.web.entity.request.AttributeRequest request,
            String operator) {
        Map<String, String> extendMap = new HashMap<>(8);
        extendMap.put(OPERATOR, operator);
        extendMap.put(UPDATE_TIME, DateFormatUtil.now());
        return MetaTypeAttributeRequest.builder()
                .belongsTypeCode(request.getEntityCode())
                .belongsErType(ErTypeEnum.ENTITY.getCode())
                .tenantId(SessionUtil.getTenantId())
                .code(request.getCode())
                .name(request.getName())
                .dataType(request.getDataType())
                .desc(request.getDescription())
                .isPrimaryKey(false)
                .isAffectVersion(false)
                .editable(true)
                .storage(StorageEnum.RELATIONAL)
                .externalMap(extendMap)
                .build();
    }

    /**
     * Returns three read-only system attributes. The list order is guid, id, name, but the
     * position values are id=0, name=1 and guid=2, so the order in the list is not the position
     * order.
     */
    public static List<MetaTypeAttributeModel> buildEntityAttribute(String operator, Integer source) {
        List<MetaTypeAttributeModel> attributeModels = new ArrayList<>();
        // now() is called once, so all three models carry the same update time, and the one map
        // object is handed to each builder.
        Map<String, String> extendMap = new HashMap<>(8);
        extendMap.put(OPERATOR, operator);
        extendMap.put(UPDATE_TIME, DateFormatUtil.now());

        // "id" is the only primary key among the entity system attributes.
        MetaTypeAttributeModel id = MetaTypeAttributeModel.builder()
                .code(ID)
                .desc("identify an entity")
                .name(ID)
                .source(source)
                .dataType(STRING)
                .position(0)
                .isPrimaryKey(true)
                .isAffectVersion(false)
                .editable(false)
                .storage(StorageEnum.RELATIONAL)
                .externalMap(extendMap)
                .build();

        MetaTypeAttributeModel name = MetaTypeAttributeModel.builder()
                .code(NAME)
                .desc("name an entity")
                .name(NAME)
                .source(source)
                .dataType(STRING)
                .position(1)
                .isPrimaryKey(false)
                .isAffectVersion(false)
                .editable(false)
                .storage(StorageEnum.RELATIONAL)
                .externalMap(extendMap)
                .build();

        // guid uses StorageEnum.ALL, while id and name are RELATIONAL only.
        MetaTypeAttributeModel guid = MetaTypeAttributeModel.builder()
                .code("guid")
                .desc("guid")
                .name("guid")
                .source(source)
                .dataType(STRING)
                .position(2)
                .isPrimaryKey(false)
                .isAffectVersion(false)
                .editable(false)
                .storage(StorageEnum.ALL)
                .externalMap(extendMap)
                .build();
        // guid is added first even though its position is 2.
        attributeModels.add(guid);
        attributeModels.add(id);
        attributeModels.add(name);
        return attributeModels;
    }
    /**
     * Returns the graph-stored endpoint attributes of a relationship type. Here the list order
     * matches position: srcGuid at 0, then dstGuid at 1.
     */
    public static List<MetaTypeAttributeModel> buildRelationAttribute(String operator, Integer source) {
        List<MetaTypeAttributeModel> attributeModels = new ArrayList<>();
        Map<String, String> extendMap = new HashMap<>(8);
        extendMap.put(OPERATOR, operator);
        extendMap.put(UPDATE_TIME, DateFormatUtil.now());

        // Only the source endpoint is marked as a primary key. The destination endpoint is not.
        MetaTypeAttributeModel srcGuid = MetaTypeAttributeModel.builder()
                .code("srcGuid")
                .desc("src guid an relation")
                .name("srcGuid")
                .source(source)
                .dataType(STRING)
                .position(0)
                .isPrimaryKey(true)
                .isAffectVersion(false)
                .editable(false)
                .storage(StorageEnum.GRAPH)
                .externalMap(extendMap)
                .build();

        MetaTypeAttributeModel dstGuid = MetaTypeAttributeModel.builder()
                .code("dstGuid")
                .desc("dst guid an relation")
                .name("dstGuid")
                .source(source)
                .dataType(STRING)
                .position(1)
                .isPrimaryKey(false)
                .isAffectVersion(false)
                .editable(false)
                .storage(StorageEnum.GRAPH)
                .externalMap(extendMap)
                .build();
        attributeModels.add(srcGuid);
        attributeModels.add(dstGuid);
        return attributeModels;
    }

}
