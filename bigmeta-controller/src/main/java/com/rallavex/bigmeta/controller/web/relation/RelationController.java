/*
 * Serves the REST endpoints for relationship meta types and their attributes, scoped every time to
 * the tenant taken from SessionUtil. Each handler builds a model or request, delegates the work to
 * RelationManager and maps the result to a view object through RelationWebConverter. The list and
 * detail handlers also call DataEntityManager to turn the source and destination type codes into
 * display names. The create and update handlers record the operator read from the HTTP request, so
 * audit fields come from the caller's request rather than from the body.
 */
package com.rallavex.bigmeta.controller.web.relation;

import com.rallavex.bigmeta.biz.manager.DataEntityManager;
import com.rallavex.bigmeta.biz.manager.RelationManager;
import com.rallavex.bigmeta.biz.manager.dto.UpdateMetaTypeModel;
import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.controller.web.entity.vo.DataAssetsListVO;
import com.rallavex.bigmeta.controller.web.entity.vo.HeaderVO;
import com.rallavex.bigmeta.controller.web.relation.converter.RelationWebConverter;
import com.rallavex.bigmeta.controller.web.relation.request.AttributeRequest;
import com.rallavex.bigmeta.controller.web.relation.request.CreateRelationRequest;
import com.rallavex.bigmeta.controller.web.relation.request.DeleteAttributeRequest;
import com.rallavex.bigmeta.controller.web.relation.request.UpdateRelationRequest;
import com.rallavex.bigmeta.controller.web.relation.vo.RelationAttributeVO;
import com.rallavex.bigmeta.controller.web.relation.vo.RelationDetailVO;
import com.rallavex.bigmeta.controller.web.relation.vo.RelationVO;
import com.rallavex.bigmeta.controller.web.request.CodeRequest;
import com.rallavex.bigmeta.controller.web.utils.HttpServletRequestUtil;
import com.rallavex.bigmeta.controller.web.utils.MetaTypeUtil;
import com.rallavex.bigmeta.lake.typesystem.service.dto.MetaTypeAttributeRequest;
import com.rallavex.bigmeta.metalake.enums.ErTypeEnum;
import com.rallavex.bigmeta.metalake.model.MetaTypeAttributeModel;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;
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
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("relation")
public class RelationController {

    private static final String OPERATOR = "operator";

    private static final String UPDATE_TIME = "updateTime";

    /**
     * Performs all relation and attribute reads and writes; it is injected by the container.
     */
    @Resource
    RelationManager relationManager;

    /**
     * Used only to resolve entity type codes to their names for display.
     */
    @Resource
    DataEntityManager dataEntityManager;

    /**
     * relation list.
     *
     * @param name     search key word
     * @param pageSize page size
     * @param pageNum  page number
     */
    @GetMapping("/list")
    public Pagination<RelationVO> queryRelationList(@RequestParam(required = false) String name,
                                                    @RequestParam(defaultValue = "20") long pageSize,
                                                    @RequestParam(defaultValue = "1") long pageNum) {
        // The tenant comes from the session, so a caller can only list relations of its own
        // tenant; the arguments go in as pageNum then pageSize.
        IPage<MetaTypeModel> page = relationManager.queryRelationList(name, SessionUtil.getTenantId(), pageNum, pageSize);
        // A null page or an empty page falls through to the empty Pagination at the end, which
        // carries no total or page numbers.
        if (null != page && CollectionUtils.isNotEmpty(page.getRecords())) {
            List<RelationVO> result = page.getRecords().stream()
                    .map(RelationWebConverter.INSTANCE::relationVO)
                    .collect(Collectors.toList());
            // A set removes repeated codes so each entity is fetched once; relations A to B, B to
            // C and A to C give the three codes A, B and C for one batch query.
            Set<String> codeSet = new HashSet<>();
            //Get the code of the source and destination entities for the convenience of finding the entity name
            for (RelationVO relationVO : result) {
                codeSet.add(relationVO.getDstTypeCode());
                codeSet.add(relationVO.getSrcTypeCode());
            }
            List<MetaTypeModel> models = dataEntityManager.queryEntityList(new ArrayList<>(codeSet), SessionUtil.getTenantId());
            // A code with no matching entity is absent from this map, so the matching name is set
            // to null rather than failing.
            Map<String, String> codeAndName = new HashMap<>(8);
            for (MetaTypeModel model : models) {
                codeAndName.put(model.getTypeCode(), model.getTypeName());
            }
            for (RelationVO relationVO : result) {
                relationVO.setDstTypeName(codeAndName.get(relationVO.getDstTypeCode()));
                relationVO.setSrcTypeName(codeAndName.get(relationVO.getSrcTypeCode()));
            }
            // Page number and size echo the request, while the total comes from the query so the
            // client can count pages.
            return new Pagination<>(pageNum, pageSize, page.getTotal(), result);
        }
        return new Pagination<>(Lists.newArrayList());
    }

    /**
     * create relation.
     *
     * @param servletRequest http request
     * @param request        create relation request
     */
    @PostMapping("/create")
    public RelationVO createRelation(HttpServletRequest servletRequest, @RequestBody CreateRelationRequest request) {
        // New relations are always stored with the relationship ER type and marked editable, and
        // the same request operator fills both the create and update operator.
        MetaTypeModel model = MetaTypeModel.builder()
                .erType(ErTypeEnum.RELATIONSHIP.getCode())
                .typeCode(request.getCode())
                .typeName(request.getName())
                .comments(request.getDescription())
                .srcTypeCode(request.getSrcTypeCode())
                .dstTypeCode(request.getDstTypeCode())
                .editable(true)
                .tenantId(SessionUtil.getTenantId())
                .createOperator(HttpServletRequestUtil.getOperator(servletRequest))
                .updateOperator(HttpServletRequestUtil.getOperator(servletRequest))
                .build();
        // The attribute list is built by MetaTypeUtil from the operator and the relationship ER
        // code and attached before the create call, so the relation is persisted together with
        // these attributes.
        List<MetaTypeAttributeModel> attributes = MetaTypeUtil.buildRelationAttribute(
                HttpServletRequestUtil.getOperator(servletRequest), ErTypeEnum.RELATIONSHIP.getCode());
        model.setAttributes(attributes);
        return RelationWebConverter.INSTANCE.relationVO(relationManager.createRelation(model));
    }

    /**
     * update relation.
     *
     * @param servletRequest http request
     * @param request        update relation request
     */
    @PostMapping("/update")
    public RelationVO updateRelation(HttpServletRequest servletRequest, @RequestBody UpdateRelationRequest request) {
        // The operator and tenant are set after mapping, so they come from the request and session
        // and overwrite anything the converter copied.
        UpdateMetaTypeModel updateModel = RelationWebConverter.INSTANCE.map(request);
        updateModel.setUpdateOperator(HttpServletRequestUtil.getOperator(servletRequest));
        updateModel.setTenantId(SessionUtil.getTenantId());
        return RelationWebConverter.INSTANCE.relationVO(relationManager.updateRelation(updateModel));
    }

    /**
     * delete relation.
     */
    @PostMapping("/delete")
    public void deleteRelation(@RequestBody CodeRequest request) {
        // Deletion is keyed by code together with the session tenant, so a code from another
        // tenant is not addressed.
        relationManager.deleteRelation(request.getCode(), SessionUtil.getTenantId());
    }

    /**
     * relation detail.
     */
    @GetMapping("/detail")
    public RelationDetailVO queryRelationDetail(@NotNull(message = "id is null") @RequestParam Long id) {
        // Looking up by id alone is narrowed by the session tenant.
        MetaTypeModel model = MetaTypeModel.builder().id(id).tenantId(SessionUtil.getTenantId()).build();
        MetaTypeModel res = relationManager.queryRelationDetail(model);
        // When no relation matches, the handler returns null instead of raising an error.
        if (null != res) {
            //add entity name
            List<String> codeList = new ArrayList<>();
            // If source and destination are the same type, the code appears twice, which the map
            // below absorbs into one entry.
            codeList.add(res.getDstTypeCode());
            codeList.add(res.getSrcTypeCode());
            // The tenant is taken from the found relation, which matches the session tenant used
            // in the lookup.
            List<MetaTypeModel> models = dataEntityManager.queryEntityList(codeList, res.getTenantId());
            Map<String, String> codeAndName = new HashMap<>(8);
            for (MetaTypeModel metaType : models) {
                codeAndName.put(metaType.getTypeCode(), metaType.getTypeName());
            }
            List<RelationAttributeVO> attributes = res.getAttributes().stream().map(RelationWebConverter.INSTANCE::attributeVO)
                    .collect(Collectors.toList());
            // The converted detail gets its attribute list and both entity names filled
            // afterwards, because these come from separate lookups.
            RelationDetailVO relationDetailVO = RelationWebConverter.INSTANCE.relationDetailVO(res);
            relationDetailVO.setRelationAttributes(attributes);
            relationDetailVO.setDstTypeName(codeAndName.get(res.getDstTypeCode()));
            relationDetailVO.setSrcTypeName(codeAndName.get(res.getSrcTypeCode()));
            return relationDetailVO;
        }
        return null;
    }

    /**
     * create relation attribute.
     */
    @PostMapping("/attribute/create")
    public RelationAttributeVO createRelationAttribute(HttpServletRequest servletRequest, @RequestBody AttributeRequest request) {
        // This overload of buildRelationAttribute turns the body and operator into a manager
        // request, unlike the one used when creating a relation.
        MetaTypeAttributeRequest attributeRequest = MetaTypeUtil.buildRelationAttribute(request, HttpServletRequestUtil.getOperator(servletRequest));
        MetaTypeAttributeModel attributeModel = relationManager.createRelationAttribute(attributeRequest);
        return RelationWebConverter.INSTANCE.attributeVO(attributeModel);
    }

    /**
     * update relation attribute.
     */
    @PostMapping("/attribute/update")
    public RelationAttributeVO updateRelationAttribute(HttpServletRequest servletRequest, @RequestBody AttributeRequest request) {
        // Create and update share the same request building, so they differ only in the manager
        // method called.
        MetaTypeAttributeRequest attributeRequest = MetaTypeUtil.buildRelationAttribute(request, HttpServletRequestUtil.getOperator(servletRequest));
        MetaTypeAttributeModel attributeModel = relationManager.updateRelationAttribute(attributeRequest);
        return RelationWebConverter.INSTANCE.attributeVO(attributeModel);
    }

    /**
     * delete relation attribute.
     *
     * @param request delete request
     */
    @PostMapping("/attribute/delete")
    public void deleteRelationAttribute(@RequestBody DeleteAttributeRequest request) {
        // An attribute is identified by its relation code plus its own code, within the session
        // tenant.
        relationManager.deleteRelationAttribute(request.getRelationCode(), request.getCode(), SessionUtil.getTenantId());
    }

    /**
     * relation assets data list.
     *
     * @param code       relation code
     * @param entityCode entity code
     * @param guid       guid
     * @param pageSize   page size
     * @param pageNum    page number
     */
    @GetMapping("/dataAssets/list")
    public DataAssetsListVO queryRelationDataAssetsList(@NotNull(message = "code is null") @RequestParam String code,
                                                        @NotNull(message = "entity code is null") @RequestParam String entityCode,
                                                        @RequestParam String guid,
                                                        @RequestParam(defaultValue = "20") long pageSize,
                                                        @RequestParam(defaultValue = "1") long pageNum) {
        // The headers are the relation type's attribute codes and names, as for a custom entity.
        MetaTypeModel relation = relationManager.queryRelationDetail(MetaTypeModel.builder().typeCode(code)
                .erType(ErTypeEnum.RELATIONSHIP.getCode()).tenantId(SessionUtil.getTenantId()).build());
        // The view is put together from two calls: headers from the relation's attribute
        // definitions, then rows from the data asset query.
        DataAssetsListVO dataAssetsListVO = new DataAssetsListVO();
        // An attribute with code owner and name Owner becomes a header with dataIndex owner and
        // title Owner, so row fields are looked up by attribute code.
        dataAssetsListVO.setHeader(relation.getAttributes().stream()
                .map(attribute -> HeaderVO.builder().dataIndex(attribute.getCode()).title(attribute.getName()).build())
                .collect(Collectors.toList()));
        // Only the pagination part of the manager's result is kept; the header built above stands
        // in for any header it may carry.
        dataAssetsListVO.setPagination(relationManager.queryDefaultDataAssetsList(code, entityCode, guid,
                SessionUtil.getTenantId(), pageNum, pageSize).getPagination());
        return dataAssetsListVO;
    }
}
