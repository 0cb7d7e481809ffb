/*
 * Replaces table names in a processing expression with their labels. The first processing table
 * whose name equals the lowercased identifier supplies the label, and that table's guid is
 * recorded in the context's traversed-table set.
 */
package com.rallavex.bigmeta.biz.caliber.visitor;

import com.rallavex.bigmeta.biz.manager.dto.ProcessAnalysisContext;
import com.rallavex.bigmeta.biz.manager.dto.ProcessTableDTO;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.visitor.ExpressionFormatter;

import java.util.List;
import java.util.Locale;

/**
 * 加工字段，加工表达式中替换表名
 *
 */
public class ProcessExpressionTableNameParser
    extends ExpressionFormatter<ProcessAnalysisContext> {
    @Override
    public String visitIdentifier(IdentifierExpression expression, ProcessAnalysisContext context) {
        String curTableName = expression.getOutputName().toLowerCase(Locale.ROOT);
        List<ProcessTableDTO> processTableDTOList = context.getProcessTableDTOList();
        for (ProcessTableDTO processTableDTO : processTableDTOList) {
            // This is an exact, case-sensitive comparison against a lowercased name, so only table
            // names stored in lower case can match.
            if (processTableDTO.getTableName().equals(curTableName)) {
                context.getTraversedTableGuidSet().add(processTableDTO.getTableGuid());
                return processTableDTO.getTableLabel();
            }
        }
        return curTableName;
    }
}
