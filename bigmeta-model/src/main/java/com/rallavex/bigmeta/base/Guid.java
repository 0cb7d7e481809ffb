/*
 * Pairs a tenant with a non-blank guid string, checked at construction. Both fields are final, so
 * an instance never changes after it is built.
 */
package com.rallavex.bigmeta.base;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class Guid implements Serializable {

    private static final long serialVersionUID = 1196687095740532260L;

    private final TenantId tenantId;
    private final String guid;

    /**
     * Binds the guid to a newly built default tenant from TenantId.defaultTenantId().
     */
    public Guid(String guid) {
        this(TenantId.defaultTenantId(), guid);
    }

    public Guid(TenantId tenantId, String guid) {
        // A null tenant or a null, empty or whitespace-only guid throws RuntimeException before
        // any field is assigned.
        if (null == tenantId) throw new RuntimeException("illegal tenantId");
        if (StringUtils.isBlank(guid)) throw new RuntimeException("illegal guid");
        this.tenantId = tenantId;
        this.guid = guid;
    }

    public TenantId getTenantId() {
        return tenantId;
    }

    public String getGuid() {
        return guid;
    }
}
