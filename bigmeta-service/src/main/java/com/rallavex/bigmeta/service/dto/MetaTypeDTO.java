/*
 * Indexes type definitions for lookup. init sorts each model into entity (vertex) or relationship
 * (edge) maps keyed by typeCode and builds field-name sets for each type. The getters then answer
 * from those maps. Vertex types also get their fields split by storage (relational, graph or
 * both), a field-to-child-typeCode map and a set of version-affecting fields. Edge types get only
 * the model and its valid field set. init must run before any lookup, which otherwise throws or
 * returns null.
 */
package com.rallavex.bigmeta.service.dto;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.metalake.enums.ErTypeEnum;
import com.rallavex.bigmeta.metalake.enums.StorageEnum;
import com.rallavex.bigmeta.metalake.model.MetaTypeAttributeModel;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Data
public class MetaTypeDTO {

    /**
     * 点类型
     * key ： typeCode
     * value ： MetaTypeModel(typeDefinition)
     */
    private Map<String, MetaTypeModel> vertexTypeMap = Maps.newHashMap();
    /**
     * 边类型
     * key ： typeCode
     * value ： MetaTypeModel(typeDefinition)
     */
    private Map<String, MetaTypeModel> edgeTypeMap = Maps.newHashMap();
    /**
     * 点所有有效字段
     * key : typeCode
     * value : 字段名称集合
     */
    private Map<String, Set<String>> vertexValidFieldMap = Maps.newHashMap();
    /**
     * 边所有有效字段
     * key : typeCode
     * value : 字段名称集合
     */
    private Map<String, Set<String>> edgeValidFieldMap = Maps.newHashMap();

    /**
     * 点关系数据库字段
     * key : typeCode
     * value : 字段名称集合
     */
    private Map<String, Set<String>> vertexRelationFieldMap = Maps.newHashMap();

    /**
     * 点图数据库字段
     * key : typeCode
     * value : 字段名称集合
     */
    private Map<String, Set<String>> vertexGraphFieldMap = Maps.newHashMap();

    /**
     * 自定义类型
     * key : typeCode
     * value1 : key ： field ，value ： 自定义类型字段typeCode
     */
    private Map<String, Map<String, String>> childTypeCodeMap = Maps.newHashMap();

    /**
     * 影响更新机制的字段
     */
    private Map<String, Set<String>> typeCodeVersionFieldMap = Maps.newHashMap();


    /**
     * Resolves a model by typeCode in the map chosen by erType and never returns null. It throws a
     * parameter-check error for a blank typeCode, a null erType, an erType that is neither ENTITY
     * nor RELATIONSHIP, or a code missing from the chosen map.
     */
    public MetaTypeModel getMetaType(String typeCode, Integer erType) {
        if (StringUtils.isBlank(typeCode) || erType == null) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, new Object[]{"typeCode or erType is null"});
        }
        MetaTypeModel metaTypeModel = null;
        if (erType.equals(ErTypeEnum.ENTITY.getCode())) {
            metaTypeModel = vertexTypeMap.get(typeCode);
        } else if (erType.equals(ErTypeEnum.RELATIONSHIP.getCode())) {
            metaTypeModel = edgeTypeMap.get(typeCode);
        } else {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, new Object[]{"erType = " + erType + " is illegal"});
        }
        if (metaTypeModel == null) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, new Object[]{"typeCode = " + typeCode + ", not be defined in type system"});
        }
        return metaTypeModel;
    }

    /**
     * Returns the valid field names of a registered type, or null when typeCode was never
     * registered. erType must be non-null, because it is dereferenced before any check.
     */
    public Set<String> getTypeCodeNameSet(String typeCode, Integer erType) {
        if (erType.equals(ErTypeEnum.ENTITY.getCode())) {
            return vertexValidFieldMap.get(typeCode);
        } else if (erType.equals(ErTypeEnum.RELATIONSHIP.getCode())) {
            return edgeValidFieldMap.get(typeCode);
        } else {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, new Object[]{"erType = " + erType + " is illegal"});
        }
    }

    /**
     * Does the same lookup using the model's own erType and typeCode, and throws for an erType
     * other than the two codes.
     */
    public Set<String> getTypeCodeNameSet(MetaTypeModel metaTypeModel) {
        if (metaTypeModel.getErType().equals(ErTypeEnum.ENTITY.getCode())) {
            return vertexValidFieldMap.get(metaTypeModel.getTypeCode());
        } else if (metaTypeModel.getErType().equals(ErTypeEnum.RELATIONSHIP.getCode())) {
            return edgeValidFieldMap.get(metaTypeModel.getTypeCode());
        } else {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, new Object[]{"erType = " + metaTypeModel.getErType() + " is illegal"});
        }
    }

    /**
     * Adds to the existing indexes without clearing them, and a null or empty list changes
     * nothing. A repeated typeCode replaces the stored model but merges its field names into the
     * existing sets, so calling init twice unions the fields.
     */
    public void init(List<MetaTypeModel> metaTypeModels) {
        if (CollectionUtils.isEmpty(metaTypeModels)) {
            return;
        }


        for (MetaTypeModel metaTypeModel : metaTypeModels) {
            // Only an exact ENTITY code counts as a vertex; every other erType, null included,
            // takes the edge branch below.
            if (ErTypeEnum.ENTITY.getCode().equals(metaTypeModel.getErType())) {
                vertexTypeMap.put(metaTypeModel.getTypeCode(), metaTypeModel);
                //所有有效属性
                Set<String> propertyNameSet = vertexValidFieldMap.computeIfAbsent(metaTypeModel.getTypeCode(), k -> Sets.newHashSet());
                for (MetaTypeAttributeModel attribute : metaTypeModel.getAttributes()) {
                    propertyNameSet.add(attribute.getCode());
                }
                //关系数据库字段
                Set<String> relationalFieldSet = vertexRelationFieldMap.computeIfAbsent(metaTypeModel.getTypeCode(), k -> Sets.newHashSet());
                //图字段
                Set<String> graphFieldSet = vertexGraphFieldMap.computeIfAbsent(metaTypeModel.getTypeCode(), k -> Sets.newHashSet());
                // Example: attributes a(ALL), b(RELATIONAL) and c(GRAPH) give relational {a,b} and
                // graph {a,c}. An attribute with any other storage value lands in neither set but
                // stays in the valid set built above.
                for (MetaTypeAttributeModel attribute : metaTypeModel.getAttributes()) {
                    if (attribute.getStorage() == StorageEnum.ALL) {
                        // relationalDatabase
                        relationalFieldSet.add(attribute.getCode());
                        graphFieldSet.add(attribute.getCode());
                    } else if (attribute.getStorage() == StorageEnum.RELATIONAL) {
                        relationalFieldSet.add(attribute.getCode());
                    } else if (attribute.getStorage() == StorageEnum.GRAPH) {
                        graphFieldSet.add(attribute.getCode());
                    }

                    //自定义类型
                    if (StringUtils.isNotBlank(attribute.getTypeCode())) {
                        // The child map is created only when a vertex type has a field with a
                        // non-blank typeCode, so other types have no entry rather than an empty
                        // map.
                        Map<String, String> childFieldTypeCodeMap = childTypeCodeMap.computeIfAbsent(metaTypeModel.getTypeCode(), k -> Maps.newHashMap());
                        childFieldTypeCodeMap.put(attribute.getCode(), attribute.getTypeCode());
                    }

                    //影响版本信息
                    if (attribute.getIsAffectVersion()) {
                        // This set is also created lazily, only for types with a version-affecting
                        // field. The relational and graph sets, by contrast, exist, possibly
                        // empty, for every vertex type.
                        Set<String> versionFieldSet = typeCodeVersionFieldMap.computeIfAbsent(metaTypeModel.getTypeCode(), k -> Sets.newHashSet());
                        versionFieldSet.add(attribute.getCode());
                    }

                }
            } else {
                // Edge types record only the model and its attribute codes; storage, child types
                // and version fields are not indexed for them.
                edgeTypeMap.put(metaTypeModel.getTypeCode(), metaTypeModel);
                Set<String> propertyNameSet = edgeValidFieldMap.computeIfAbsent(metaTypeModel.getTypeCode(), k -> Sets.newHashSet());
                for (MetaTypeAttributeModel attribute : metaTypeModel.getAttributes()) {
                    propertyNameSet.add(attribute.getCode());
                }
            }
        }


    }

}
