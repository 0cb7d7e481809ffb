/*
 * Rewrites column references in a processing expression into labelled, readable form. Each
 * identifier is matched against the context's processing columns by trailing name segments. A
 * single match held by a known table becomes tableLabel.column plus its bracketed description and
 * is remembered in the traversed-column set. Later references to the same guid reuse that stored
 * text. No match, several matches or no holding table leave the lowercased name unchanged.
 */
package com.rallavex.bigmeta.biz.caliber.visitor;

import com.rallavex.bigmeta.biz.manager.dto.ProcessAnalysisContext;
import com.rallavex.bigmeta.biz.manager.dto.ProcessColumnDTO;
import com.rallavex.bigmeta.biz.manager.dto.ProcessTableDTO;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.expression.ScopeExpression;
import com.rallavex.bigmeta.parse.ast.visitor.ExpressionFormatter;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * 加工字段，加工表达式中替换值
 *
 */
public class ProcessExpressionColumnNameParser
    extends ExpressionFormatter<ProcessAnalysisContext> {
    private static final String SPLIT_KEYWORD = "\\.";

    @Override
    public String visitIdentifier(IdentifierExpression expression, ProcessAnalysisContext context) {
        String expressionColumnName = expression.getOutputName().toLowerCase(Locale.ROOT);
        String[] splitName = expressionColumnName.split(SPLIT_KEYWORD);
        StringBuilder newColumnName = new StringBuilder();
        // Only the last segment survives in the rewritten text; any table or schema qualifier is
        // replaced by the table label.
        String expressionColumnNameLastPart = splitName[splitName.length - 1];
        List<ProcessColumnDTO> sameNameColumnList = context.getProcessColumnDTOList().stream()
            .filter(processColumnDTO -> isColumnNameEqual(processColumnDTO, expressionColumnName.split(SPLIT_KEYWORD), context))
            .collect(Collectors.toList());
        if (sameNameColumnList.isEmpty()) {
            return expressionColumnName;
        } else if (sameNameColumnList.size() == 1) {
            ProcessColumnDTO processColumnDTO = sameNameColumnList.get(0);
            String columnGuid = processColumnDTO.getColumnGuid();
            // 先去遍历过的加工字段中找，防止表达式中识别到的列名重复
            for (ProcessColumnDTO traversedProcessColumn : context.getTraversedProcessColumnSet()) {
                // A hit returns the stored text, whose description is already bracketed or empty,
                // so repeated references render the same as the first one.
                if (traversedProcessColumn.getColumnGuid().equals(columnGuid)) {
                    String description = traversedProcessColumn.getColumnDescription();
                    if (StringUtils.isNotBlank(description)) {
                        return traversedProcessColumn.getColumnName() + description;
                    } else {
                        return traversedProcessColumn.getColumnName();
                    }
                }
            }
            List<ProcessTableDTO> processTableDTOList = context.getProcessTableDTOList();
            // 遍历表，找出表标签，并把column放进入，防止被重复识别到
            for (ProcessTableDTO processTableDTO : processTableDTOList) {
                if (processTableDTO.getHoldingColumnGuidSet().contains(columnGuid)) {
                    // For example, t1.amount on a column held by a table labelled A, with
                    // description amt, yields A.amount【amt】.
                    newColumnName.append(processTableDTO.getTableLabel()).append(".").append(expressionColumnNameLastPart);
                    String description = "";
                    if (StringUtils.isNotEmpty(processColumnDTO.getColumnDescription())) {
                        description = "【" + processColumnDTO.getColumnDescription() + "】";
                    }
                    // The stored name excludes the description, which is kept separately in the
                    // DTO and appended again when the entry is reused.
                    context.getTraversedProcessColumnSet().add(new ProcessColumnDTO(newColumnName.toString(), columnGuid, description));
                    newColumnName.append(description);
                    // Only the first table holding the guid is used.
                    break;
                }
            }
            // Stays empty when no table holds the guid, so the lowercased name is returned and
            // nothing is remembered.
            return StringUtils.isBlank(newColumnName.toString()) ? expressionColumnName : newColumnName.toString();
        } else {
            // 如果找到多个字段，无法确定，直接返回原字段名
            return expressionColumnName;
        }
    }

    @Override
    public String visitScopeExpression(ScopeExpression expression, ProcessAnalysisContext context) {
        return semanticScopeExpression(expression);
    }

    /**
     * 判断ProcessColumnDTO与表达式中字段名称是否相等
     * 由于表达式只有代码和名称这一概念，字段的逻辑名称没有概念，因此比较时一般仅比较代码
     * 但是特殊情况，有可能表达式中直接使用类似lls.test_table.id，指定了库名，表名，字段名，这时需要仔细比较
     * 物理字段的guid为一整串，需要用.分割，比较慎重
     * 但是对于临时表列，因为guid没有统一为4个.，所以其按照2个.分割（column_guid中使用了guid本身作为字段代码
     *
     * @param processColumnDTO          加工字段
     * @param expressionColumnSplitArr  切割的字段数组
     * @param context                   上下文
     */
    private boolean isColumnNameEqual(ProcessColumnDTO processColumnDTO, String[] expressionColumnSplitArr, ProcessAnalysisContext context) {
        boolean result = Boolean.TRUE;
        String columnGuid = processColumnDTO.getColumnGuid();
        String[] columnGuidSplitArr = columnGuid.split(SPLIT_KEYWORD);

        boolean isTempTableColumn = context.getTempTableColumnGuidSet().contains(columnGuid);
        // Compares at most two trailing segments for temporary-table columns and three otherwise,
        // capped by the number of segments in the expression.
        int maxSameSize = Math.min(isTempTableColumn ? 2 : 3, expressionColumnSplitArr.length);

        int i = 1;
        // Compares segments from the end, ignoring case, and stops at the first mismatch. Guid
        // db.s.tbl.col against tbl.col checks col, then tbl, and matches. Against x.tbl.col it
        // also checks s against x and fails. The guid must have at least as many segments as are
        // compared.
        for (; i <= maxSameSize && result; result = columnGuidSplitArr[columnGuidSplitArr.length-i].equalsIgnoreCase(expressionColumnSplitArr[expressionColumnSplitArr.length-i]), i++) {}

        return result;
    }
}
