/*
 * Splits dotted column aliases into a table part and a column part, and tags or untags aliases
 * with a unique suffix so repeated field names can exist as distinct keys; wrapAlias adds the
 * suffix and removeDuplicateAlias cuts it off again.
 */
package com.rallavex.bigmeta.parse.util;

import com.rallavex.bigmeta.parse.ast.trace.TableAndColumnAlias;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class ColumnAliasUtils {
    private static final String DUPLICATE_FIELD_DELIMITER = "####";
    private static final Set<String> SPECIAL_START = ImmutableSet.of("(");

    /**
     * Any "(" or a missing dot gives an empty table part with the whole text as the column;
     * otherwise only the first two dot pieces are used, so "t.c" gives ("t", "c").
     */
    public static TableAndColumnAlias parseFullAlias(String fullAlias){
        boolean anyMatchSpecialStart = SPECIAL_START.stream()
                .anyMatch((prefix) -> StringUtils.contains(fullAlias, prefix));
        if (anyMatchSpecialStart || (!StringUtils.contains(fullAlias, "."))){
            return new TableAndColumnAlias("", fullAlias);
        }else {
            List<String> split = Splitter.on(".")
                    .splitToList(fullAlias);
            return new TableAndColumnAlias(split.get(0), split.get(1));
        }
    }
    public static String removeDuplicateAlias(String columnKey) {
        return StringUtils.contains(columnKey, DUPLICATE_FIELD_DELIMITER) ? StringUtils.substringBefore(columnKey, DUPLICATE_FIELD_DELIMITER) : columnKey;
    }
    public static String wrapAlias(String fieldAlias){
        return fieldAlias + DUPLICATE_FIELD_DELIMITER + UUID.randomUUID().toString();
    }
}
