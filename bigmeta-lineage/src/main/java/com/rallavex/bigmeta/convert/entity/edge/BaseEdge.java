/*
 * Holds a directed edge between two guids plus two timing values, and its identity rests on the
 * guid pair alone.
 */
package com.rallavex.bigmeta.convert.entity.edge;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

/**
 * Edge between two entities of the old (entity.*) lineage model, by their guids.
 */
@Getter
@Setter
@Deprecated
public class BaseEdge {

    private String srcGuid;

    private String dstGuid;

    /**
     * srcSysUpdateTime and collectStartTime are left out of equals and hashCode, so edges that
     * differ only in these times compare equal.
     */
    private Long srcSysUpdateTime;

    private Long collectStartTime;

    public BaseEdge() {
    }

    public BaseEdge(String srcGuid, String dstGuid) {
        this.srcGuid = srcGuid;
        this.dstGuid = dstGuid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass is used rather than instanceof, so a BaseEdge never equals an ImpactEdge, even
        // one with the same guids.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BaseEdge baseEdge = (BaseEdge) o;
        return Objects.equals(srcGuid, baseEdge.srcGuid) && Objects.equals(dstGuid, baseEdge.dstGuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(srcGuid, dstGuid);
    }
}
