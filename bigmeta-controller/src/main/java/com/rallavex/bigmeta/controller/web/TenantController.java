/*
 * Answers GET tenant/expiration. It logs the session tenant and the client IP to the TENANT-LOGGER
 * logger, then returns an expiry time one year from now in epoch milliseconds.
 */
package com.rallavex.bigmeta.controller.web;

import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.controller.web.global.WebUtils;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("tenant")
public class TenantController {

    public final static Logger TENANT_LOGGER = LoggerFactory.getLogger("TENANT-LOGGER");
    //1年毫秒时间戳
    private static final long ONE_YEAR_MS = 31536000000L;

    @GetMapping("/expiration")
    public Long getExpiration(HttpServletRequest request) {
        Long tenantId = SessionUtil.getTenantId();
        LogUtils.info(TENANT_LOGGER, "tenantId:{}, clientIp:{}", tenantId, WebUtils.getIpAddr(request));
        // The result always moves with the clock. A call at epoch ms 1,000,000,000,000 returns
        // 1,031,536,000,000.
        return System.currentTimeMillis() + ONE_YEAR_MS;
    }

}
