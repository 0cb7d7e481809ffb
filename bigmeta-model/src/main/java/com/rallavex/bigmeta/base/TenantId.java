/*
 * Wraps a positive Long tenant identifier, validated the same way as Id.
 */
package com.rallavex.bigmeta.base;

import java.io.Serializable;

public class TenantId implements Serializable {

    private static final long serialVersionUID = -1599270225401638316L;

    public static final Long DEFAULT_TENANT_ID = 12345L;

    private final Long id;

    public TenantId(Long id) {
        if (null == id || id <= 0) throw new RuntimeException("illegal id");
        this.id = id;
    }

    /**
     * Builds a new instance from DEFAULT_TENANT_ID on every call. The class defines no equals, so
     * callers compare getId() values rather than instances.
     */
    public static TenantId defaultTenantId() {
        return new TenantId(DEFAULT_TENANT_ID);
    }

    public Long getId() {
        return id;
    }
}
