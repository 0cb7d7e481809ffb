/*
 * HAVING clause node. Its filter expression's lineage is built by the inherited fillInByChild.
 */
package com.rallavex.bigmeta.parse.ast.selectClause;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;

public class Having extends BaseSelectClause {

    public Having(NodePosition nodePosition, BaseExpression expression) {
        super(nodePosition, expression);
    }

}
