package com.rallavex.bigmeta.biz.caliber;

public interface BizCaliberManager {
    /**
     * Returns the caliber string for this guid, business name and tenant.
     */
    String getBizCaliber(String guid, String bizName, Long tenantId);
}
