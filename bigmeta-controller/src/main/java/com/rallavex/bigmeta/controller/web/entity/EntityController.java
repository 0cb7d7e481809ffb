/*
 * Serves the REST endpoints under "entity" that manage metadata entity types, their attributes,
 * their relations and the data assets stored under them. Each handler takes the tenant from
 * SessionUtil, not from request parameters, and hands storage to DataEntityManager. Results are
 * mapped to view objects through EntityWebConverter or RelationWebConverter. Create and update
 * handlers stamp the operator taken from the servlet request. The attribute and relation handlers
 * enrich the manager's results with a second lookup, and the data-asset handlers branch on whether
 * the code matches the database, table or column value of TypeCodeEnum, otherwise treating it as a
 * custom type.
 */
package com.rallavex.bigmeta.controller.web.entity;

import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.biz.enums.TypeCodeEnum;
import com.rallavex.bigmeta.biz.manager.DataEntityManager;
import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.biz.model.source.MetatypeMapping;
import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.controller.web.entity.converter.EntityWebConverter;
import com.rallavex.bigmeta.controller.web.entity.request.AttributeRequest;
import com.rallavex.bigmeta.controller.web.entity.request.CreateEntityRequest;
import com.rallavex.bigmeta.controller.web.entity.request.DeleteAttributeRequest;
import com.rallavex.bigmeta.controller.web.entity.request.UpdateEntityRequest;
import com.rallavex.bigmeta.controller.web.entity.vo.DataAssetsListVO;
import com.rallavex.bigmeta.controller.web.entity.vo.EntityAttributeVO;
import com.rallavex.bigmeta.controller.web.entity.vo.EntityListVO;
import com.rallavex.bigmeta.controller.web.entity.vo.HeaderVO;
import com.rallavex.bigmeta.controller.web.relation.converter.RelationWebConverter;
import com.rallavex.bigmeta.controller.web.relation.vo.RelationVO;
import com.rallavex.bigmeta.controller.web.source.request.CreateSourceRequest;
import com.rallavex.bigmeta.controller.web.utils.HttpServletRequestUtil;
import com.rallavex.bigmeta.controller.web.utils.MetaTypeUtil;
import com.rallavex.bigmeta.lake.typesystem.service.dto.MetaTypeAttributeRequest;
import com.rallavex.bigmeta.metalake.enums.ErTypeEnum;
import com.rallavex.bigmeta.metalake.model.MetaTypeAttributeModel;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;
import com.rallavex.bigmeta.service.SourceService;
import com.rallavex.bigmeta.service.res.DataAssetsAttributeResponse;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.validation.constraints.NotNull;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 实体controller
 */
@RestController
@RequestMapping("entity")
public class EntityController {

    @Resource
    private DataEntityManager dataEntityManager;

    @Resource
    private SourceService sourceService;

    /**
     * Returns one page of entity types, optionally filtered by name. Built-in types are removed
     * after paging while the total still comes from the unfiltered page, so with pageSize 20 and 2
     * hidden types on a page, 18 rows come back and the total is unchanged.
     */
    @GetMapping("/list")
    public Pagination<EntityListVO> queryEntityList(@RequestParam(required = false) String name,
                                                    @RequestParam(defaultValue = "20") Long pageSize,
                                                    @RequestParam(defaultValue = "1") Long pageNum
    ) {
        IPage<MetaTypeModel> page = dataEntityManager.queryEntityList(name, SessionUtil.getTenantId(), pageNum, pageSize);
        // A null page or a page without records yields a Pagination built only from an empty list,
        // carrying no page number, size or total.
        if (null == page || CollectionUtils.isEmpty(page.getRecords())) {
            return new Pagination<>(Lists.newArrayList());
        }
        List<EntityListVO> result = page.getRecords().stream().map(EntityWebConverter.INSTANCE::listVO).collect(Collectors.toList());
        result = shieldBuiltinEntity(result);
        return new Pagination<>(pageNum, pageSize, page.getTotal(), result);
    }


    /**
     * Looks up a single entity type by code within the session tenant and maps it with the same
     * listVO conversion the list endpoint uses.
     */
    @GetMapping("/detail")
    public EntityListVO queryEntityDetail(@RequestParam String code) {
        MetaTypeModel metaTypeModel = dataEntityManager.queryEntityDetail(code, SessionUtil.getTenantId());
        return EntityWebConverter.INSTANCE.listVO(metaTypeModel);
    }

    /**
     * Builds an editable ENTITY-type model from the request, with the request operator recorded as
     * both creator and updater, and attaches a default attribute set before the manager persists
     * it.
     */
    @PostMapping("/create")
    public EntityListVO createEntity(HttpServletRequest servletRequest, @RequestBody CreateEntityRequest request) {
        MetaTypeModel model = MetaTypeModel.builder().erType(ErTypeEnum.ENTITY.getCode())
                .typeName(request.getName()).typeCode(request.getCode()).comments(request.getDescription())
                .tenantId(SessionUtil.getTenantId()).editable(true).createOperator(HttpServletRequestUtil.getOperator(servletRequest))
                .updateOperator(HttpServletRequestUtil.getOperator(servletRequest)).build();
        // The default attributes are attached to the model before createEntity, so they are passed
        // to the manager together with the new type in a single call.
        List<MetaTypeAttributeModel> attributes = MetaTypeUtil.buildEntityAttribute(HttpServletRequestUtil.getOperator(servletRequest),
                ErTypeEnum.ENTITY.getCode());
        model.setAttributes(attributes);
        return EntityWebConverter.INSTANCE.listVO(dataEntityManager.createEntity(model));
    }

    /**
     * Only the name and description can change; the entity is identified by its code and scoped to
     * the session tenant.
     */
    @PostMapping("/update")
    public EntityListVO updateEntity(HttpServletRequest servletRequest, @RequestBody UpdateEntityRequest request) {
        return EntityWebConverter.INSTANCE.listVO(dataEntityManager.updateEntity(request.getCode(), request.getName(), request.getDescription(), HttpServletRequestUtil.getOperator(servletRequest), SessionUtil.getTenantId()));
    }

    /**
     * Deletion is by numeric id rather than by code, and is still scoped to the session tenant.
     */
    @PostMapping("/delete")
    public void deleteEntity(@RequestParam Long id) {
        dataEntityManager.deleteEntity(id, SessionUtil.getTenantId());
    }


    /**
     * Lists an entity's attributes and flags each one as configured when some source mapping of
     * that entity points at the attribute's code.
     */
    @GetMapping("/attribute/detail")
    public List<EntityAttributeVO> queryEntityAttributeDetail(@NotNull(message = "code is null") @RequestParam String code) {
        MetaTypeModel res = dataEntityManager.queryEntityDetail(code, SessionUtil.getTenantId());
        // Returning early when there are no attributes also skips the source-mapping lookup.
        if (null == res || CollectionUtils.isEmpty(res.getAttributes())) {
            return new ArrayList<>();
        }
        List<EntityAttributeVO> entityAttributeVOS = res.getAttributes().stream().map(EntityWebConverter.INSTANCE::attributeVO).collect(Collectors.toList());
        List<MetatypeMapping> metatypeMappings = sourceService.queryMappingDetailList(code, 0, SessionUtil.getTenantId());
        List<CreateSourceRequest> createSourceRequests = new ArrayList<>();
        // Each mapping's mappingConfig is a JSON string that is parsed with fastjson into a
        // CreateSourceRequest, whose typeMapping holds the mapping entries.
        for (MetatypeMapping metatypeMapping : metatypeMappings) {
            createSourceRequests.add(JSONObject.parseObject(metatypeMapping.getMappingConfig(), CreateSourceRequest.class));
        }
        // Only the values of each typeMapping are collected, not its keys. A typeMapping of
        // {"col_a":"age"} marks attribute "age" as configured and leaves "name" unconfigured.
        Set<String> attributeMapping = new HashSet<>();
        for (CreateSourceRequest createSourceRequest : createSourceRequests) {
            attributeMapping.addAll(createSourceRequest.getTypeMapping().values());
        }
        // Every attribute receives an explicit TRUE or FALSE, so isConfigured is never left unset
        // in the response.
        for (EntityAttributeVO entityAttributeVO : entityAttributeVOS) {
            if (attributeMapping.contains(entityAttributeVO.getCode())) {
                entityAttributeVO.setIsConfigured(Boolean.TRUE);
            } else {
                entityAttributeVO.setIsConfigured(Boolean.FALSE);
            }
        }
        return entityAttributeVOS;
    }

    /**
     * Turns the web request plus the operator into a MetaTypeAttributeRequest through
     * MetaTypeUtil, then returns the attribute the manager created.
     */
    @PostMapping("/attribute/create")
    public EntityAttributeVO createEntityAttribute(HttpServletRequest servletRequest, @RequestBody AttributeRequest request) {
        MetaTypeAttributeRequest attributeRequest = MetaTypeUtil.buildEntityAttribute(request, HttpServletRequestUtil.getOperator(servletRequest));
        MetaTypeAttributeModel attributeModel = dataEntityManager.createEntityAttribute(attributeRequest);
        return EntityWebConverter.INSTANCE.attributeVO(attributeModel);
    }

    /**
     * Uses the same request conversion as the create endpoint and differs only in calling
     * updateEntityAttribute.
     */
    @PostMapping("/attribute/update")
    public EntityAttributeVO updateEntityAttribute(HttpServletRequest servletRequest, @RequestBody AttributeRequest request) {
        MetaTypeAttributeRequest attributeRequest = MetaTypeUtil.buildEntityAttribute(request, HttpServletRequestUtil.getOperator(servletRequest));
        MetaTypeAttributeModel attributeModel = dataEntityManager.updateEntityAttribute(attributeRequest);
        return EntityWebConverter.INSTANCE.attributeVO(attributeModel);
    }

    /**
     * Identifies the attribute by its owning entity code, the ENTITY ER type, the session tenant
     * and the attribute code. No operator is recorded on this path.
     */
    @PostMapping("/attribute/delete")
    public void deleteEntityAttribute(@RequestBody DeleteAttributeRequest request) {
        MetaTypeAttributeRequest attributeRequest = MetaTypeAttributeRequest.builder().belongsTypeCode(request.getEntityCode())
                .belongsErType(ErTypeEnum.ENTITY.getCode()).tenantId(SessionUtil.getTenantId())
                .code(request.getCode()).build();
        dataEntityManager.deleteEntityAttribute(attributeRequest);
    }

    /**
     * Returns one page of relations that involve the given entity, with source and destination
     * type names filled in from a second, batched lookup.
     */
    @GetMapping("/relation/detail")
    public Pagination<RelationVO> queryEntityRelationList(@NotNull(message = "code is null") @RequestParam String code,
                                                          @RequestParam(defaultValue = "20") long pageSize,
                                                          @RequestParam(defaultValue = "1") long pageNum) {
        IPage<MetaTypeModel> page = dataEntityManager.queryEntityRelationList(code, SessionUtil.getTenantId(), pageNum, pageSize);
        if (null == page || CollectionUtils.isEmpty(page.getRecords())) {
            return new Pagination<>(Lists.newArrayList());
        }
        List<RelationVO> result = page.getRecords().stream().map(RelationWebConverter.INSTANCE::relationVO).collect(Collectors.toList());
        // Both end codes of every relation go into one set, so a type shared by several relations
        // is requested only once.
        Set<String> codeSet = new HashSet<>();
        for (RelationVO relationVO : result) {
            codeSet.add(relationVO.getDstTypeCode());
            codeSet.add(relationVO.getSrcTypeCode());
        }
        List<MetaTypeModel> models = dataEntityManager.queryEntityList(new ArrayList<>(codeSet), SessionUtil.getTenantId());
        // A code that the batch query does not return stays absent from this map, so the matching
        // name on the relation is set to null.
        Map<String, String> codeAndName = new HashMap<>(8);
        for (MetaTypeModel model : models) {
            codeAndName.put(model.getTypeCode(), model.getTypeName());
        }
        for (RelationVO relationVO : result) {
            relationVO.setDstTypeName(codeAndName.get(relationVO.getDstTypeCode()));
            relationVO.setSrcTypeName(codeAndName.get(relationVO.getSrcTypeCode()));
        }
        return new Pagination<>(pageNum, pageSize, page.getTotal(), result);
    }

    /**
     * Returns column headers together with one page of data-asset rows for the entity type. Each
     * header's dataIndex names the key to read from the row maps.
     */
    @GetMapping("/dataAssets/list")
    public DataAssetsListVO queryEntityDataAssetsList(@NotNull(message = "code is null") @RequestParam String code,
                                                      @RequestParam(required = false) String guid,
                                                      @RequestParam(defaultValue = "20") long pageSize,
                                                      @RequestParam(defaultValue = "1") long pageNum) {
        List<HeaderVO> headerVOS;
        if (TypeCodeEnum.DATABASE.getCode().equals(code)) {
            headerVOS = databaseHeader();
        } else if (TypeCodeEnum.TABLE.getCode().equals(code)) {
            headerVOS = tableHeader();
        } else if (TypeCodeEnum.COLUMN.getCode().equals(code)) {
            headerVOS = columnHeader();
        } else {
            // Custom entity types take their header columns from the manager as a code-to-title
            // map instead of a fixed list.
            Map<String, String> codeAndName = dataEntityManager.queryTableHeader(code, SessionUtil.getTenantId());
            headerVOS = customHeader(codeAndName);
        }

        // This empty Pagination is replaced in every branch below; it only gives the variable an
        // initial value.
        Pagination<Map<String, Object>> pagination = new Pagination<>();
        // For the database, table and column types, the guid filter is lower-cased with
        // StringUtils.lowerCase, which leaves null as null. Custom types receive the guid
        // unchanged.
        if (TypeCodeEnum.DATABASE.getCode().equals(code)) {
                pagination = dataEntityManager.queryDatabaseDataAssetsList(code, StringUtils.lowerCase(guid), SessionUtil.getTenantId(), pageNum, pageSize);
        } else if (TypeCodeEnum.TABLE.getCode().equals(code)) {
                pagination = dataEntityManager.queryTableDataAssetsList(code, StringUtils.lowerCase(guid), SessionUtil.getTenantId(), pageNum, pageSize);
        } else if (TypeCodeEnum.COLUMN.getCode().equals(code)) {
                pagination = dataEntityManager.queryColumnDataAssetsList(code, StringUtils.lowerCase(guid), SessionUtil.getTenantId(), pageNum, pageSize);
        } else {
                pagination = dataEntityManager.queryDefaultDataAssetsList(code, guid, SessionUtil.getTenantId(), pageNum, pageSize);
        }

        DataAssetsListVO dataAssetsListVO = new DataAssetsListVO();
        dataAssetsListVO.setHeader(headerVOS);
        dataAssetsListVO.setPagination(pagination);

        return dataAssetsListVO;
    }

    /**
     * Fixed header columns for database assets. dataIndex is the row key and title is the display
     * label; the order here is the column order.
     */
    private List<HeaderVO> databaseHeader(){
        List<HeaderVO> headers = new ArrayList<>();
        headers.add(HeaderVO.builder().dataIndex("guid").title("GUID").build());
        headers.add(HeaderVO.builder().dataIndex("name").title("名称").build());
        headers.add(HeaderVO.builder().dataIndex("displayName").title("展示名").build());
        headers.add(HeaderVO.builder().dataIndex("description").title("描述").build());
        headers.add(HeaderVO.builder().dataIndex("version").title("版本").build());
        headers.add(HeaderVO.builder().dataIndex("datasourceType").title("数据源类型").build());
        headers.add(HeaderVO.builder().dataIndex("datasourceGuid").title("数据源GUID").build());
        headers.add(HeaderVO.builder().dataIndex("collectStartTime").title("创建时间").build());
        headers.add(HeaderVO.builder().dataIndex("srcSysUpdateTime").title("更新时间").build());
        return headers;
    }

    /**
     * Fixed header columns for table assets. They add type, database GUID, partition columns and
     * owner to the common columns.
     */
    private List<HeaderVO> tableHeader(){
        List<HeaderVO> headers = new ArrayList<>();
        headers.add(HeaderVO.builder().dataIndex("guid").title("GUID").build());
        headers.add(HeaderVO.builder().dataIndex("name").title("名称").build());
        headers.add(HeaderVO.builder().dataIndex("displayName").title("展示名").build());
        headers.add(HeaderVO.builder().dataIndex("description").title("描述").build());
        headers.add(HeaderVO.builder().dataIndex("version").title("版本").build());
        headers.add(HeaderVO.builder().dataIndex("type").title("类型").build());
        headers.add(HeaderVO.builder().dataIndex("databaseGuid").title("数据库GUID").build());
        headers.add(HeaderVO.builder().dataIndex("tablePartition").title("分区列").build());
        headers.add(HeaderVO.builder().dataIndex("owner").title("负责人").build());
        headers.add(HeaderVO.builder().dataIndex("collectStartTime").title("创建时间").build());
        headers.add(HeaderVO.builder().dataIndex("srcSysUpdateTime").title("更新时间").build());
        return headers;
    }

    /**
     * Fixed header columns for column assets. They add data type, length, precision, scale,
     * position and a partition flag.
     */
    private List<HeaderVO> columnHeader(){
        List<HeaderVO> headers = new ArrayList<>();
        headers.add(HeaderVO.builder().dataIndex("guid").title("GUID").build());
        headers.add(HeaderVO.builder().dataIndex("name").title("名称").build());
        headers.add(HeaderVO.builder().dataIndex("displayName").title("展示名").build());
        headers.add(HeaderVO.builder().dataIndex("description").title("描述").build());
        headers.add(HeaderVO.builder().dataIndex("version").title("版本").build());
        headers.add(HeaderVO.builder().dataIndex("dataType").title("数据类型").build());
        headers.add(HeaderVO.builder().dataIndex("dataLength").title("列长度").build());
        headers.add(HeaderVO.builder().dataIndex("precision").title("列精度").build());
        headers.add(HeaderVO.builder().dataIndex("scale").title("小数位数").build());
        headers.add(HeaderVO.builder().dataIndex("position").title("列位置").build());
        headers.add(HeaderVO.builder().dataIndex("isPartition").title("是否是分区字段").build());
        headers.add(HeaderVO.builder().dataIndex("collectStartTime").title("创建时间").build());
        headers.add(HeaderVO.builder().dataIndex("srcSysUpdateTime").title("更新时间").build());
        return headers;
    }


    /**
     * Creates one header per map entry, using the key as dataIndex and the value as title. Column
     * order follows the iteration order of the map the manager returned.
     */
    private List<HeaderVO> customHeader(Map<String, String> codeAndName){
        List<HeaderVO> headers = new ArrayList<>();
        for (Map.Entry<String, String> header : codeAndName.entrySet()) {
            headers.add(HeaderVO.builder().dataIndex(header.getKey()).title(header.getValue()).build());
        }
        return headers;
    }



    /**
     * Returns attribute details for a single asset, using the same database, table, column or
     * custom dispatch as the list endpoint. Here the guid is passed through without lower-casing.
     */
    @GetMapping("/dataAssets/attribute")
    public List<DataAssetsAttributeResponse> queryEntityDataAssetsAttribute(@NotNull(message = "code is null") @RequestParam String code,
                                                      @NotNull(message = "guid is null") @RequestParam String guid) {
        if (TypeCodeEnum.DATABASE.getCode().equals(code)) {
            return dataEntityManager.queryDatabaseDataAssetsAttribute(code, guid, SessionUtil.getTenantId());
        } else if (TypeCodeEnum.TABLE.getCode().equals(code)) {
            return dataEntityManager.queryTableDataAssetsAttribute(code, guid, SessionUtil.getTenantId());
        } else if (TypeCodeEnum.COLUMN.getCode().equals(code)) {
            return dataEntityManager.queryColumnDataAssetsAttribute(code, guid, SessionUtil.getTenantId());
        } else {
            return dataEntityManager.queryDefaultDataAssetsAttribute(code, guid, SessionUtil.getTenantId());
        }
    }


    /**
     * Keeps only the entities whose code is absent from TypeCodeEnum.notDisplayedBuiltinList,
     * preserving the input order.
     */
    private List<EntityListVO> shieldBuiltinEntity(List<EntityListVO> entities) {
        List<String> builtinList = TypeCodeEnum.notDisplayedBuiltinList();
        List<EntityListVO> result = new ArrayList<>();
        for (EntityListVO entityListVO : entities) {
            if (builtinList.contains(entityListVO.getCode())) {
                continue;
            }
            result.add(entityListVO);
        }
        return result;
    }
}
