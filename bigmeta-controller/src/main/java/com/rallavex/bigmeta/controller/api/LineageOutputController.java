/*
 * Serves three lineage queries, each keyed by a guid request parameter. Each reads the tenant id
 * from SessionUtil instead of the request and returns the LineageEntityManager result unchanged.
 */
package com.rallavex.bigmeta.controller.api;

import com.rallavex.bigmeta.biz.manager.LineageEntityManager;
import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.service.res.EntityRelationResponse;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Lineage对外输出的接口
 */
@RestController
@RequestMapping("lineageOutput")
public class LineageOutputController {

    @Resource
    private LineageEntityManager lineageEntityManager;

    /**
     * guid is a required request parameter, so Spring rejects a request without it before this
     * method runs.
     */
    @PostMapping("/nextLineage")
    public EntityRelationResponse getNextLineage(@RequestParam String guid) {
        return lineageEntityManager.queryEntityRelationByGuid(guid, SessionUtil.getTenantId());
    }

    /**
     * 表 -> 字段
     */
    @PostMapping("/columns")
    public EntityRelationResponse getAllColumns(@RequestParam String guid) {
        return lineageEntityManager.queryAllColumnsByTable(guid, SessionUtil.getTenantId());
    }

    /**
     * Same pattern as the other two endpoints: guid plus the session tenant go to the manager.
     */
    @PostMapping("/calibers")
    public EntityRelationResponse getCalibers(@RequestParam String guid) {
        return lineageEntityManager.queryCalibers(guid, SessionUtil.getTenantId());
    }



}
