/*
 * Manages relationship types in a tenant's type system and reads relationship edges from the
 * graph. Type lookups and writes go through MetaTypeService. Listing drops built-in type codes
 * from each page. Create checks uniqueness, while update and delete first refuse built-in types
 * and then require the code to exist. Attribute updates and deletes run
 * checkMetaTypeAttributeRequest before touching storage. queryRelationDetail is the shared lookup
 * that requires exactly one match and sets editable flags. queryDefaultDataAssetsList reuses it to
 * learn the relation's end types and attribute codes, then asks GraphQueryService for edges around
 * one entity and pages them in memory.
 */
package com.rallavex.bigmeta.biz.manager.impl;

import com.rallavex.bigmeta.biz.enums.DefaultAttributeEnum;
import com.rallavex.bigmeta.biz.enums.TypeCodeEnum;
import com.rallavex.bigmeta.biz.manager.RelationManager;
import com.rallavex.bigmeta.biz.manager.converter.MetaTypeConverter;
import com.rallavex.bigmeta.biz.manager.dto.UpdateMetaTypeModel;
import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.BizErrorCode;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.graphservice.enums.DirectionEnum;
import com.rallavex.bigmeta.lake.typesystem.service.MetaTypeService;
import com.rallavex.bigmeta.lake.typesystem.service.dto.MetaTypeAttributeRequest;
import com.rallavex.bigmeta.metalake.enums.ErTypeEnum;
import com.rallavex.bigmeta.metalake.model.DataAssetsList;
import com.rallavex.bigmeta.metalake.model.MetaTypeAttributeModel;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;
import com.rallavex.bigmeta.service.GraphQueryService;
import com.rallavex.bigmeta.service.req.CommonLineageRequest;
import com.rallavex.bigmeta.service.req.MultiStepType;
import com.rallavex.bigmeta.service.res.RelationResponse;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class RelationManagerImpl implements RelationManager {

    private static final Logger log = LoggerFactory.getLogger(RelationManagerImpl.class);

    /**
     * Type-system store that holds relationship definitions and their attributes; every type-level
     * check and write in this class goes through it.
     */
    @Resource
    private MetaTypeService metaTypeService;

    /**
     * Graph store, queried only by queryDefaultDataAssetsList for concrete edges.
     */
    @Resource
    private GraphQueryService graphQueryService;

    private static final Logger LOGGER = LoggerFactory.getLogger(RelationManagerImpl.class);

    /**
     * Pages relationship types for the tenant, using a fuzzy match on type name when name is
     * non-empty and a plain paged query otherwise.
     */
    @Override
    public IPage<MetaTypeModel> queryRelationList(String name, Long tenantId, long page, long size) {
        IPage<MetaTypeModel> rst;
        if (StringUtils.isNotEmpty(name)) {
            MetaTypeModel metaTypeModel = MetaTypeModel.builder().erType(ErTypeEnum.RELATIONSHIP.getCode())
                    .tenantId(tenantId).typeName(name).build();
            rst = metaTypeService.likeQuery(metaTypeModel, page, size);
        } else {
            MetaTypeModel metaTypeModel = MetaTypeModel.builder().erType(ErTypeEnum.RELATIONSHIP.getCode())
                    .tenantId(tenantId).build();
            rst = metaTypeService.pagingQuery(metaTypeModel, page, size);
        }
        List<MetaTypeModel> result = new ArrayList<>();
        List<String> builtinList = TypeCodeEnum.builtinList();
        // Built-in codes are removed after the page is fetched, so a page can hold fewer than size
        // records while the page's count stays as the service reported it.
        for (MetaTypeModel record : rst.getRecords()) {
            if (builtinList.contains(record.getTypeCode())) {
                // 不返回内置实体
                continue;
            }
            result.add(record);
        }
        rst.setRecords(result);
        return rst;
    }

    /**
     * Runs three checks in order: the type code is unused, the type name is unused, and both
     * source and target entity codes are present. The first failure is logged and thrown, and
     * nothing is written; the checks use the erType carried by the model as given.
     */
    @Override
    public MetaTypeModel createRelation(MetaTypeModel model) {
        // 关系编码和关系名唯一
        // 校验关系编码是否存在
        boolean checkCode = metaTypeService.checkExistsByCode(model.getErType(), model.getTypeCode(),
                model.getTenantId());
        if (checkCode) {
            LogUtils.error(LOGGER, "Failed to create relationship, relationship code already exists, "
                    + "code = {}, tenantId = {}", model.getTypeCode(), model.getTenantId());
            throw new BigMetaException(BizErrorCode.CODE_ALREADY_EXISTS);
        }
        //校验关系名是否存在
        boolean checkName = metaTypeService.checkExistsByName(model.getErType(), model.getTypeName(), model.getTenantId());
        if (checkName) {
            LogUtils.error(LOGGER, "Failed to create relationship, relationship name already exists, "
                    + "name = {}, tenantId = {}", model.getTypeName(), model.getTenantId());
            throw new BigMetaException(BizErrorCode.NAME_ALREADY_EXISTS);
        }
        //校验源实体和目标实体不能空
        if (StringUtils.isEmpty(model.getSrcTypeCode()) || StringUtils.isEmpty(model.getDstTypeCode())) {
            LogUtils.error(LOGGER, "Failed to create relationship, Source entity and target entity cannot be empty, "
                    + "code = {}, tenantId = {}", model.getTypeCode(), model.getTenantId());
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        return metaTypeService.create(model);
    }

    /**
     * Copies the request into a model whose erType is set to RELATIONSHIP, then refuses built-in
     * relationships before checking that the code exists. Existence is checked by code and tenant,
     * while the id is passed on to the update.
     */
    @Override
    public MetaTypeModel updateRelation(UpdateMetaTypeModel updateModel) {
        MetaTypeModel model = MetaTypeModel.builder()
                .id(updateModel.getId())
                .erType(ErTypeEnum.RELATIONSHIP.getCode())
                .typeCode(updateModel.getCode())
                .typeName(updateModel.getName())
                .comments(updateModel.getDescription())
                .srcTypeCode(updateModel.getSrcTypeCode())
                .dstTypeCode(updateModel.getDstTypeCode())
                .tenantId(updateModel.getTenantId())
                .updateOperator(updateModel.getUpdateOperator())
                .build();
        // 针对内置实体做校验
        boolean check = metaTypeService.checkExistsBuiltinRelation(model);
        if (check) {
            LogUtils.error(LOGGER, "Failed to update the relationship. "
                    + "The built-in relationship does not support updating, code = {}, tenantId = {}",
                    model.getTypeCode(), model.getTenantId());
            throw new BigMetaException(BizErrorCode.BUILTIN_ENTITY_CANNOT_BE_UPDATE);
        }
        boolean checkCode = metaTypeService.checkExistsByCode(model.getErType(), model.getTypeCode(),
                model.getTenantId());
        if (!checkCode) {
            LogUtils.error(LOGGER, "Failed to update the relationship. "
                    + "The relationship does not exist, code = {}, tenantId = {}",
                    model.getTypeCode(), model.getTenantId());
            throw new BigMetaException(BizErrorCode.NO_RELATION_RESULTS_FOUND);
        }
        return metaTypeService.update(model);
    }

    /**
     * Uses the same two guards as updateRelation: built-in types are refused, and an unknown code
     * gives NO_RELATION_RESULTS_FOUND. MetaTypeConverter maps the model into the form deleteByCode
     * takes.
     */
    @Override
    public void deleteRelation(String code, Long tenantId) {
        MetaTypeModel model = MetaTypeModel.builder().typeCode(code).tenantId(tenantId)
                .erType(ErTypeEnum.RELATIONSHIP.getCode()).build();
        // 针对内置实体做校验
        boolean check = metaTypeService.checkExistsBuiltinRelation(model);
        if (check) {
            LogUtils.error(LOGGER, "Failed to delete the relationship. "
                    + "The built-in relationship does not support updating, code = {}, tenantId = {}",
                    model.getTypeCode(), model.getTenantId());
            throw new BigMetaException(BizErrorCode.BUILTIN_ENTITY_CANNOT_BE_UPDATE);
        }
        boolean checkCode = metaTypeService.checkExistsByCode(model.getErType(), model.getTypeCode(),
                model.getTenantId());
        if (!checkCode) {
            LogUtils.error(LOGGER, "Failed to delete the relationship. "
                    + "The relationship does not exist, code = {}, tenantId = {}",
                    model.getTypeCode(), model.getTenantId());
            throw new BigMetaException(BizErrorCode.NO_RELATION_RESULTS_FOUND);
        }
        metaTypeService.deleteByCode(MetaTypeConverter.INSTANCE.map(model));
    }

    /**
     * Looks up by whatever fields the model carries and requires exactly one hit: none gives
     * NO_RELATION_RESULTS_FOUND, and more than one gives CODE_ALREADY_EXISTS. The single match is
     * returned with editable flags set on it and its attributes.
     */
    @Override
    public MetaTypeModel queryRelationDetail(MetaTypeModel model) {
        List<MetaTypeModel> metaTypeModels = metaTypeService.query(model);
        if (CollectionUtils.isEmpty(metaTypeModels)) {
            LogUtils.error(LOGGER, "Failed to query relationship details. "
                    + "The relationship does not exist, id = {}", model.getId());
            throw new BigMetaException(BizErrorCode.NO_RELATION_RESULTS_FOUND);
        }
        if (metaTypeModels.size() > 1) {
            LogUtils.error(LOGGER, "Failed to query relationship details. "
                    + "The relationship is not unique, id = {}", model.getId());
            throw new BigMetaException(BizErrorCode.CODE_ALREADY_EXISTS);
        }
        // 如果是内置实体，不可编辑,刷新
        MetaTypeModel metaTypeModel = metaTypeModels.get(0);
        setEditable(metaTypeModel);
        metaTypeModel.setEditable(true);
        for (TypeCodeEnum codeEnum : TypeCodeEnum.values()) {
            if (codeEnum.getCode().equals(metaTypeModel.getTypeCode())) {
                metaTypeModel.setEditable(false);
                break;
            }
        }
        return metaTypeModels.get(0);
    }

    /**
     * The service returns the whole owning type, so the new attribute is picked out of it by code.
     * No built-in or existence check runs here, unlike update and delete.
     */
    @Override
    public MetaTypeAttributeModel createRelationAttribute(MetaTypeAttributeRequest model) {
        MetaTypeModel metaTypeModel = metaTypeService.addAttribute(model);
        return metaTypeModel.queryAttribute(model.getCode());
    }

    /**
     * After validation and the update, the attribute is read back from the returned type by code;
     * if the code is not found there, the call fails with RELATION_ATTRIBUTE_NOT_EXISTS.
     */
    @Override
    public MetaTypeAttributeModel updateRelationAttribute(MetaTypeAttributeRequest model) {
        checkMetaTypeAttributeRequest(model);
        MetaTypeModel metaTypeModel = metaTypeService.updateAttribute(model);
        MetaTypeAttributeModel attributeModel = metaTypeModel.queryAttribute(model.getCode());
        if (null == attributeModel) {
            throw new BigMetaException(BizErrorCode.RELATION_ATTRIBUTE_NOT_EXISTS);
        }
        return attributeModel;
    }

    /**
     * The relation code becomes the owning type and RELATIONSHIP its er type, which
     * checkMetaTypeAttributeRequest needs in order to find the owner before anything is deleted.
     */
    @Override
    public void deleteRelationAttribute(String relationCode, String code, Long tenantId) {
        MetaTypeAttributeRequest model = MetaTypeAttributeRequest.builder()
                .belongsTypeCode(relationCode)
                .belongsErType(ErTypeEnum.RELATIONSHIP.getCode())
                .tenantId(tenantId)
                .code(code)
                .build();
        checkMetaTypeAttributeRequest(model);
        metaTypeService.deleteAttribute(model);
    }

    /**
     * The edges of the relation type that have the entity at either end, read from the graph one
     * step both ways and paged here. Each row holds the relation type's attribute codes with the
     * edge's values. An entity type the relation type does not join gives an empty page.
     */
    @Override
    public DataAssetsList queryDefaultDataAssetsList(
            String code,
            String entityCode,
            String guid,
            Long tenantId,
            long page,
            long size) {
        // Reuses the detail lookup, so a missing or ambiguous relation code fails with that
        // method's errors; the returned model supplies the end type codes and the attribute list.
        MetaTypeModel relation = queryRelationDetail(MetaTypeModel.builder().typeCode(code)
                .erType(ErTypeEnum.RELATIONSHIP.getCode()).tenantId(tenantId).build());
        List<RelationResponse> edges = new ArrayList<>();
        // The graph is queried only when entityCode is the relation's source or target type;
        // otherwise edges stays empty and the result is an empty page with total 0.
        if (entityCode.equals(relation.getSrcTypeCode()) || entityCode.equals(relation.getDstTypeCode())) {
            // One step in both directions, limited to this relation's edge type and starting from
            // the single guid, returns the edges where the entity is either source or target.
            MultiStepType multiStepType = new MultiStepType();
            multiStepType.setStep(1);
            multiStepType.setDirectionEnum(DirectionEnum.BOTH);
            multiStepType.setEdgeTypeList(Lists.newArrayList(code));
            CommonLineageRequest request = new CommonLineageRequest();
            request.setTenantId(tenantId);
            request.setGuidList(Lists.newArrayList(guid));
            request.setMultiStepType(multiStepType);
            edges = graphQueryService.queryEntityRelation(request).getRelationResponses();
            // Sorting by source guid, then by target guid, gives a fixed order, so the same page
            // number cuts the same slice while the edges are unchanged.
            edges.sort(Comparator.comparing(RelationResponse::getSrcGuid).thenComparing(RelationResponse::getDstGuid));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        // Both ends are capped at the list size, so a page past the end gives an empty slice. For
        // example, with 25 edges and size 10, page 3 takes indexes 20 to 25 and page 4 takes 25 to
        // 25.
        for (RelationResponse edge : edges.subList((int) Math.min((page - 1) * size, edges.size()), (int) Math.min(page * size, edges.size()))) {
            // The two end guids are added to the edge properties so that srcGuid and dstGuid can
            // be picked up like ordinary attributes.
            JSONObject values = null == edge.getProperties() ? new JSONObject() : edge.getProperties();
            values.put("srcGuid", edge.getSrcGuid());
            values.put("dstGuid", edge.getDstGuid());
            Map<String, Object> row = new HashMap<>(8);
            // Each row holds exactly the relation's attribute codes. A code absent from the edge's
            // values maps to null, and values not named by any attribute are dropped.
            for (MetaTypeAttributeModel attribute : relation.getAttributes()) {
                row.put(attribute.getCode(), values.get(attribute.getCode()));
            }
            rows.add(row);
        }
        DataAssetsList dataAssetsList = new DataAssetsList();
        // The total is the full edge count, not the number of rows on this page.
        dataAssetsList.setPagination(new Pagination<>(page, size, edges.size(), rows));
        return dataAssetsList;
    }

    /**
     * Guards attribute update and delete in three steps. The attribute must not be built-in. The
     * type named by belongsTypeCode and belongsErType must match exactly one type for the tenant:
     * none gives NO_RELATION_RESULTS_FOUND, and several give SYSTEM_ERROR. That type must already
     * hold an attribute with the request's code.
     */
    private void checkMetaTypeAttributeRequest(MetaTypeAttributeRequest model) {
        boolean check = metaTypeService.checkExistsBuiltinAttribute(model);
        if (check) {
            LogUtils.error(LOGGER, "The built-in property does not support updating, "
                            + "code = {}, attribute code = {}, tenantId = {}",
                    model.getTypeCode(), model.getCode(), model.getTenantId());
            throw new BigMetaException(BizErrorCode.BUILTIN_ATTRIBUTE_CANNOT_BE_UPDATE);
        }
        MetaTypeModel metaTypeModel = MetaTypeModel.builder()
                .typeCode(model.getBelongsTypeCode())
                .erType(model.getBelongsErType())
                .tenantId(model.getTenantId())
                .build();
        List<MetaTypeModel> res = metaTypeService.query(metaTypeModel);
        if (CollectionUtils.isEmpty(res)) {
            LogUtils.error(LOGGER, "Relationship not found, code = {}, tenantId = {}",
                    model.getTypeCode(), model.getTenantId());
            throw new BigMetaException(BizErrorCode.NO_RELATION_RESULTS_FOUND);
        } else if (res.size() > 1) {
            LogUtils.error(LOGGER, "Relationship is not unique, code = {}, tenantId = {}",
                    model.getTypeCode(), model.getTenantId());
            throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR);
        }
        MetaTypeAttributeModel attributeModel = res.get(0).queryAttribute(model.getCode());
        if (null == attributeModel) {
            LogUtils.error(LOGGER, "Attribute not found, code = {}, "
                            + "attribute code ={}, tenantId = {}",
                    model.getTypeCode(), model.getCode(), model.getTenantId());
            throw new BigMetaException(BizErrorCode.RELATION_ATTRIBUTE_NOT_EXISTS);
        }
    }

    /**
     * Sets flags in place. The type becomes non-editable when its code equals any TypeCodeEnum
     * value. Each attribute becomes non-editable when its code equals a DefaultAttributeEnum
     * value. Everything else is set editable.
     */
    private void setEditable(MetaTypeModel metaTypeModel) {
        metaTypeModel.setEditable(true);
        for (TypeCodeEnum codeEnum : TypeCodeEnum.values()) {
            if (codeEnum.getCode().equals(metaTypeModel.getTypeCode())) {
                metaTypeModel.setEditable(false);
                break;
            }
        }
        for (MetaTypeAttributeModel attribute : metaTypeModel.getAttributes()) {
            attribute.setEditable(true);
            for (DefaultAttributeEnum value : DefaultAttributeEnum.values()) {
                if (value.getCode().equals(attribute.getCode())) {
                    attribute.setEditable(false);
                    break;
                }
            }
        }
    }
}
