/*
 * Rewrites column identifiers in a filter expression to label.column form, using lookups held in
 * the ProcessAnalysisContext. One-part names are resolved through the guid-to-label map filled
 * while tables are scanned. Qualified names are matched against the context's process columns by
 * comparing dot-separated segments from the end, with a fallback to the table alias map for
 * two-part names. Each resolved column is added to the traversed-column set, and later references
 * to the same guid reuse that entry. Unresolved or ambiguous names come back lowercased but
 * otherwise unchanged.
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
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ProcessScopeFilterExpressionColumnNameParser extends ExpressionFormatter<ProcessAnalysisContext> {
    /**
     * String.split takes a regex, so the dot has to be escaped to split on a literal dot.
     */
    private static final String SPLIT_KEYWORD = "\\.";

    @Override
    public String visitIdentifier(IdentifierExpression expression, ProcessAnalysisContext context) {
        // Lowercasing uses the ROOT locale so results do not depend on the platform locale.
        // Unresolved names are returned in this lowercased form.
        String expressionColumnName = expression.getOutputName().toLowerCase(Locale.ROOT);
        // 1. 按规则生成表达式中的字段名
        /*
         当表达式中的字段名只有一个单词（column_name）时：
         从 context 的 canNoUsedPrefixColumnName 中（扫描表时按 columnGuid 记录了表 label）查找同名字段，
         再通过 columnGuid 获取表 label。
         */
        String[] splitName = expressionColumnName.split(SPLIT_KEYWORD);
        StringBuilder newColumnName = new StringBuilder();
        // 表别名.字段名
        if (splitName.length == 1) {
            // Keys are matched by the suffix "." + name, so "amt" matches "db.t.amt" but not
            // "db.t.xamt". When several keys match, the first in the map's iteration order wins.
            List<String> noPrefixSameNameColumnList = context.getCanNoUsedPrefixColumnName().keySet().stream().filter(columnGuid -> columnGuid.endsWith("." + expressionColumnName)).collect(Collectors.toList());
            // 未发现，进行原样处理，理论上可能会被看成常量
            if (noPrefixSameNameColumnList.isEmpty()) {
                return expressionColumnName;
            } else {
                // 取第一个匹配的 column guid
                String columnGuid = noPrefixSameNameColumnList.get(0);
                // 放入被遍历的合法列集合中
                String labelledColumnName = context.getCanNoUsedPrefixColumnName().get(columnGuid) + "." + expressionColumnName;
                context.getTraversedProcessColumnSet().add(new ProcessColumnDTO(labelledColumnName, columnGuid, ""));
                // With key "db.t.amt" labelled T1, the result is "T1.amt". The recorded entry
                // keeps the same labelled name.
                return labelledColumnName;
            }

            // 当表达式中的字段名为 表名.字段名 这样的格式时，需要进行 过滤操作 过滤的参数是 schemaName + tableName + columnName
        } else {
            String expressionColumnNameLastPart = splitName[splitName.length - 1];
            // 存在多个符合的情况时原样返回
            List<ProcessColumnDTO> sameNameColumnList = context.getProcessColumnDTOList().stream().filter(processColumnDTO -> isColumnNameEqual(processColumnDTO, splitName, context)).collect(Collectors.toList());
            if (sameNameColumnList.isEmpty()) {
                return expressionColumnName;
            } else if (sameNameColumnList.size() == 1) {
                ProcessColumnDTO processColumnDTO = sameNameColumnList.get(0);
                String columnGuid = processColumnDTO.getColumnGuid();
                // 已遍过的 processColumnDTO，确保 字段名合法
                for (ProcessColumnDTO traversedProcessColumn : context.getTraversedProcessColumnSet()) {
                    if (traversedProcessColumn.getColumnGuid().equals(columnGuid)) {
                        String description = traversedProcessColumn.getColumnDescription();
                        if (StringUtils.isNotBlank(description)) {
                            return traversedProcessColumn.getColumnName() + description;
                        } else {
                            return traversedProcessColumn.getColumnName();
                        }

                    }
                }
                // 被遍历的集合中没找到，那么需要类似 不带表别名的步骤进行将 表名替换为 label
                // 找到持有该 columnGuid 的表
                for (ProcessTableDTO processTableDTO : context.getProcessTableDTOList()) {
                    // The label comes from the first table holding the guid, joined to the
                    // expression's last segment. If no table holds the guid, the builder stays
                    // empty and the lowercased input is returned.
                    if (processTableDTO.getHoldingColumnGuidSet().contains(columnGuid)) {
                        newColumnName.append(processTableDTO.getTableLabel()).append(".").append(expressionColumnNameLastPart);
                        // 保存
                        context.getTraversedProcessColumnSet().add(new ProcessColumnDTO(newColumnName.toString(), columnGuid, ""));
                        break;
                    }
                }
                return StringUtils.isBlank(newColumnName.toString()) ? expressionColumnName : newColumnName.toString();
            } else {
                return expressionColumnName;
            }
        }
    }

    @Override
    public String visitScopeExpression(ScopeExpression expression, ProcessAnalysisContext context) {
        // Scope expressions are rendered by the inherited formatter without any context lookup.
        return semanticScopeExpression(expression);
    }

    private boolean isColumnNameEqual(ProcessColumnDTO processColumnDTO, String[] expressionColumnSplitArr, ProcessAnalysisContext context) {
        boolean result = Boolean.TRUE;
        String columnGuid = processColumnDTO.getColumnGuid();

        String[] columnGuidSplitArr = columnGuid.split(SPLIT_KEYWORD);
        String columnGuidColumnName = columnGuidSplitArr[columnGuidSplitArr.length - 1];
        String expressionColumnName = expressionColumnSplitArr[expressionColumnSplitArr.length - 1];

        // 如果是临时表，实际上只需要比较到表名即可 [表名，字段名]
        boolean isTempTableColumn = context.getTempTableColumnGuidSet().contains(columnGuid);
        // 临时表比较到 表名，字段名；否则比较到 库名，表名，字段名
        int maxSameSize = Math.min(isTempTableColumn ? 2 : 3, expressionColumnSplitArr.length);
        int i = 1;
        // 确保字段名字相同, 从后向前比较，例如 db.table.column = db2.table.column 比较到 倒数第三个元素时就认为不相同
        while (i <= maxSameSize && result) {
            result = columnGuidSplitArr[columnGuidSplitArr.length - i].equalsIgnoreCase(expressionColumnSplitArr[expressionColumnSplitArr.length - i]);
            i++;
        }
        // 不相同时，表达式前缀可能是表别名，通过别名映射再进行校验
        if (!result && expressionColumnSplitArr.length == 2) {
            String tableAlias = expressionColumnSplitArr[0];
            String maybeAliasRealName = context.getTableAliasMap().get(tableAlias);
            // 判空则直接返回
            if (Objects.isNull(maybeAliasRealName)) {
                return Boolean.FALSE;
            }
            // 与字段相同
            if (!columnGuidColumnName.equals(expressionColumnName)) {
                return Boolean.FALSE;
            }
            // 比较表别名指向的真名与当前扫描到的字段所属表名
            if (isTempTableColumn) {
                return tableNameIsEqual(maybeAliasRealName, columnGuidSplitArr);
            } else {
                return schemaNameAndTableNameIsEqual(maybeAliasRealName, columnGuidSplitArr);
            }
        }

        return result;
    }

    private Boolean tableNameIsEqual(String maybeAliasRealName, String[] columnGuidSplitArr) {
        // The alias target's last segment is compared case-sensitively with the guid's
        // second-from-last segment. For example, target "db.tmp_x" matches guid "tmp_x.c".
        String[] maybeAliasRealNameSplitArr = maybeAliasRealName.split(SPLIT_KEYWORD);

        // 获取 表名
        String columnGuidTableName = columnGuidSplitArr[columnGuidSplitArr.length - 2];
        String tableRealName = maybeAliasRealNameSplitArr[maybeAliasRealNameSplitArr.length - 1];

        // 比较两个真名真名表名 是否相同
        return tableRealName.equals(columnGuidTableName);
    }


    /**
     * 判断别名所属的表名或者库名+表名 与 columnGuid 是否相同
     *
     * @param maybeAliasRealName   可能是别名的真名 可能是 表名 schemaName.tableName
     * @param columnGuidSplitArr
     * @return
     */
    private Boolean schemaNameAndTableNameIsEqual(String maybeAliasRealName, String[] columnGuidSplitArr) {
        // A one-part target is compared with the guid's table segment, and a two-part target with
        // "schema.table"; three or more parts give false. The third-from-last guid segment is read
        // regardless of which case applies, so the guid needs at least three dot-separated parts.
        String[] maybeAliasRealNameSplitArr = maybeAliasRealName.split(SPLIT_KEYWORD);
        // 获取 schema表名
        String columnGuidSchemaName = columnGuidSplitArr[columnGuidSplitArr.length - 3];
        String columnGuidTableName = columnGuidSplitArr[columnGuidSplitArr.length - 2];

        // 比较两个真名真名表名 是否相同
        if (maybeAliasRealNameSplitArr.length == 1) {
            return maybeAliasRealName.equals(columnGuidTableName);
        } else if (maybeAliasRealNameSplitArr.length == 2) {
            return maybeAliasRealName.equals(String.join(".", columnGuidSchemaName, columnGuidTableName));
        } else {
            return Boolean.FALSE;
        }
    }

}
