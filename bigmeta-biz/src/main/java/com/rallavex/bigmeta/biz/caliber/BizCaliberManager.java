package com.rallavex.bigmeta.biz.caliber;

public interface BizCaliberManager {
    /**
     * Returns the caliber string for this column guid, caliber SQL and tenant.
     */
    String getBizCaliber(String columnGuid, String caliberSql, Long tenantId);
}
