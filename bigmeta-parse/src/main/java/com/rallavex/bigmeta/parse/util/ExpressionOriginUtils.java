/*
 * Builds new ExpressionOrigin values by combining or rewriting existing ones. mergeOrigin unions
 * the per-scope alias sets of several origins and pools their original columns. appendFunctionList
 * keeps the aliases and adds function names to the columns, and resetAliasList points an origin at
 * a single scope and alias. Function names reach the columns through wrapFuncIfNeed, which first
 * merges columns that share a table scan column by calling OriginalColumnUtils.
 */
package com.rallavex.bigmeta.parse.util;

import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.ast.trace.OriginalColumn;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ExpressionOriginUtils {

    public static ExpressionOrigin mergeOrigin(Collection<ExpressionOrigin> expressionOriginCollection, String... funcNames) {
        // Scopes are matched as map keys, so when two origins refer to the same BaseScope their
        // alias sets are joined into one new set.
        Map<BaseScope, Set<String>> finalScopeRefAlias = mergeAliasFromSameScope(expressionOriginCollection.stream().map(ExpressionOrigin::getAliasListInChildScope));
        List<OriginalColumn> finalOriginalColumns = wrapFuncIfNeed(expressionOriginCollection.stream().flatMap(e -> e.getMergedOriginalList().stream()), funcNames);

        return new ExpressionOrigin(finalScopeRefAlias, finalOriginalColumns);
    }

    /**
     * 为expressionOrigin追加函数，或者直接复制
     */
    public static ExpressionOrigin appendFunctionList(ExpressionOrigin expressionOrigin, String... funcNames) {
        List<OriginalColumn> finalOriginalColumns = wrapFuncIfNeed(expressionOrigin.getMergedOriginalList().stream(), funcNames);
        return new ExpressionOrigin(expressionOrigin.getAliasListInChildScope(), finalOriginalColumns);
    }

    /**
     * 重置字段引用的scope和字段
     */
    public static ExpressionOrigin resetAliasList(ExpressionOrigin current, BaseScope newScope, String newAlias) {
        return new ExpressionOrigin(ImmutableMap.of(newScope, ImmutableSet.of(newAlias)), current.getMergedOriginalList());
    }

    private static List<OriginalColumn> wrapFuncIfNeed(Stream<OriginalColumn> originalFieldStream, String... funcNames) {
        List<OriginalColumn> finalOriginalColumns;
        // With no function names the columns are returned as they come, without the merge, so
        // duplicates of one table scan column stay separate; with one or more names the merge runs
        // first, so each scan column then appears once.
        switch (funcNames.length) {
            case 0:
                // 基础情况不需要包函数
                return originalFieldStream.collect(Collectors.toList());
            case 1:
                // 应用函数
                finalOriginalColumns = OriginalColumnUtils.merge(originalFieldStream)
                        .map(originalField -> originalField.copyThenAddFunc(funcNames[0]))
                        .collect(Collectors.toList());
                break;
            // Two or more names go in as one list in the given order; for example, ("sum", "cast")
            // is passed to copyThenBatchAddFuncName as [sum, cast].
            default:
                // 批量应用函数列表
                finalOriginalColumns = OriginalColumnUtils.merge(originalFieldStream)
                        .map(originalField -> originalField.copyThenBatchAddFuncName(Stream.of(funcNames).collect(Collectors.toList())))
                        .collect(Collectors.toList());
        }
        return finalOriginalColumns;
    }

    private static Map<BaseScope, Set<String>> mergeAliasFromSameScope(Stream<Map<BaseScope, Set<String>>> aliasListMapStream) {
        return aliasListMapStream
                .flatMap(map -> map.entrySet().stream())
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        Map.Entry::getValue,
                        (v1, v2) -> Stream.concat(v1.stream(), v2.stream()).collect(Collectors.toSet())));
    }

}
