/*
 * Mutable Lombok holder carrying a column name, select items, an index and two boolean flags for
 * building caliber SQL.
 */
package com.rallavex.bigmeta.lineage.visitor.context;

import com.rallavex.bigmeta.parse.ast.select.BaseSelectItem;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@NoArgsConstructor
public class CaliberSqlBuildContext {
    private String caliberColumn;
    private List<BaseSelectItem> baseSelectItems;
    private Integer index;
    private boolean doEquivalentReplacement;
    private boolean isSubquery;
    /**
     * The other fields keep their defaults: null or false.
     */
    public CaliberSqlBuildContext(Integer index) {
        this.index = index;
    }
}
