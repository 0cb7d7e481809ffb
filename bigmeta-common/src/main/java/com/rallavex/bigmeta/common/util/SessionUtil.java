/*
 * Returns the same fixed tenant id, 12345, on every call.
 */
package com.rallavex.bigmeta.common.util;

public class SessionUtil {

    private static final Long TENANT_ID = 12345L;

    public static Long getTenantId() {
        return TENANT_ID;
    }
}
