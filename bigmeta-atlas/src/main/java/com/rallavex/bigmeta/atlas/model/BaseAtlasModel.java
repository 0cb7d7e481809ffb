/*
 * Holds the same five fields as BaseAtlasDTO (guid, tenantId, srcSysUpdateTime, collectStartTime,
 * version) for model objects, with the same null-safe equals, hashCode and toString. Its equals
 * requires an instance of BaseAtlasModel, so a model and a BaseAtlasDTO with identical values are
 * never equal, and nothing in these classes converts one into the other. SqlAtlasModel builds on
 * its equals and hashCode through super calls.
 */
package com.rallavex.bigmeta.atlas.model;

public class BaseAtlasModel {
    private String guid;
    private Long tenantId;

    private Long srcSysUpdateTime;
    private Long collectStartTime;
    /**
     * All five fields are boxed, so an unset value reads as null and counts as a distinct value in
     * equals and hashCode.
     */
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
        if (!(o instanceof BaseAtlasModel)) return false;
        final BaseAtlasModel other = (BaseAtlasModel) o;
        // When a SqlAtlasModel is passed in, its canEqual requires a SqlAtlasModel, so comparing a
        // plain BaseAtlasModel with it returns false, matching what the subclass's own equals
        // answers.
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
        if (this$guid == null ? other$guid != null : !this$guid.equals(other$guid)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof BaseAtlasModel;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        // Starts at 1; SqlAtlasModel seeds its own hash with the value returned here and keeps
        // folding its fields into it.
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

    /**
     * SqlAtlasModel.toString does not call this method, so these five fields are printed only when
     * a plain BaseAtlasModel is printed.
     */
    public String toString() {
        return "BaseAtlasModel(guid=" + this.getGuid() + ", tenantId=" + this.getTenantId() + ", srcSysUpdateTime=" + this.getSrcSysUpdateTime() + ", collectStartTime=" + this.getCollectStartTime() + ", version=" + this.getVersion() + ")";
    }
}
