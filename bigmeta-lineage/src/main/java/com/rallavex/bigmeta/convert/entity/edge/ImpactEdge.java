package com.rallavex.bigmeta.convert.entity.edge;

import com.google.common.base.Objects;

import lombok.Getter;
import lombok.Setter;

/**
 * Impact edge of the old lineage model: src influences dst at a level (table or column) and in a
 * way (direct, indirect or both), see ImpactLevel and ImpactType.
 */
@Getter
@Setter
@Deprecated
public class ImpactEdge extends BaseEdge {

    private String level;

    private String type;

    private String sqlGuid;

    public ImpactEdge(String srcGuid, String dstGuid, String level, String type) {
        super(srcGuid, dstGuid);
        this.level = level;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass() || !super.equals(o)) {
            return false;
        }
        ImpactEdge that = (ImpactEdge) o;
        return Objects.equal(level, that.level) && Objects.equal(type, that.type) && Objects.equal(sqlGuid, that.sqlGuid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), level, type, sqlGuid);
    }
}
