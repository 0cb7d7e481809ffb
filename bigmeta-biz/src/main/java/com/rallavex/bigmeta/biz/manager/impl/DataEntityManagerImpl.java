/*
 * Manages per-tenant entity types and their attributes through MetaTypeService, and shows
 * data-asset records of four kinds (default, database, table, column) in terms of an entity's
 * attributes. Entity create, update and delete calls run their existence, uniqueness and built-in
 * checks before the single service call that writes. Each data-asset query first fetches a page or
 * a single record from the matching entity service. It then loads the entity's attribute list with
 * queryEntityAttribute and resolves each attribute's value, first from the record's JSON extension
 * and then from a bean property with the same name. DATETIME values come back as epoch-millisecond
 * Longs in lists and as formatted strings in detail views.
 */
package com.rallavex.bigmeta.biz.manager.impl;

import com.rallavex.bigmeta.biz.enums.TypeCodeEnum;
import com.rallavex.bigmeta.biz.manager.DataEntityManager;
import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.common.RedisUtils;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.BizErrorCode;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseRelationVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityColumnDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDatabaseDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDefaultDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTableDO;
import com.rallavex.bigmeta.lake.typesystem.service.MetaTypeService;
import com.rallavex.bigmeta.lake.typesystem.service.dto.MetaTypeAttributeRequest;
import com.rallavex.bigmeta.lake.typesystem.service.dto.MetaTypeRequest;
import com.rallavex.bigmeta.metalake.enums.ErTypeEnum;
import com.rallavex.bigmeta.metalake.model.MetaTypeAttributeModel;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;
import com.rallavex.bigmeta.service.EntityColumnService;
import com.rallavex.bigmeta.service.EntityDatabaseService;
import com.rallavex.bigmeta.service.EntityDefaultService;
import com.rallavex.bigmeta.service.EntityTableService;
import com.rallavex.bigmeta.service.req.EntityColumnRequest;
import com.rallavex.bigmeta.service.req.EntityDatabaseRequest;
import com.rallavex.bigmeta.service.req.EntityDefaultRequest;
import com.rallavex.bigmeta.service.req.EntityTableRequest;
import com.rallavex.bigmeta.service.res.DataAssetsAttributeResponse;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Holds no per-call state: every method builds its own models and requests from its arguments and
 * the injected services.
 */
@Service
public class DataEntityManagerImpl implements DataEntityManager {

    /**
     * Used only for the warnings written when an attribute value cannot be read from a record;
     * error paths pass LOGGER to LogUtils instead.
     */
    private static final Logger log = LoggerFactory.getLogger(DataEntityManagerImpl.class);

    @Resource
    private MetaTypeService metaTypeService;

    @Resource
    private EntityColumnService entityColumnService;

    @Resource
    private EntityTableService entityTableService;

    @Resource
    private EntityDatabaseService entityDatabaseService;

    @Resource
    private EntityDefaultService entityDefaultService;

    /**
     * Data type that switches an attribute's value to epoch-millisecond handling in
     * setNameAndValue and buildDataAssetsAttributeResponseList.
     */
    private static final String DATETIME = "DATETIME";

    /**
     * String.valueOf turns a null property value into this text, so comparing against it lets the
     * bean fallback store a real null instead of the word. A property whose actual string value is
     * "null" is treated the same way.
     */
    private static final String NULL = "null";

    /**
     * Pattern for DATETIME values in detail views. SimpleDateFormat formats in the JVM's default
     * time zone because no zone is set on it.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final Logger LOGGER = LoggerFactory.getLogger(DataEntityManagerImpl.class);


    /**
     * With a name that has text, runs a like query on the type name; otherwise pages through all
     * entity types of the tenant. Each returned record then gets its data-asset count from Redis.
     */
    @Override
    public IPage<MetaTypeModel> queryEntityList(String name, Long tenantId, Long page, Long size) {
        IPage<MetaTypeModel> rst;
        // hasText treats a whitespace-only name as absent, so a name of "  " lists every entity
        // type instead of filtering.
        if (StringUtils.hasText(name)) {
            MetaTypeModel metaTypeModel = MetaTypeModel.builder().erType(ErTypeEnum.ENTITY.getCode())
                    .tenantId(tenantId).typeName(name).build();
            rst = metaTypeService.likeQuery(metaTypeModel, page, size);
        } else {
            MetaTypeModel metaTypeModel = MetaTypeModel.builder().erType(ErTypeEnum.ENTITY.getCode())
                    .tenantId(tenantId).build();
            rst = metaTypeService.pagingQuery(metaTypeModel, page, size);

        }
        if (null != rst && CollectionUtils.isNotEmpty(rst.getRecords())) {
            for (MetaTypeModel entity : rst.getRecords()) {
                // The Redis key is the type code followed directly by the tenant id, with no
                // separator. For example, code "table" and tenant 12 give the key "table12". A
                // missing or blank value shows as 0, and a non-numeric value makes Long.valueOf
                // throw NumberFormatException.
                String value = RedisUtils.getByKey(entity.getTypeCode() + entity.getTenantId());
                if (StringUtils.hasText(value)) {
                    entity.setCountDataAssets(Long.valueOf(value));
                } else {
                    entity.setCountDataAssets(0L);
                }
            }
        }
        return rst;
    }

    /**
     * Runs one query per code, so the result keeps the order of codeList, and a code listed twice
     * appears twice.
     */
    @Override
    public List<MetaTypeModel> queryEntityList(List<String> codeList, Long tenantId) {
        List<MetaTypeModel> metaTypeModels = new ArrayList<>();
        for (String code : codeList) {
            MetaTypeModel model = MetaTypeModel.builder().erType(ErTypeEnum.ENTITY.getCode())
                    .tenantId(tenantId).typeCode(code).build();
            // Keeps only the first match for each code. If the service returns an empty list,
            // get(0) throws IndexOutOfBoundsException.
            MetaTypeModel metaTypeModel = metaTypeService.query(model).get(0);
            metaTypeModels.add(metaTypeModel);
        }
        return metaTypeModels;
    }

    /**
     * Both uniqueness checks use the caller's erType and tenant. The code is checked before the
     * name, so a request that clashes on both reports CODE_ALREADY_EXISTS.
     */
    @Override
    public MetaTypeModel createEntity(MetaTypeModel model) {
        // Code查询
        boolean checkCode = metaTypeService.checkExistsByCode(model.getErType(), model.getTypeCode(), model.getTenantId());
        if (checkCode) {
            LogUtils.error(LOGGER, "Failed to create entity, code already exists, code = {}, tenantId = {}",
                    model.getTypeCode(), model.getTenantId());
            throw new BigMetaException(BizErrorCode.CODE_ALREADY_EXISTS);
        }
        // Name查询
        boolean checkName = metaTypeService.checkExistsByName(model.getErType(), model.getTypeName(), model.getTenantId());
        if (checkName) {
            LogUtils.error(LOGGER, "Failed to create entity, name already exists, name = {}, tenantId = {}",
                    model.getTypeName(), model.getTenantId());
            throw new BigMetaException(BizErrorCode.NAME_ALREADY_EXISTS);
        }

        return metaTypeService.create(model);
    }

    @Override
    public MetaTypeModel queryEntityDetail(String code, Long tenantId) {
        // A null code or tenant is only logged here; the method still goes on to build and run the
        // query.
        if (code == null || tenantId == null) {
            LogUtils.error(LOGGER, "Failed to query entity details because the parameter cannot be empty, code = {}"
                    + ", tenantId = {}", code, tenantId);
        }

        // Unlike the other lookups, no erType is set here, so any type with this code and tenant
        // counts toward the exactly-one rule.
        MetaTypeModel model = MetaTypeModel.builder().typeCode(code).tenantId(tenantId).build();

        List<MetaTypeModel> metaTypeModels = metaTypeService.query(model);

        if(CollectionUtils.isEmpty(metaTypeModels)) {
            LogUtils.error(LOGGER, "Failed to query entity details. The query result is empty, code = {}, tenantId = {}",
                    code, tenantId);
            throw new BigMetaException(BizErrorCode.NO_ENTITY_RESULTS_FOUND);
        }

        // More than one match is reported with CODE_ALREADY_EXISTS, the same error createEntity
        // uses for a clashing code.
        if (metaTypeModels.size() > 1) {
            LogUtils.error(LOGGER, "Failed to query entity details. The query result is not unique, code = {}, tenantId = {}",
                    code, tenantId);
            throw new BigMetaException(BizErrorCode.CODE_ALREADY_EXISTS);
        }

        return metaTypeModels.get(0);
    }

    /**
     * addAttribute returns the whole entity, and the new attribute is picked out of it by the
     * request's attribute code. If no attribute with that code is found, the call fails with
     * SYSTEM_ERROR rather than returning null.
     */
    @Override
    public MetaTypeAttributeModel createEntityAttribute(MetaTypeAttributeRequest model) {
        // 返回的是整个实体对象
        MetaTypeModel metaTypeModel = metaTypeService.addAttribute(model);

        // 从实体对象中获取新增属性
        MetaTypeAttributeModel attribute = metaTypeModel.queryAttribute(model.getCode());
        if(null == attribute) {
            LogUtils.error(LOGGER, "Failed to create entity attribute.Attribute code = {}, tenantId = {}",
                    model.getCode(), model.getTenantId());
            throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR);
        }
        return attribute;
    }

    /**
     * The built-in check is a local list lookup and runs before any service call, so a built-in
     * code is rejected even if no such entity exists. Only an editable code that exists reaches
     * metaTypeService.update.
     */
    @Override
    public MetaTypeModel updateEntity(String code, String name, String desc, String operator,
                                      Long tenantId) {
        //update info
        MetaTypeModel model = MetaTypeModel.builder()
                .erType(ErTypeEnum.ENTITY.getCode())
                .typeCode(code)
                .typeName(name)
                .comments(desc)
                .updateOperator(operator)
                .tenantId(tenantId)
                .build();

        // Built-in entity code BigMeta does not support update
        boolean check = checkNotEditableList(model.getTypeCode());
        if(check) {
            LogUtils.error(LOGGER, "Failed to update the entity. The built-in entity does not support updating, "
                            + "code = {}, tenantId = {}", code, tenantId);
            throw new BigMetaException(BizErrorCode.BUILTIN_ENTITY_CANNOT_BE_UPDATE);
        }

        // 检查实体是否存在
        boolean checkCode = metaTypeService.checkExistsByCode(model.getErType(), model.getTypeCode(), model.getTenantId());
        if(!checkCode) {
            LogUtils.error(LOGGER, "Failed to update entity, code does not exist, code = {}, tenantId = {}",
                    code, tenantId);
            throw new BigMetaException(BizErrorCode.NO_ENTITY_RESULTS_FOUND);
        }

        return metaTypeService.update(model);
    }

    /**
     * Loads the entity by id, then refuses the delete if the entity is not editable or takes part
     * in any relationship. Only after both checks pass does it delete by code.
     */
    @Override
    public void deleteEntity(Long id, Long tenantId) {
        MetaTypeModel model = MetaTypeModel.builder().erType(ErTypeEnum.ENTITY.getCode()).id(id).tenantId(tenantId).build();
        // The loaded record replaces the id-only model, so the checks and the delete below use the
        // stored type code and tenant.
        model = metaTypeService.query(model).get(0);

        if(!model.getEditable()) {
            LogUtils.error(LOGGER, "Failed to delete. The built-in entity does not support updating, id = {}, tenantId = {}", id, tenantId);
            throw new BigMetaException(BizErrorCode.BUILTIN_ENTITY_CANNOT_BE_UPDATE);
        }

        //查询实体是否存在关系
        MetaTypeModel relationModel = MetaTypeModel.builder().srcTypeCode(model.getTypeCode()).dstTypeCode(model.getTypeCode())
                .tenantId(tenantId).build();
        // Only the first page of 20 is fetched, because a single record is enough to block the
        // delete. Any page size of at least 1 would give the same decision.
        IPage<MetaTypeModel> page = metaTypeService.pagingQueryBySrcOrDst(relationModel, 1L, 20L);
        if (null != page && CollectionUtils.isNotEmpty(page.getRecords())) {
            throw new BigMetaException(BizErrorCode.ENTITY_RELATIONSHIP_DRINKING, "Entity relationship drinking");
        }

        // Built from the loaded record, so deleteByCode receives both the stored code and id, not
        // only the id the caller passed.
        MetaTypeRequest request = MetaTypeRequest.builder()
                .erType(ErTypeEnum.ENTITY.getCode())
                .typeCode(model.getTypeCode())
                .tenantId(model.getTenantId())
                .id(model.getId())
                .build();
        metaTypeService.deleteByCode(request);
    }

    /**
     * Any exception, including the specific BigMetaException thrown by
     * checkMetaTypeAttributeRequest, is logged and replaced by ENTITY_ATTRIBUTE_UPDATE_FAILED.
     * Callers therefore see one error code for every failure. The returned attribute is null if
     * the updated entity no longer has that code.
     */
    @Override
    public MetaTypeAttributeModel updateEntityAttribute(MetaTypeAttributeRequest model) {

        try {
            // 校验请求参数
            checkMetaTypeAttributeRequest(model);

            // 执行更新
            MetaTypeModel metaTypeModel = metaTypeService.updateAttribute(model);
            return metaTypeModel.queryAttribute(model.getCode());

        } catch (Exception e) {
            LogUtils.error(LOGGER, "Failed to update entity attribute, msg = {}, entity code = {}"
                            + ", attribute code = {}, tenant id = {}", e.getMessage(), model.getTypeCode(),
                    model.getCode(), model.getTenantId());
            throw new BigMetaException(BizErrorCode.ENTITY_ATTRIBUTE_UPDATE_FAILED);
        }

    }

    /**
     * Same validate-then-act pattern as updateEntityAttribute. Every failure, whether from
     * validation or from deleteAttribute, surfaces as ENTITY_ATTRIBUTE_DELETE_FAILED.
     */
    @Override
    public void deleteEntityAttribute(MetaTypeAttributeRequest model) {

        try {
            // 校验请求参数
            checkMetaTypeAttributeRequest(model);
            // 执行删除
            metaTypeService.deleteAttribute(model);

        } catch (Exception e) {
            LogUtils.error(LOGGER, "Failed to delete entity attribute, msg = {}, entity code = {}"
                            + ", attribute code = {}, tenant id = {}", e.getMessage(), model.getTypeCode(),
                    model.getCode(), model.getTenantId());
            throw new BigMetaException(BizErrorCode.ENTITY_ATTRIBUTE_DELETE_FAILED);
        }
    }

    /**
     * Sets both the source and destination type code to the same code, the same pairing
     * deleteEntity uses to detect relationships.
     */
    @Override
    public IPage<MetaTypeModel> queryEntityRelationList(String code, Long tenantId, long page, long size) {
        MetaTypeModel model = MetaTypeModel.builder().dstTypeCode(code).srcTypeCode(code).tenantId(tenantId).build();
        return metaTypeService.pagingQueryBySrcOrDst(model, page, size);
    }

    @Override
    public Pagination<Map<String, Object>> queryDefaultDataAssetsList(String code, String guid, Long tenantId, long page, long size) {
        EntityDefaultRequest request = new EntityDefaultRequest();
        request.setGuid(guid);
        request.setTypeCode(code);
        request.setTenantId(tenantId);
        Page<EntityDefaultDO> defaultPage = new Page<>();
        defaultPage.setCurrent(page);
        defaultPage.setSize(size);
        Page<EntityDefaultDO> res = entityDefaultService.pageQueryEntityDefault(request, defaultPage);
        // Runs after the page query, so an unknown or ambiguous code throws SYSTEM_ERROR only once
        // the page has been fetched.
        List<MetaTypeAttributeModel> attributes = queryEntityAttribute(code, tenantId);
        List<EntityDefaultDO> dataAssets = res.getRecords();
        // An entity without attributes or an empty page yields a blank Pagination. In that case
        // the counters from res are not copied and stay at their defaults.
        if (CollectionUtils.isEmpty(attributes) || CollectionUtils.isEmpty(dataAssets) ) {
            return new Pagination<>();
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (EntityDefaultDO dataAsset : dataAssets) {
            result.add(setNameAndValue(dataAsset, attributes));
        }
        // Page counters come from the service's page, not from result.size(), so the total
        // reflects all matching records.
        return buildPage(result, res.getCurrent(), res.getSize(), res.getTotal(),res.getPages());
    }

    @Override
    public Pagination<Map<String, Object>> queryDatabaseDataAssetsList(String code, String guid, Long tenantId, long page, long size) {
        EntityDatabaseRequest request = new EntityDatabaseRequest();
        request.setGuid(guid);
        request.setTenantId(tenantId);
        Page<EntityDatabaseDO> res = entityDatabaseService.pageQueryEntityDatabase(request, page, size);
        List<MetaTypeAttributeModel> attributes = queryEntityAttribute(code, tenantId);
        List<EntityDatabaseDO> dataAssets = res.getRecords();
        if (CollectionUtils.isEmpty(attributes) || CollectionUtils.isEmpty(dataAssets) ) {
            return new Pagination<>();
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (EntityDatabaseDO dataAsset : dataAssets) {
            result.add(setNameAndValue(dataAsset, attributes));
        }
        return buildPage(result, res.getCurrent(), res.getSize(), res.getTotal(),res.getPages());
    }

    @Override
    public Pagination<Map<String, Object>> queryTableDataAssetsList(String code, String guid, Long tenantId, long page, long size) {
        EntityTableRequest request = new EntityTableRequest();
        request.setGuid(guid);
        request.setTenantId(tenantId);
        Page<EntityTableDO> tablePage = new Page<>();
        tablePage.setCurrent(page);
        tablePage.setSize(size);
        Page<EntityTableDO> res = entityTableService.pageQueryEntityTable(request, tablePage);
        List<MetaTypeAttributeModel> attributes = queryEntityAttribute(code, tenantId);
        List<EntityTableDO> dataAssets = res.getRecords();
        if (CollectionUtils.isEmpty(attributes) || CollectionUtils.isEmpty(dataAssets) ) {
            return new Pagination<>();
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (EntityTableDO dataAsset : dataAssets) {
            result.add(setNameAndValue(dataAsset, attributes));
        }

        return buildPage(result, res.getCurrent(), res.getSize(), res.getTotal(),res.getPages());
    }

    @Override
    public Pagination<Map<String, Object>> queryColumnDataAssetsList(String code, String guid, Long tenantId, long page, long size) {
        EntityColumnRequest request = new EntityColumnRequest();
        request.setGuid(guid);
        request.setTenantId(tenantId);
        Page<EntityColumnDO> columnPage = new Page<>();
        columnPage.setCurrent(page);
        columnPage.setSize(size);
        Page<EntityColumnDO> res = entityColumnService.pageQueryEntityColumn(request, columnPage);
        List<MetaTypeAttributeModel> attributes = queryEntityAttribute(code, tenantId);
        List<EntityColumnDO> dataAssets = res.getRecords();
        if (CollectionUtils.isEmpty(attributes) || CollectionUtils.isEmpty(dataAssets) ) {
            return new Pagination<>();
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (EntityColumnDO dataAsset : dataAssets) {
            result.add(setNameAndValue(dataAsset, attributes));
        }

        return buildPage(result, res.getCurrent(), res.getSize(), res.getTotal(),res.getPages());
    }

    @Override
    public List<DataAssetsAttributeResponse> queryDefaultDataAssetsAttribute(String code, String guid, Long tenantId) {
        EntityDefaultRequest request = new EntityDefaultRequest();
        request.setTenantId(tenantId);
        request.setGuid(guid);
        request.setTypeCode(code);
        EntityDefaultDO dataAsset = entityDefaultService.selectEntityDefault(request);
        List<MetaTypeAttributeModel> attributes = queryEntityAttribute(code, tenantId);
        if (CollectionUtils.isEmpty(attributes) || null == dataAsset) {
            return new ArrayList<>();
        }
        return buildDataAssetsAttributeResponseList(dataAsset, attributes);
    }

    @Override
    public List<DataAssetsAttributeResponse> queryDatabaseDataAssetsAttribute(String code, String guid, Long tenantId) {
        EntityDatabaseRequest request = new EntityDatabaseRequest();
        request.setTenantId(tenantId);
        request.setGuid(guid);
        EntityDatabaseDO dataAsset = entityDatabaseService.selectEntityDatabase(request);
        List<MetaTypeAttributeModel> attributes = queryEntityAttribute(code, tenantId);
        if (CollectionUtils.isEmpty(attributes) || null == dataAsset) {
            return new ArrayList<>();
        }
        return buildDataAssetsAttributeResponseList(dataAsset, attributes);
    }

    @Override
    public List<DataAssetsAttributeResponse> queryTableDataAssetsAttribute(String code, String guid, Long tenantId) {
        EntityTableRequest request = new EntityTableRequest();
        request.setTenantId(tenantId);
        request.setGuid(guid);
        EntityTableDO dataAsset = entityTableService.selectEntityTable(request);
        List<MetaTypeAttributeModel> attributes = queryEntityAttribute(code, tenantId);
        if (CollectionUtils.isEmpty(attributes) || null == dataAsset) {
            return new ArrayList<>();
        }
        return buildDataAssetsAttributeResponseList(dataAsset, attributes);
    }

    @Override
    public List<DataAssetsAttributeResponse> queryColumnDataAssetsAttribute(String code, String guid, Long tenantId) {
        EntityColumnRequest request = new EntityColumnRequest();
        request.setTenantId(tenantId);
        request.setGuid(guid);
        EntityColumnDO dataAsset = entityColumnService.selectEntityColumn(request);
        List<MetaTypeAttributeModel> attributes = queryEntityAttribute(code, tenantId);
        if (CollectionUtils.isEmpty(attributes) || null == dataAsset) {
            return new ArrayList<>();
        }
        return buildDataAssetsAttributeResponseList(dataAsset, attributes);
    }

    /**
     * Maps attribute code to attribute name, and a duplicated code keeps the later name. More than
     * one match, or none, throws SYSTEM_ERROR carrying the code.
     */
    @Override
    public Map<String, String> queryTableHeader(String code, Long tenantId) {
        // Unlike queryEntityDetail, this restricts the match to entity types, so a non-entity type
        // that shares the code does not count.
        MetaTypeModel model = MetaTypeModel.builder().typeCode(code).erType(ErTypeEnum.ENTITY.getCode()).tenantId(tenantId).build();

        List<MetaTypeModel> models = metaTypeService.query(model);
        if (CollectionUtils.isEmpty(models) || models.size() > 1 ) {
            LogUtils.error(LOGGER,
                    "Dirty data exists in the system, and the code query result is not unique, code = {}, tenantId = {}",
                    code, tenantId);
            throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR, code);
        }

        List<MetaTypeAttributeModel> attributes = models.get(0).getAttributes();
        if (CollectionUtils.isEmpty(attributes)) {
            // Returns null rather than an empty map when the entity has no attributes, so callers
            // must check for null.
            return null;
        }
        Map<String, String> codeAndName = new HashMap<>();
        for (MetaTypeAttributeModel attribute : attributes) {
            codeAndName.put(attribute.getCode(), attribute.getName());
        }
        return codeAndName;
    }

    /**
     * Check Model
     * @param model request model
     */
    private void checkMetaTypeAttributeRequest(MetaTypeAttributeRequest model) {
        // 内置实体code不能更新，内置属性不能更新，不存在的不能更新
        boolean check = metaTypeService.checkExistsBuiltinAttribute(model);
        // Built-in attributes are rejected before any entity lookup. The error is
        // BUILTIN_ATTRIBUTE_CANNOT_BE_UPDATE for both the update and the delete path.
        if(check) {
            LogUtils.error(LOGGER, "The built-in entity does not support updating, "
                            + "entity code = {}, tenantId = {}", model.getTypeCode(), model.getTenantId());
            throw new BigMetaException(BizErrorCode.BUILTIN_ATTRIBUTE_CANNOT_BE_UPDATE);
        }

        // 通过实体Code查询实体详情
        MetaTypeModel metaTypeModel = MetaTypeModel.builder().typeCode(model.getBelongsTypeCode()).erType(model.getBelongsErType()).tenantId(model.getTenantId()).build();
        // The owning entity is found by belongsTypeCode and belongsErType, while the log messages
        // below print the request's typeCode.
        List<MetaTypeModel> res = metaTypeService.query(metaTypeModel);
        if(CollectionUtils.isEmpty(res)) {
            LogUtils.error(LOGGER,"Entity does not exist, entity code = {}, tenantId = {}", model.getTypeCode(), model.getTenantId());
            throw new BigMetaException(BizErrorCode.NO_ENTITY_RESULTS_FOUND);
        }
        if (res.size() > 1) {
            LogUtils.error(LOGGER, "Entity code query result is not unique, entity code = {}, tenantId = {}",
                    model.getTypeCode(), model.getTenantId());
            throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR);
        }

        // 从实体详情中查询实体属性
        MetaTypeAttributeModel attributeModel = res.get(0).queryAttribute(model.getCode());
        // The attribute must already exist on the owning entity. Callers reach the update or
        // delete only when all three checks pass.
        if(null == attributeModel) {
            throw new BigMetaException(BizErrorCode.ENTITY_ATTRIBUTE_NOT_EXISTS);
        }
    }

    /**
     * Requires exactly one entity-type match for the code and tenant, otherwise SYSTEM_ERROR. The
     * returned list may be null or empty, which every caller treats as no attributes through
     * CollectionUtils.isEmpty.
     */
    private List<MetaTypeAttributeModel> queryEntityAttribute(String code, Long tenantId) {
        MetaTypeModel model = MetaTypeModel
                .builder()
                .typeCode(code)
                .erType(ErTypeEnum.ENTITY.getCode())
                .tenantId(tenantId)
                .build();
        List<MetaTypeModel> list = metaTypeService.query(model);
        if (CollectionUtils.isEmpty(list) || list.size() > 1) {
            throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR);
        }
        return list.get(0).getAttributes();
    }

    /**
     * For each attribute, the JSON extension value wins; the bean property of the same name is
     * used only when the JSON has no such key. For example, a DATETIME attribute with JSON text
     * "1700000000000" is stored as the Long 1700000000000. A non-DATETIME numeric JSON value 5 is
     * stored as the text "5".
     */
    private Map<String, Object> setNameAndValue(BaseRelationVertexDO dataAsset, List<MetaTypeAttributeModel> attributes) {
        ObjectNode extendAttribute = dataAsset.getJson();
        if (null == extendAttribute) {
            // An empty node stands in for a record without JSON, so every attribute falls through
            // to the bean property lookup.
            extendAttribute = new ObjectNode(JsonNodeFactory.instance);
        }
        // Keys are attribute codes in a HashMap, so the map's iteration order does not follow the
        // attribute list.
        Map<String, Object> map = new HashMap<>(8);
        for (MetaTypeAttributeModel attribute : attributes) {
            String attributeCode = attribute.getCode();
            JsonNode jsonNode = extendAttribute.get(attributeCode);
            if (null != jsonNode) {
                String value = jsonNode.asText();
                if (DATETIME.equals(attribute.getDataType()) && StringUtils.hasText(value)) {
                    map.put(attributeCode, Long.valueOf(value));
                } else {
                    map.put(attributeCode, value);
                }
            } else {
                // If the record has no readable property for the code, BeanWrapperImpl throws; the
                // failure is logged as a warning and that attribute is left out of the map. A
                // property that exists but holds null instead gives a key mapped to null.
                try {
                    String value = String.valueOf(readAttributeValue(dataAsset, attributeCode));
                    // The NULL comparison keeps Long.valueOf from being called on the text
                    // String.valueOf produces for a null property.
                    if (DATETIME.equals(attribute.getDataType()) && StringUtils.hasText(value)
                            && !NULL.equals(value)) {
                        map.put(attributeCode, Long.valueOf(value));
                    } else if (NULL.equals(value)){
                        map.put(attributeCode, null);
                    } else {
                        map.put(attributeCode, value);
                    }
                } catch (Exception e) {
                    log.warn("default data asset attribute is null, attribute={}, msg={}", attributeCode,
                            e.getMessage());
                }
            }
        }
        return map;
    }

    /**
     * Copies the service page's counters unchanged next to the converted records.
     */
    private Pagination<Map<String, Object>> buildPage(List<Map<String, Object>> result, long current, long size, long total, long pages) {
        Pagination<Map<String, Object>> pagination = new Pagination<>();
        pagination.setResult(result);
        pagination.setCurrentPage(current);
        pagination.setPageSize(size);
        pagination.setTotalNum(total);
        pagination.setTotalPage(pages);
        return pagination;
    }

    /**
     * Unlike setNameAndValue, returns an ordered list and adds a response for every attribute,
     * with name and description, even when no value could be read. In that case the value is
     * simply left unset.
     */
    private List<DataAssetsAttributeResponse> buildDataAssetsAttributeResponseList(BaseRelationVertexDO dataAsset, List<MetaTypeAttributeModel> attributes) {
        ObjectNode extendAttribute = dataAsset.getJson();
        if (null == extendAttribute) {
            extendAttribute = new ObjectNode(JsonNodeFactory.instance);
        }
        List<DataAssetsAttributeResponse> result = new ArrayList<>();
        for (MetaTypeAttributeModel attribute : attributes) {
            String attributeCode = attribute.getCode();
            String attributeName = attribute.getName();
            String attributeDesc = attribute.getDesc();
            DataAssetsAttributeResponse response = DataAssetsAttributeResponse.builder().name(attributeName).description(attributeDesc).build();
            JsonNode jsonNode = extendAttribute.get(attributeCode);
            if (null != jsonNode) {
                String value = jsonNode.asText();
                if (DATETIME.equals(attribute.getDataType()) && StringUtils.hasText(value)) {
                    // A fresh formatter per value means no SimpleDateFormat instance is shared
                    // between calls. For example, the JSON text "0" becomes the format of Date(0)
                    // in the default time zone.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
                    Date date = new Date(Long.parseLong(value));
                    response.setValue(dateFormat.format(date));
                } else {
                    response.setValue(value);
                }
            } else {
                // A DATETIME property whose text is not numeric makes parseLong throw. The
                // exception is caught below, and the response is still added without a value.
                try {
                    String value = String.valueOf(readAttributeValue(dataAsset, attributeCode));
                    if (DATETIME.equals(attribute.getDataType()) && StringUtils.hasText(value)
                        && !NULL.equals(value)) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
                        Date date = new Date(Long.parseLong(value));
                        response.setValue(dateFormat.format(date));
                    } else if (NULL.equals(value)){
                        response.setValue(null);
                    } else {
                        response.setValue(value);
                    }
                } catch (Exception e) {
                    log.warn("default data asset attribute is null, attribute={}, msg={}", attributeCode,
                        e.getMessage());
                }
            }
            result.add(response);
        }
        return result;
    }

    /**
     * Returns true when the code is in TypeCodeEnum's built-in list, meaning the entity must not
     * be updated.
     */
    private boolean checkNotEditableList(String code) {
        List<String> notEditableList = TypeCodeEnum.builtinList();
        return notEditableList.contains(code);
    }

    /**
     * Reads the property through its getter by name using Spring's BeanWrapperImpl. A code
     * containing a dot is taken as a nested property path, and a code with no matching readable
     * property makes the call throw.
     */
    private Object readAttributeValue(BaseRelationVertexDO dataAsset, String attributeCode) {
        return new BeanWrapperImpl(dataAsset).getPropertyValue(attributeCode);
    }
}
