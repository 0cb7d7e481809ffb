/*
 * Accepts click-event reports as a JSON body. It copies properties with matching names from the
 * request onto a ClickEventModel using Hutool's BeanUtil, then hands the model to
 * ClickEventService. Nothing is returned to the caller.
 */
package com.rallavex.bigmeta.controller.web;

import cn.hutool.core.bean.BeanUtil;

import com.rallavex.bigmeta.biz.model.clickevent.ClickEventModel;
import com.rallavex.bigmeta.controller.web.request.ClickEventRequest;
import com.rallavex.bigmeta.service.ClickEventService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ClickEventController {
    @Resource
    private ClickEventService clickEventService;

    @PostMapping("/click/eventReport")
    public void clickEventReport(@RequestBody ClickEventRequest clickEventRequest) {
        // Only properties whose names match between the two types are copied; the rest keep their
        // defaults.
        ClickEventModel clickEventModel = BeanUtil.copyProperties(clickEventRequest,ClickEventModel.class);
        clickEventService.clickEvent(clickEventModel);
    }
}
