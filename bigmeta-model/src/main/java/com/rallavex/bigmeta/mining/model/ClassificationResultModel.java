/*
 * Carries one classification result for a tenant's entity at a data version: a tag key with its
 * values and the source of the tag. Accessors are written out by hand with no checks or copying,
 * so any field may stay null and setTagValue keeps the caller's list itself, meaning later changes
 * to that list show through getTagValue.
 */
package com.rallavex.bigmeta.mining.model;

import java.io.Serializable;
import java.util.List;

public class ClassificationResultModel implements Serializable {

    private static final long serialVersionUID = 7630771422350389483L;

    private Long tenantId;
    
    private String guid;

    private Long dataVersion;

    private String tagKey;

    /**
     * One tag key may hold several values, hence a list rather than a single string.
     */
    private List<String> tagValue;

    private String tagSource;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Long getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(Long dataVersion) {
        this.dataVersion = dataVersion;
    }

    public String getTagKey() {
        return tagKey;
    }

    public void setTagKey(String tagKey) {
        this.tagKey = tagKey;
    }

    public List<String> getTagValue() {
        return tagValue;
    }

    public void setTagValue(List<String> tagValue) {
        this.tagValue = tagValue;
    }

    public String getTagSource() {
        return tagSource;
    }

    public void setTagSource(String tagSource) {
        this.tagSource = tagSource;
    }

    /**
     * Tenant accessors follow the others even though tenantId is declared first.
     */
    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }
}
