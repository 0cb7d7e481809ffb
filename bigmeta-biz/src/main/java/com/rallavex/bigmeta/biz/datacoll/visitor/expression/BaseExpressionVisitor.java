/*
 * Defines the contract for turning one kind of parsed filter expression into SelectionCondition
 * entries, with a key that decides which visitor handles which expression class. The shared
 * default method resolves an identifier to a fully qualified column id through the scope context.
 * It returns null whenever the column cannot be traced to exactly one table column.
 */
package com.rallavex.bigmeta.biz.datacoll.visitor.expression;

import com.rallavex.bigmeta.datacoll.dataopcoll.SelectionCondition;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.ast.trace.OriginalColumn;
import com.rallavex.bigmeta.parse.ast.trace.TableScanColumn;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public interface BaseExpressionVisitor {
    /**
     * Returns the conditions derived from the expression, or an empty list when the expression
     * cannot be used.
     */
    List<SelectionCondition> accept(BaseExpression baseExpression, ExpressionVisitorContext context);

    /**
     * The key under which the factory registers this visitor; it must equal the runtime class name
     * of the expressions it handles.
     */
    String acceptKey();

    default String getColumnFullGuid(IdentifierExpression identifierExpression, ExpressionVisitorContext context) {
        ExpressionOrigin expressionOrigin = identifierExpression.getExpressionOrigin();
        if (null == expressionOrigin) {
            return null;
        }

        // Column must come directly from a table to be used as a selection condition
        List<OriginalColumn> originalColumnList = expressionOrigin.getMergedOriginalList();
        // Zero origins and several merged origins, such as from an expression combining columns,
        // both yield null.
        if (CollectionUtils.isEmpty(originalColumnList) || originalColumnList.size() > 1) {
            return null;
        }

        TableScanColumn tableScanColumn = originalColumnList.get(0).getTableScanColumn();
        if (null == tableScanColumn) {
            return null;
        }

        if (StringUtils.isBlank(tableScanColumn.getColumnName())
                || StringUtils.isBlank(tableScanColumn.getTableGuid())) {
            return null;
        }

        String tableFullGuid = context.getTableFullGuid(tableScanColumn.getTableGuid());
        if (StringUtils.isBlank(tableFullGuid)) {
            return null;
        }

        // For example, a table guid that the context maps to db.s.t, with column name type, gives
        // db.s.t.type.
        return tableFullGuid + "." + tableScanColumn.getColumnName();
    }
}
