/*
 * Shared identity for tag entities: a guid plus two nullable timestamps, where equality and
 * hashing use the guid alone so subclasses can add their own key fields through super.equals and
 * super.hashCode.
 */
package com.rallavex.bigmeta.convert.entity.tag;

import java.util.Objects;

@Deprecated
public class BaseTag {

    private String guid;
    private Long srcSysUpdateTime = null;
    private Long collectStartTime = null;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // getClass rather than instanceof means a BaseTag never equals a subclass instance with
        // the same guid.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BaseTag baseTag = (BaseTag) o;
        // Two tags whose guids are both null are equal here, since Objects.equals treats two nulls
        // as equal.
        return Objects.equals(guid, baseTag.guid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(guid);
    }


    public String getGuid() {
        return guid;
    }

    public Long getSrcSysUpdateTime() {
        return srcSysUpdateTime;
    }

    public Long getCollectStartTime() {
        return collectStartTime;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setSrcSysUpdateTime(Long srcSysUpdateTime) {
        this.srcSysUpdateTime = srcSysUpdateTime;
    }

    public void setCollectStartTime(Long collectStartTime) {
        this.collectStartTime = collectStartTime;
    }
}
