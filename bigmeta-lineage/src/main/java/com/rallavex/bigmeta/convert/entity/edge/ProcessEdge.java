/*
 * An edge between two vertex ids that also carries a type string, which takes part in equality and
 * hashing alongside the base edge fields.
 */
package com.rallavex.bigmeta.convert.entity.edge;

import com.google.common.base.Objects;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Deprecated
public class ProcessEdge extends BaseEdge {
    private String type;

    public ProcessEdge(String srcVid, String dstVid) {
        super(srcVid, dstVid);
    }

    public ProcessEdge() {
        super();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so an instance of a subclass never equals a
        // ProcessEdge.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        ProcessEdge that = (ProcessEdge) o;
        return Objects.equal(type, that.type);
    }

    @Override
    public int hashCode() {
        // Combines the base hash with type so that equal edges hash alike; a null type is allowed.
        return Objects.hashCode(super.hashCode(), type);
    }

}
