/*
 * Lombok-generated accessors make this a mutable holder that pairs a BaseColumn with a position
 * index and a scope visitor.
 */
package com.rallavex.bigmeta.lineage.visitor.context;

import com.rallavex.bigmeta.lineage.visitor.CaliberExpressionScopeVisitor;
import com.rallavex.bigmeta.parse.ast.common.BaseColumn;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CaliberExpressionBuildContext {
    private BaseColumn baseColumn;
    private CaliberExpressionScopeVisitor visitor;
    private Integer index;

    /**
     * Leaves visitor null, so it must be set through its setter.
     */
    public CaliberExpressionBuildContext(BaseColumn baseColumn, int index) {
        this.baseColumn = baseColumn;
        this.index = index;
    }
}
