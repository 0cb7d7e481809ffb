package com.rallavex.bigmeta.tag;

import lombok.Data;

/**
 * Number of entities carrying one tag (classification code) within a tenant.
 */
@Data
public class TagMetrics {

    private String tagCode;

    private String tagName;

    private Long count;

    /**
     * Takes the raw count column of a grouped query (any Number).
     */
    public void setCount(Object count) {
        this.count = count == null ? null : ((Number) count).longValue();
    }
}
