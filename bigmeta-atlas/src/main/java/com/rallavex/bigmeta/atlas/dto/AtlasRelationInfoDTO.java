/*
 * Describes one directed relation from src to dst with a relationType and a fold flag. Its equals
 * and hashCode both cover all four fields, so two instances match only when src, dst, relationType
 * and fold all agree.
 */
package com.rallavex.bigmeta.atlas.dto;

import java.util.Objects;

public class AtlasRelationInfoDTO {
    private String src;
    private String dst;
    private String relationType;
    /**
     * Part of equality and the hash: the same src, dst and relationType with fold true and with
     * fold false are two separate elements in a hash-based set.
     */
    private boolean fold = Boolean.FALSE;

    public AtlasRelationInfoDTO(String src, String dst, String relationType) {
        this.src = src;
        this.dst = dst;
        this.relationType = relationType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass is never equal to an
        // instance of this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AtlasRelationInfoDTO relation = (AtlasRelationInfoDTO) o;
        return Objects.equals(src, relation.src)
                && Objects.equals(dst, relation.dst)
                && Objects.equals(relationType, relation.relationType)
                && Objects.equals(fold,relation.fold)
                ;
    }

    @Override
    public int hashCode() {
        return Objects.hash(src, dst, relationType, fold);
    }

    public String getSrc() {
        return src;
    }

    public String getDst() {
        return dst;
    }

    public String getRelationType() {
        return relationType;
    }

    public boolean isFold() {
        return fold;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setDst(String dst) {
        this.dst = dst;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    public void setFold(boolean fold) {
        this.fold = fold;
    }

    public String toString() {
        return "AtlasRelationInfoDTO(src=" + this.getSrc() + ", dst=" + this.getDst() + ", relationType=" + this.getRelationType() + ", fold=" + this.isFold() + ")";
    }
}
