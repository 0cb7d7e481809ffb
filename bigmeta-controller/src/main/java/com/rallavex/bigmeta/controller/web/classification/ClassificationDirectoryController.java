/*
 * Provides tenant-scoped directory endpoints for classification: listing by an optional id,
 * searching by name, creating, renaming and deleting. Every handler reads the tenant from
 * SessionUtil and delegates to ClassificationDirectoryManager; the read and create handlers turn
 * each DirectoryModel into a VO through the same converter.
 */
package com.rallavex.bigmeta.controller.web.classification;

import com.rallavex.bigmeta.biz.manager.ClassificationDirectoryManager;
import com.rallavex.bigmeta.biz.model.classification.directory.DirectoryModel;
import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.controller.web.classification.converter.ClassificationDirectoryWebConverter;
import com.rallavex.bigmeta.controller.web.classification.request.CreateDirectoryRequest;
import com.rallavex.bigmeta.controller.web.classification.request.RenameRequest;
import com.rallavex.bigmeta.controller.web.classification.vo.ClassificationDirectoryVO;
import com.rallavex.bigmeta.controller.web.request.IdRequest;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 分类分级管理-目录
 */
@RestController
@RequestMapping("classificationDirectory")
public class ClassificationDirectoryController {

    @Resource
    private ClassificationDirectoryManager directoryManager;

    /**
     * 目录列表查询
     */
    @GetMapping("/list")
    public List<ClassificationDirectoryVO> queryDirectoryList(@RequestParam(required = false) Long id) {
        // The id is optional; when it is omitted, null goes to the manager together with the
        // session tenant.
        List<DirectoryModel> list = directoryManager.queryDirectoryList(id, SessionUtil.getTenantId());
        return list.stream()
       		.map(ClassificationDirectoryWebConverter.INSTANCE::model2VO)
       		.collect(Collectors.toList());
    }
    
    /**
     * 目录模糊列表查询
     */
    @GetMapping("/search")
    public List<ClassificationDirectoryVO> searchDirectoryList(@NotNull(message = "name is null") @RequestParam String name) {
      // The name parameter is required by @RequestParam, but an empty value such as name= is still
      // passed through to the like-query.
      List<DirectoryModel> list = directoryManager.likeQueryDirectoryList(name, SessionUtil.getTenantId());
      return list.stream()
        .map(ClassificationDirectoryWebConverter.INSTANCE::model2VO)
        .collect(Collectors.toList());
    }

    /**
     * 目录新建
     */
    @PostMapping("/create")
    public ClassificationDirectoryVO createDirectory(@RequestBody @Validated CreateDirectoryRequest request) {
        DirectoryModel directory = ClassificationDirectoryWebConverter.INSTANCE.request2Model(request);
        directory.setTenantId(SessionUtil.getTenantId());
        // 创建时因为下面没有子节点，新建的都是叶子节点
        directory.setHasChildren(false);
        // The same model instance is converted after createDirectory returns, so any value the
        // manager writes onto it shows up in the response; converting before the call would miss
        // those values.
        directoryManager.createDirectory(directory);
        return ClassificationDirectoryWebConverter.INSTANCE.model2VO(directory);
    }

    /**
     * 目录重命名
     */
    @PostMapping("/rename")
    public void renameDirectory(@RequestBody @Validated RenameRequest request) {
        // Only the id, the new name as given and the session tenant reach the manager.
        directoryManager.renameDirectory(request.getId(), request.getName(), SessionUtil.getTenantId());
    }

    /**
     * 目录删除
     */
    @PostMapping("/delete")
    public void deleteDirectory(@RequestBody @Validated IdRequest request) {
        // Deletion is keyed by the request id and the session tenant.
        directoryManager.deleteDirectory(request.getId(), SessionUtil.getTenantId());
    }

}
