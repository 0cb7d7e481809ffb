/*
 * Directed edge between two entities named by source and destination guids, with its kind fixed at
 * construction; the type code it reports comes from that kind.
 */
package com.rallavex.bigmeta.convert.schema.base;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.common.base.Objects;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class BaseEdge extends BaseEntity {

    private String srcGuid;

    private String dstGuid;
    /**
     * Left out of fastjson output, so a serialized edge carries its guids and inherited timestamps
     * but no type.
     */
    @JSONField(serialize = false)
    private final EdgeType edgeType;

    public BaseEdge(String srcGuid, String dstGuid, EdgeType edgeType) {
        this.srcGuid = srcGuid;
        this.dstGuid = dstGuid;
        this.edgeType = edgeType;
    }


    @JSONField(serialize = false)
    @Override
    public String getTypeCode() {
        // Throws NullPointerException if the edge was built with a null type.
        return edgeType.getCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Equal edges also need equal inherited timestamps, so the same guids with different
        // collect times compare unequal.
        if (!super.equals(o)) {
            return false;
        }
        BaseEdge baseEdge = (BaseEdge) o;
        return Objects.equal(srcGuid, baseEdge.srcGuid)
                && Objects.equal(dstGuid, baseEdge.dstGuid)
                && edgeType == baseEdge.edgeType;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), srcGuid, dstGuid, edgeType);
    }
}
