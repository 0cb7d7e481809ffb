/*
 * Join node for a USING column list. It passes a null condition to JoinOn, so the inherited
 * fillInByChild sets no lineage, and the columns stay only in usingNameList.
 */
package com.rallavex.bigmeta.parse.ast.selectClause;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.enums.JoinType;

import java.util.List;

import lombok.Getter;

@Getter
public class JoinUsing extends JoinOn {

    private final List<IdentifierExpression> usingNameList;

    public JoinUsing(NodePosition nodePosition, JoinType joinType, List<IdentifierExpression> usingNameList) {
        super(nodePosition, joinType, null);
        this.usingNameList = usingNameList;
    }

}
