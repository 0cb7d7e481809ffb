/*
 * Directed edge between two entity guids with a type code, optional properties and a fold flag.
 * originGuid and targetGuid keep the side the traversal started from, while srcGuid and dstGuid
 * hold the data-flow direction derived by of().
 */
package com.rallavex.bigmeta.biz.manager.lineage.model;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;

import java.util.Objects;

public class Relation {
    private String srcGuid;

    private String originGuid;
    private String targetGuid;
    private String dstGuid;

    private String relationTypeCode;

    private JSONObject properties;

    /**
     * Included in equals and hashCode, so a folded and an unfolded copy of the same edge are
     * distinct set elements.
     */
    private boolean fold = false;

    /**
     * INPUT means the target flows into the origin and OUTPUT the reverse; any other constant
     * throws UnsupportedOperationException, and a null direction fails in the switch with a
     * NullPointerException.
     */
    public static Relation of(String originGuid,
                        String targetGuid,
                        String relationTypeCode,
                        DirectionEnum direction) {
        switch (direction) {
            case INPUT:
                return  new Relation()
                        .setOriginGuid(originGuid)
                        .setTargetGuid(targetGuid)
                        .setSrcGuid(targetGuid)
                        .setDstGuid(originGuid)
                        .setRelationTypeCode(relationTypeCode);
            case OUTPUT:
                return new Relation()
                        .setOriginGuid(originGuid)
                        .setTargetGuid(targetGuid)
                        .setDstGuid(targetGuid)
                        .setSrcGuid(originGuid)
                        .setRelationTypeCode(relationTypeCode);
            default:
                throw new UnsupportedOperationException();
        }
    }

    @JSONField(name = "fold")
    public boolean fold() {
        return fold;
    }

    public Relation setFold(boolean fold) {
        this.fold = fold;
        return this;
    }

    @JSONField(name = "srcGuid")
    public String srcGuid() {
        return srcGuid;
    }

    public Relation setSrcGuid(String srcGuid) {
        this.srcGuid = srcGuid;
        return this;
    }

    public Relation setOriginGuid(String originGuid) {
        this.originGuid = originGuid;
        return this;
    }

    public String originGuid() {
        return originGuid;
    }

    public Relation setTargetGuid(String targetGuid) {
        this.targetGuid = targetGuid;
        return this;
    }

    public String targetGuid() {
        return targetGuid;
    }

    @JSONField(name = "dstGuid")
    public String dstGuid() {
        return dstGuid;
    }

    public Relation setDstGuid(String dstGuid) {
        this.dstGuid = dstGuid;
        return this;
    }


    @JSONField(name = "relationTypeCode")
    public String relationTypeCode() {
        return relationTypeCode;
    }

    public Relation setRelationTypeCode(String relationTypeCode) {
        this.relationTypeCode = relationTypeCode;
        return this;
    }

    @JSONField(name = "properties")
    public JSONObject properties() {
        return properties;
    }

    public Relation setProperties(JSONObject properties) {
        this.properties = properties;
        return this;
    }

    /**
     * Equality ignores originGuid, targetGuid and properties, so of(A, B, t, INPUT) equals of(B,
     * A, t, OUTPUT): both have src B and dst A. A HashSet keeps whichever of the two was added
     * first, together with that copy's origin and target.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Relation relation = (Relation) o;
        return Objects.equals(srcGuid, relation.srcGuid)
                && Objects.equals(dstGuid, relation.dstGuid)
                && Objects.equals(relationTypeCode, relation.relationTypeCode)
                && Objects.equals(fold, relation.fold);
    }

    @Override
    public int hashCode() {
        return Objects.hash(srcGuid, dstGuid, relationTypeCode, fold);
    }
}
