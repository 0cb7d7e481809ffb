/*
 * Holds the state shared while caliber expressions are compressed: the lineage manager and tenant
 * to work against, a string-to-string cache of compressed expressions, and sets of column and
 * table guids. The first constructor starts every collection empty. The second keeps the caller's
 * collections by reference, so contexts built from the same collections see each other's
 * additions, while the upstream temp-column set always starts fresh in each context.
 */
package com.rallavex.bigmeta.biz.manager.dto;

import com.rallavex.bigmeta.biz.manager.LineageManager;
import com.rallavex.bigmeta.lineage.visitor.context.CaliberExpressionBuildContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CaliberCompressContext extends CaliberExpressionBuildContext {
    private final LineageManager lineageManager;
    private final Long tenantId;
    /**
     * Returned by reference from its getter, so callers fill this cache in place and every context
     * sharing the map sees the entries.
     */
    private final Map<String, String> cachedCompressesExpression;

    /**
     * Guids of columns already travelled; like the other collections it is mutated through the
     * getter, not through setters.
     */
    private final Set<String> traveledColumnGuidSet;

    private final Set<String> cachedPhysicalTableGuidSet;

    private final Set<String> cachedTempTableGuidSet;


    /**
     * 上游中可能还未被卸载的临时列guid
     */

    private Set<String> upstreamTempColumnGuidList;

    public CaliberCompressContext(LineageManager lineageManager, Long tenantId) {
        this.lineageManager = lineageManager;
        this.tenantId = tenantId;
        this.cachedCompressesExpression = new HashMap<>();
        this.traveledColumnGuidSet = new HashSet<>();
        this.cachedPhysicalTableGuidSet = new HashSet<>();
        this.cachedTempTableGuidSet = new HashSet<>();
        this.upstreamTempColumnGuidList = new HashSet<>();
    }

    /**
     * No collection is copied; a null argument is stored as null and only fails when a caller
     * reads it.
     */
    public CaliberCompressContext(LineageManager lineageManager, Long tenantId,
                                  Map<String, String> cachedCompressesExpression,
                                  Set<String> cachedPhysicalTableGuidSet,
                                  Set<String> cachedTempTableGuidSet,
                                  Set<String> traveledColumnGuidSet
    ) {
        this.lineageManager = lineageManager;
        this.tenantId = tenantId;
        this.cachedCompressesExpression = cachedCompressesExpression;
        this.cachedPhysicalTableGuidSet = cachedPhysicalTableGuidSet;
        this.cachedTempTableGuidSet = cachedTempTableGuidSet;
        this.traveledColumnGuidSet = traveledColumnGuidSet;
        this.upstreamTempColumnGuidList = new HashSet<>();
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

    public Set<String> getCachedPhysicalTableGuidSet() {
        return cachedPhysicalTableGuidSet;
    }

    public Set<String> getCachedTempTableGuidSet() {
        return cachedTempTableGuidSet;
    }

    /**
     * Despite the name, this is a Set, so a guid added twice is kept once.
     */
    public Set<String> getUpstreamTempColumnGuidList() {
        return upstreamTempColumnGuidList;
    }

    /**
     * Swaps in a new set instead of adding to the current one; earlier references to the old set
     * no longer affect this context.
     */
    public void setUpstreamTempColumnGuidList(Set<String> upstreamTempColumnGuidList) {
        this.upstreamTempColumnGuidList = upstreamTempColumnGuidList;
    }


}
