/*
 * Manages meta type definitions under /metatype: a health string, single and paged queries,
 * creation, attribute addition and deletion by code. Each endpoint delegates to MetaTypeService
 * and wraps the result in a ResponseEntity. Only the two query endpoints catch exceptions, turning
 * them into HTTP 500; the rest let exceptions propagate.
 */
package com.rallavex.bigmeta.controller.api;

import com.rallavex.bigmeta.controller.api.dto.MetaTypePageVO;
import com.rallavex.bigmeta.lake.typesystem.service.MetaTypeService;
import com.rallavex.bigmeta.lake.typesystem.service.dto.MetaTypeAttributeRequest;
import com.rallavex.bigmeta.lake.typesystem.service.dto.MetaTypeRequest;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;
import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.Date;

import javax.annotation.Resource;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/metatype")
public class MetaTypeController {
    @Resource
    MetaTypeService metaTypeService;

    /**
     * With no method set, any HTTP verb reaches this. msg is an optional request parameter, so
     * without it the reply ends with "health null".
     */
    @RequestMapping("health")
    public String hello(String msg) {
        return new Date() + ", health " + msg;
    }

    @PostMapping("/query-one")
    @ResponseBody
    public ResponseEntity<MetaTypeModel> queryByTypeCode(@RequestBody MetaTypeRequest request) {
        MetaTypeModel typeModel;
        try {
            typeModel = metaTypeService.queryOne(request);
        } catch (Exception e) {
            // On any failure the caller gets 500 with an empty MetaTypeModel body, and the
            // exception itself is not logged.
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(new MetaTypeModel());
        }
        return ResponseEntity.ok(typeModel);
    }

    @PostMapping("/query")
    @ResponseBody
    public ResponseEntity<IPage<MetaTypeModel>> query(@RequestBody MetaTypePageVO metaTypeModelVO) {
        IPage<MetaTypeModel> metaTypePage = null;
        try {
            // page and size are unboxed with intValue, so a request missing either throws
            // NullPointerException, which the catch turns into 500 like any other error.
            metaTypePage = metaTypeService.pagingQuery(metaTypeModelVO, metaTypeModelVO.getPage().intValue(), metaTypeModelVO.getSize().intValue());
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike query-one, this 500 response carries no body.
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
        return ResponseEntity.ok(metaTypePage);
    }

    @PostMapping("/create")
    @ResponseBody
    public ResponseEntity<MetaTypeModel> create(@RequestBody MetaTypeModel metaTypeModel) {
        return ResponseEntity.ok(metaTypeService.create(metaTypeModel));
    }

    @PostMapping("/attribute/add")
    @ResponseBody
    public ResponseEntity<MetaTypeModel> addAttribute(@RequestBody MetaTypeAttributeRequest metaTypeAttributeRequest) {
        return ResponseEntity.ok(metaTypeService.addAttribute(metaTypeAttributeRequest));
    }

    @PostMapping("/remove")
    @ResponseBody
    public ResponseEntity<Boolean> removeByCode(@RequestBody MetaTypeRequest metaTypeRequest) {
        return ResponseEntity.ok(metaTypeService.deleteByCode(metaTypeRequest));
    }
}
