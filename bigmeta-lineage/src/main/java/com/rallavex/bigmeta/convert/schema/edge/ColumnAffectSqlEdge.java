package com.rallavex.bigmeta.convert.schema.edge;

import com.rallavex.bigmeta.convert.schema.base.BaseEdge;
import com.rallavex.bigmeta.convert.schema.base.EdgeType;

import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Column-to-SQL edge of type COLUMN_AFFECT_SQL: the column influences the statement's result
 * indirectly, through the clauses named in scopes (WHERE, GROUP, HAVING, ON).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class ColumnAffectSqlEdge extends BaseEdge {

    private Set<String> scopes;

    public ColumnAffectSqlEdge(String srcGuid, String dstGuid, Set<String> scopes) {
        super(srcGuid, dstGuid, EdgeType.COLUMN_AFFECT_SQL);
        this.scopes = scopes;
    }
}
