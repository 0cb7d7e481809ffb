/*
 * Serves the tenant-scoped REST operations for tier groups, the tiers inside them, and the binding
 * of classifications to tiers. Each handler builds a TierModel or an argument list from the
 * request and takes the tenant id from SessionUtil. Write handlers also take the operator from the
 * servlet request. The handler then hands off to TierManager. The type field marks a model as
 * GROUP or TIER, and group and tier endpoints read different code and name fields. List handlers
 * convert manager pages into view objects and echo the caller's paging values back.
 */
package com.rallavex.bigmeta.controller.web.tier;

import cn.hutool.core.bean.BeanUtil;

import com.rallavex.bigmeta.biz.enums.TierTypeEnum;
import com.rallavex.bigmeta.biz.manager.TierManager;
import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.biz.model.classification.ClassificationModel;
import com.rallavex.bigmeta.biz.model.tier.TierModel;
import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.controller.web.classification.converter.ClassificationWebConverter;
import com.rallavex.bigmeta.controller.web.classification.vo.ClassificationVO;
import com.rallavex.bigmeta.controller.web.request.CodeRequest;
import com.rallavex.bigmeta.controller.web.tier.converter.TierWebConverter;
import com.rallavex.bigmeta.controller.web.tier.vo.BoundRequest;
import com.rallavex.bigmeta.controller.web.tier.vo.CreateDataTierRequest;
import com.rallavex.bigmeta.controller.web.tier.vo.TierGroupVO;
import com.rallavex.bigmeta.controller.web.tier.vo.TierVO;
import com.rallavex.bigmeta.controller.web.tier.vo.UnBoundRequest;
import com.rallavex.bigmeta.controller.web.tier.vo.UpdateTierGroupRequest;
import com.rallavex.bigmeta.controller.web.tier.vo.UpdateTierRequest;
import com.rallavex.bigmeta.controller.web.utils.HttpServletRequestUtil;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.validation.constraints.NotNull;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("dataTier")
public class TierController {

    @Resource
    private TierManager tierManager;

    /**
     * Lists the tenant's groups, using model2VO so that the VO's name and code come from groupName
     * and groupCode. When the manager returns null or an empty page, the caller gets a Pagination
     * built from only an empty list, not one carrying totals.
     */
    @GetMapping("/group/list")
    public Pagination<TierVO> pageQueryTierGroup(@RequestParam(defaultValue = "20") long pageSize,
                                                 @RequestParam(defaultValue = "1") long pageNum) {
        TierModel model = new TierModel();
        model.setTenantId(SessionUtil.getTenantId());
        model.setType(TierTypeEnum.GROUP);
        Pagination<TierModel> pagination = tierManager.pageQueryTierGroup(model, pageSize, pageNum);
        if (null != pagination && CollectionUtils.isNotEmpty(pagination.getResult())) {
            List<TierVO> result = pagination.getResult().stream().map(TierWebConverter.INSTANCE::model2VO).collect(Collectors.toList());
            // pageNum and pageSize come from the request, not from the manager's result; only the
            // total count is taken from it.
            return new Pagination<>(pageNum, pageSize, pagination.getTotalNum(), result);
        }
        return new Pagination<>(Lists.newArrayList());
    }


    /**
     * For a group, the request's code and name go into groupCode and groupName, not code and name,
     * and a new group starts with hasChildren false.
     */
    @PostMapping("/group/create")
    public void createTierGroup(HttpServletRequest servletRequest,
                                @RequestBody @Validated CreateDataTierRequest request) {
        TierModel model = new TierModel();
        model.setUpdateOperator(HttpServletRequestUtil.getOperator(servletRequest));
        model.setType(TierTypeEnum.GROUP);
        model.setGroupCode(request.getCode());
        model.setGroupName(request.getName());
        model.setDescription(request.getDescription());
        model.setHasChildren(false);
        model.setTenantId(SessionUtil.getTenantId());
        tierManager.createTierGroup(model);
    }

    /**
     * Besides the group code and tenant that select the group, only the description and operator
     * are set, so no new name is passed to the manager.
     */
    @PostMapping("/group/update")
    public void updateGroup(HttpServletRequest servletRequest,
                            @RequestBody @Validated UpdateTierGroupRequest request) {
        TierModel model = new TierModel();
        model.setType(TierTypeEnum.GROUP);
        model.setGroupCode(request.getCode());
        model.setDescription(request.getDescription());
        model.setTenantId(SessionUtil.getTenantId());
        model.setUpdateOperator(HttpServletRequestUtil.getOperator(servletRequest));
        tierManager.updateTierGroup(model);
    }

    @PostMapping("/group/delete")
    public void deleteGroup(@RequestBody @Validated CodeRequest request) {
        tierManager.deleteGroup(request.getCode(), SessionUtil.getTenantId());
    }

    /**
     * Properties with matching names are copied first, then code and name are overwritten from
     * groupCode and groupName, because a group keeps its identity in those fields.
     */
    @GetMapping("/group/detail")
    public TierGroupVO tierGroupDetail(@NotNull(message = "code is null") @RequestParam String code) {
        TierModel model = tierManager.tierGroupDetail(code, SessionUtil.getTenantId());
        TierGroupVO vo = BeanUtil.copyProperties(model, TierGroupVO.class);
        vo.setCode(model.getGroupCode());
        vo.setName(model.getGroupName());
        vo.setUpdateOperator(model.getUpdateOperator());
        return vo;
    }

    /**
     * Lists tiers within the group given by code, optionally filtered by name. Unlike the group
     * list, modelVO keeps the tier's own name and code. Null or empty pages fall back to an
     * empty-list Pagination as above.
     */
    @GetMapping("/list")
    public Pagination<TierVO> pageQueryTier(@NotNull(message = "code is null") @RequestParam String code,
                                            @RequestParam(defaultValue = "20") long pageSize,
                                            @RequestParam(defaultValue = "1") long pageNum,
                                            @RequestParam(required = false) String name) {
        TierModel model = new TierModel();
        model.setName(name);
        model.setGroupCode(code);
        model.setType(TierTypeEnum.TIER);
        model.setTenantId(SessionUtil.getTenantId());

        Pagination<TierModel> pagination = tierManager.pageQueryTier(model, pageSize, pageNum);

        if (null != pagination && CollectionUtils.isNotEmpty(pagination.getResult())) {
            List<TierVO> result = pagination.getResult().stream().map(TierWebConverter.INSTANCE::modelVO).collect(Collectors.toList());
            return new Pagination<>(pageNum, pageSize, pagination.getTotalNum(), result);
        }
        return new Pagination<>(Lists.newArrayList());
    }

    /**
     * Looks up one tier by its own code within the tenant; modelVO turns a null model into a null
     * response.
     */
    @GetMapping("/detail")
    public TierVO tierDetail(@NotNull(message = "code is null") @RequestParam String code) {
        TierModel model = tierManager.tierDetail(code, SessionUtil.getTenantId());
        return TierWebConverter.INSTANCE.modelVO(model);
    }

    /**
     * The request's code is the parent group code, and the tier code is that group code with the
     * name appended. For example, code "ods" and name "_order" give tier code "ods_order".
     */
    @PostMapping("/create")
    public void create(HttpServletRequest servletRequest,
                       @RequestBody @Validated CreateDataTierRequest request) {
        TierModel model = new TierModel();
        model.setType(TierTypeEnum.TIER);
        model.setGroupCode(request.getCode());
        model.setCode(request.getCode() + request.getName());
        model.setName(request.getName());
        model.setDescription(request.getDescription());
        model.setTenantId(SessionUtil.getTenantId());
        model.setUpdateOperator(HttpServletRequestUtil.getOperator(servletRequest));
        model.setHasChildren(false);
        tierManager.create(model);
    }

    /**
     * The tier is selected by code and tenant, and only description and operator are sent, so
     * neither name nor group code reaches the manager.
     */
    @PostMapping("/update")
    public void update(HttpServletRequest servletRequest,
                       @RequestBody @Validated UpdateTierRequest request) {
        TierModel model = new TierModel();
        model.setCode(request.getCode());
        model.setDescription(request.getDescription());
        model.setType(TierTypeEnum.TIER);
        model.setTenantId(SessionUtil.getTenantId());
        model.setUpdateOperator(HttpServletRequestUtil.getOperator(servletRequest));
        tierManager.update(model);
    }

    /**
     * Deletes by tier code within the caller's tenant, mirroring deleteGroup, which takes a group
     * code.
     */
    @PostMapping("/delete")
    public void delete(@RequestBody @Validated CodeRequest request) {
        tierManager.delete(request.getCode(), SessionUtil.getTenantId());
    }

    /**
     * Pages classifications for the given code, which is passed first to the manager along with
     * the optional name filter. Conversion and the empty-result fallback follow the other list
     * handlers.
     */
    @GetMapping("/classification/list")
    public Pagination<ClassificationVO> classificationList(@RequestParam(defaultValue = "20") long pageSize,
                                                           @RequestParam(defaultValue = "1") long pageNum,
                                                           @RequestParam(required = false) String name,
                                                           @NotNull(message = "code is null") @RequestParam String code) {
        Pagination<ClassificationModel> pagination = tierManager.classificationList(code, name, pageSize, pageNum, SessionUtil.getTenantId());
        if (null != pagination && CollectionUtils.isNotEmpty(pagination.getResult())) {
            List<ClassificationVO> result = pagination.getResult().stream()
                    .map(ClassificationWebConverter.INSTANCE::model2VO).collect(Collectors.toList());
            return new Pagination<>(pageNum, pageSize, pagination.getTotalNum(), result);
        }
        return new Pagination<>(Lists.newArrayList());
    }

    /**
     * Binds every listed classification code to one tier in a single call; validation rejects a
     * missing or empty list before the manager is reached.
     */
    @PostMapping("/bound")
    public void bound(@RequestBody @Validated BoundRequest request) {
        tierManager.bound(request.getTierCode(), request.getClassificationCodes(), SessionUtil.getTenantId());
    }


    /**
     * Removes one binding at a time, the single-code counterpart of bound.
     */
    @PostMapping("/unbound")
    public void unbound(@RequestBody @Validated UnBoundRequest request) {
        tierManager.unbound(request.getTierCode(), request.getClassificationCode(), SessionUtil.getTenantId());
    }
}
