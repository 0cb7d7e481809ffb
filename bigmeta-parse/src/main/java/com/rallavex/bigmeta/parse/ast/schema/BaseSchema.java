/*
 * Common parent for schema-change nodes. It adds to the positioned node a SqlType, which the
 * subclasses shown pass as a constant, so callers can tell statements apart through getSqlType.
 */
package com.rallavex.bigmeta.parse.ast.schema;

import com.rallavex.bigmeta.parse.ast.BaseNode;
import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.enums.SqlType;

public class BaseSchema extends BaseNode {

    protected SqlType sqlType;

    public BaseSchema(NodePosition position, SqlType sqlType) {
        super(position);
        this.sqlType = sqlType;
    }

    public SqlType getSqlType() {
        return sqlType;
    }

}
