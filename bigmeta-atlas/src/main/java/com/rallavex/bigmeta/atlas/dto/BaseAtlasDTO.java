/*
 * Holds the identifying and bookkeeping fields shared by transfer objects: guid, tenantId,
 * srcSysUpdateTime, collectStartTime and version, all nullable. equals and hashCode cover all five
 * fields and walk them in the same order, tenantId first and guid last, so objects that are equal
 * also hash alike. canEqual is protected so that a subclass can narrow equality without breaking
 * symmetry.
 */
package com.rallavex.bigmeta.atlas.dto;

public class BaseAtlasDTO {
    private String guid;
    /**
     * Boxed Long, so a missing value is null rather than 0, and a null tenantId and a 0 tenantId
     * make two objects unequal.
     */
    private Long tenantId;
    private Long srcSysUpdateTime;
    private Long collectStartTime;
    private Long version;

    public String getGuid() {
        return this.guid;
    }

    public Long getTenantId() {
        return this.tenantId;
    }

    public Long getSrcSysUpdateTime() {
        return this.srcSysUpdateTime;
    }

    public Long getCollectStartTime() {
        return this.collectStartTime;
    }

    public Long getVersion() {
        return this.version;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public void setSrcSysUpdateTime(Long srcSysUpdateTime) {
        this.srcSysUpdateTime = srcSysUpdateTime;
    }

    public void setCollectStartTime(Long collectStartTime) {
        this.collectStartTime = collectStartTime;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof BaseAtlasDTO)) return false;
        final BaseAtlasDTO other = (BaseAtlasDTO) o;
        // other.canEqual(this): if other is a subclass whose canEqual demands its own type, a
        // plain BaseAtlasDTO on this side is rejected here, so the answer matches
        // other.equals(this).
        if (!other.canEqual((Object) this)) return false;
        final Object this$tenantId = this.getTenantId();
        final Object other$tenantId = other.getTenantId();
        if (this$tenantId == null ? other$tenantId != null : !this$tenantId.equals(other$tenantId)) return false;
        final Object this$srcSysUpdateTime = this.getSrcSysUpdateTime();
        final Object other$srcSysUpdateTime = other.getSrcSysUpdateTime();
        if (this$srcSysUpdateTime == null ? other$srcSysUpdateTime != null : !this$srcSysUpdateTime.equals(other$srcSysUpdateTime))
            return false;
        final Object this$collectStartTime = this.getCollectStartTime();
        final Object other$collectStartTime = other.getCollectStartTime();
        if (this$collectStartTime == null ? other$collectStartTime != null : !this$collectStartTime.equals(other$collectStartTime))
            return false;
        final Object this$version = this.getVersion();
        final Object other$version = other.getVersion();
        if (this$version == null ? other$version != null : !this$version.equals(other$version)) return false;
        final Object this$guid = this.getGuid();
        final Object other$guid = other.getGuid();
        // guid is compared last even though it is declared first; the order changes only how soon
        // a mismatch returns, not the outcome.
        if (this$guid == null ? other$guid != null : !this$guid.equals(other$guid)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof BaseAtlasDTO;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result*59 plus its hash, with 43 standing for null; with all
        // five fields null the steps give 102, 6061, 357642, 21100921 and finally 1244954382.
        final int PRIME = 59;
        int result = 1;
        final Object $tenantId = this.getTenantId();
        result = result * PRIME + ($tenantId == null ? 43 : $tenantId.hashCode());
        final Object $srcSysUpdateTime = this.getSrcSysUpdateTime();
        result = result * PRIME + ($srcSysUpdateTime == null ? 43 : $srcSysUpdateTime.hashCode());
        final Object $collectStartTime = this.getCollectStartTime();
        result = result * PRIME + ($collectStartTime == null ? 43 : $collectStartTime.hashCode());
        final Object $version = this.getVersion();
        result = result * PRIME + ($version == null ? 43 : $version.hashCode());
        final Object $guid = this.getGuid();
        result = result * PRIME + ($guid == null ? 43 : $guid.hashCode());
        return result;
    }

    public String toString() {
        return "BaseAtlasDTO(guid=" + this.getGuid() + ", tenantId=" + this.getTenantId() + ", srcSysUpdateTime=" + this.getSrcSysUpdateTime() + ", collectStartTime=" + this.getCollectStartTime() + ", version=" + this.getVersion() + ")";
    }
}
