/*
 * Holds the state for compressing caliber expressions limited by schema prefixes: the lineage
 * manager, tenant, an expression cache, a visited-column set and the prefix list. Every collection
 * except the set of upstream columns still to compress comes from the caller and is kept by
 * reference, so contexts built from the same objects share their caches and visited columns. The
 * upstream set is created empty per context and can be replaced through its setter.
 */
package com.rallavex.bigmeta.biz.manager.dto;

import com.rallavex.bigmeta.biz.manager.LineageManager;
import com.rallavex.bigmeta.lineage.visitor.context.CaliberExpressionBuildContext;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CaliberCompressWithSchemaPrefixContext extends CaliberExpressionBuildContext {
    private final LineageManager lineageManager;
    private final Long tenantId;
    private final Map<String, String> cachedCompressesExpression;

    private final Set<String> traveledColumnGuidSet;

    /**
     * Kept as given and not copied, so changes the caller makes to this list afterwards are seen
     * here.
     */
    private final List<String> schemaPrefixes;

    /**
     * 上游中需要被卸载但还没被卸载的中间列guid
     */

    private Set<String> needCompressedUpstreamColumnGuidList;

    /**
     * Unlike CaliberCompressContext, there is no constructor that creates the cache or visited
     * set, so both must come from the caller.
     */
    public CaliberCompressWithSchemaPrefixContext(LineageManager lineageManager,
                                                  Long tenantId,
                                                  Map<String, String> cachedCompressesExpression,
                                                  Set<String> traveledColumnGuidSet,
                                                  List<String> schemaPrefixes) {
        this.lineageManager = lineageManager;
        this.tenantId = tenantId;
        this.cachedCompressesExpression = cachedCompressesExpression;
        this.traveledColumnGuidSet = traveledColumnGuidSet;
        this.schemaPrefixes = schemaPrefixes;
        this.needCompressedUpstreamColumnGuidList = new HashSet<>();
    }

    public LineageManager getLineageManager() {
        return lineageManager;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public Map<String, String> getCachedCompressesExpression() {
        return cachedCompressesExpression;
    }

    public Set<String> getTraveledColumnGuidSet() {
        return traveledColumnGuidSet;
    }

    public List<String> getSchemaPrefixes() {
        return schemaPrefixes;
    }

    /**
     * A Set despite its name, so repeated guids collapse to one entry.
     */
    public Set<String> getNeedCompressedUpstreamColumnGuidList() {
        return needCompressedUpstreamColumnGuidList;
    }

    /**
     * Replaces the set as a whole; any reference obtained from the getter before this call keeps
     * pointing at the old set.
     */
    public void setNeedCompressedUpstreamColumnGuidList(Set<String> needCompressedUpstreamColumnGuidList) {
        this.needCompressedUpstreamColumnGuidList = needCompressedUpstreamColumnGuidList;
    }
}
