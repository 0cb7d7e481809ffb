/*
 * Records a named client action. GET spm/click writes the action name and the caller's IP address,
 * as resolved by WebUtils.getIpAddr, to the dedicated SPM-LOGGER logger, then returns the text
 * "success".
 */
package com.rallavex.bigmeta.controller.web;

import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.controller.web.global.WebUtils;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("spm")
public class SpmController {

    /**
     * Obtained by name rather than by class, so logging configuration can route these lines to
     * their own output.
     */
    public final static Logger SPM_LOGGER = LoggerFactory.getLogger("SPM-LOGGER");

    @GetMapping("/click")
    public String click(HttpServletRequest request, @RequestParam String actionName) {
        LogUtils.info(SPM_LOGGER, "ActionName:{}, clientIp:{}", actionName, WebUtils.getIpAddr(request));
        return "success";
    }

}
