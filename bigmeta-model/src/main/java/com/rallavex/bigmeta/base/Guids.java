/*
 * Groups a collection of guid strings under one tenant; only the tenant is validated.
 */
package com.rallavex.bigmeta.base;

import java.io.Serializable;
import java.util.Collection;

public class Guids implements Serializable {

    private static final long serialVersionUID = -5775169131561244795L;

    private final TenantId tenantId;
    private final Collection<String> guids;

    /**
     * The tenant must be non-null. The collection is stored as given, so it may be null or empty,
     * and later changes made through the caller's reference show through getGuids.
     */
    public Guids(TenantId tenantId, Collection<String> guids) {
        if (null == tenantId) throw new RuntimeException("illegal tenantId");
        this.tenantId = tenantId;
        this.guids = guids;
    }

    public TenantId getTenantId() {
        return tenantId;
    }

    public Collection<String> getGuids() {
        return guids;
    }
}
