/*
 * Collapses original columns that share a table scan column into one and combines their
 * process-function sets; ExpressionOriginUtils uses this before adding function names.
 */
package com.rallavex.bigmeta.parse.util;

import com.rallavex.bigmeta.parse.ast.trace.OriginalColumn;
import com.google.common.collect.ImmutableSet;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class OriginalColumnUtils {

    public static Stream<OriginalColumn> merge(Stream<OriginalColumn> originalFieldStream) {

        // Grouping relies on equals and hashCode of the scan column, and groupingBy collects into
        // a HashMap, so output order is unspecified. A group of one keeps its original object. A
        // larger group gets a new object built from the scan column and the union of the function
        // sets, with the first set's order first and a null set treated as empty.
        return originalFieldStream.collect(Collectors.groupingBy(OriginalColumn::getTableScanColumn, Collectors.reducing((originalField, originalField2) -> {
            OriginalColumn mergedOriginalColumn = new OriginalColumn(originalField.getTableScanColumn());
            final Set<String> processFuncSet = getOrDefaultEmptySet(originalField.getProcessFuncSet());
            Set<String> processFuncSet2 = getOrDefaultEmptySet(originalField2.getProcessFuncSet());

            mergedOriginalColumn.setProcessFuncSet(Stream.concat(processFuncSet.stream(), processFuncSet2.stream()).collect(Collectors.toCollection(LinkedHashSet::new)));
            return mergedOriginalColumn;
        })))
                .values().stream().filter(Optional::isPresent).map(Optional::get);
    }

    public static Stream<OriginalColumn> merge(Stream<OriginalColumn> originalFieldStream, Stream<OriginalColumn> originalFieldStream2) {
        return merge(Stream.concat(originalFieldStream, originalFieldStream2));
    }

    private static Set<String> getOrDefaultEmptySet(Set<String> processFuncSet) {
        return Objects.nonNull(processFuncSet) ? processFuncSet : ImmutableSet.of();
    }

}
