/*
 * Serves tenant-scoped operations on classification records: paged listing by directory, create,
 * update, delete by code and move to another directory. Each handler takes the tenant from
 * SessionUtil rather than from the request body, builds a ClassificationModel through the web
 * converter or a Hutool property copy, and delegates to ClassificationManager. Deletion also calls
 * the classification config service's deleteById with the same code before the manager runs.
 */
package com.rallavex.bigmeta.controller.web.classification;

import cn.hutool.core.bean.BeanUtil;

import com.rallavex.bigmeta.biz.manager.ClassificationManager;
import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.biz.model.classification.ClassificationModel;
import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.controller.web.classification.converter.ClassificationWebConverter;
import com.rallavex.bigmeta.controller.web.classification.request.CreateRequest;
import com.rallavex.bigmeta.controller.web.classification.request.MoveClassificationRequest;
import com.rallavex.bigmeta.controller.web.classification.request.UpdateRequest;
import com.rallavex.bigmeta.controller.web.classification.vo.ClassificationVO;
import com.rallavex.bigmeta.controller.web.request.CodeRequest;
import com.rallavex.bigmeta.controller.web.utils.HttpServletRequestUtil;
import com.rallavex.bigmeta.mining.service.impl.ClassificationConfigServiceImpl;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("classification")
public class ClassificationController {

    @Resource
    private ClassificationManager classificationManager;

    @Resource
    private ClassificationConfigServiceImpl classificationConfigServiceImpl;

    /**
     * Builds a filter from the session tenant, the directory and an optional name, which is null
     * when absent, and pages it through the manager. A call with no paging parameters asks for
     * page 1 of 20 rows.
     */
    @GetMapping("/list")
    public Pagination<ClassificationVO> pageQuery(
            @NotNull(message = "directory id is null") @RequestParam long directoryId,
            @RequestParam(defaultValue = "20") long pageSize,
            @RequestParam(defaultValue = "1") long pageNum,
            @RequestParam(required = false) String name
    ) {
        ClassificationModel model = new ClassificationModel();
        model.setTenantId(SessionUtil.getTenantId());
        model.setDirectoryId(directoryId);
        model.setName(name);

        Pagination<ClassificationModel> pagination = classificationManager.pageQuery(model, pageSize, pageNum);

        // Each model row becomes a VO in the order the manager returned them; an empty page gives
        // an empty list.
        List<ClassificationVO> result = pagination.getResult().stream()
                .map(ClassificationWebConverter.INSTANCE::model2VO)
                .collect(Collectors.toList());

        // The response echoes the requested pageNum and pageSize, not values from the manager, and
        // takes only the total from the manager's result.
        return new Pagination<>(pageNum, pageSize, pagination.getTotalNum(), result);

    }

    /**
     * The operator read from the servlet request is written as both creator and updater, so a new
     * record starts with both set to the same value.
     */
    @PostMapping("/create")
    public void create(HttpServletRequest servletRequest,@RequestBody @Validated CreateRequest request) {
        ClassificationModel model = ClassificationWebConverter.INSTANCE.request2Model(request);
        model.setTenantId(SessionUtil.getTenantId());
        model.setCreateOperator(HttpServletRequestUtil.getOperator(servletRequest));
        model.setUpdateOperator(HttpServletRequestUtil.getOperator(servletRequest));
        classificationManager.create(model);
    }

    @PostMapping("/update")
    public void update(@RequestBody @Validated UpdateRequest request) {
        // Hutool's copy makes a new model and fills only properties whose names match the request;
        // no operator is set on update, only the session tenant.
        ClassificationModel model = BeanUtil.copyProperties(request, ClassificationModel.class);
        model.setTenantId(SessionUtil.getTenantId());
        classificationManager.update(model);
    }

    @PostMapping("/delete")
    public void deleteByCode(@RequestBody @Validated CodeRequest request) {
        // The config entry for this code is deleted before the classification record itself; both
        // calls use the request's code and the session tenant.
        classificationConfigServiceImpl.deleteById(request.getCode(),SessionUtil.getTenantId());
        classificationManager.deleteByCode(request.getCode(), SessionUtil.getTenantId());
    }

    @PostMapping("/move")
    public void move(@RequestBody @Validated MoveClassificationRequest request) {
        classificationManager.move(request.getCode(), request.getDirectoryId(), SessionUtil.getTenantId());
    }

}
