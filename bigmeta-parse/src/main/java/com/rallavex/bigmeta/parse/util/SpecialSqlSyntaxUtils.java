/*
 * Reads the listed column names out of a backtick-quoted exclusion select item and returns an
 * empty set for any other item.
 */
package com.rallavex.bigmeta.parse.util;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpecialSqlSyntaxUtils {

    private static final Pattern EXCLUDE_FIELDS_PATTERN = Pattern.compile("`\\((.+?)\\)\\?\\+.\\+`");

    /**
     * odps的语法
     * select `(columnNameA|columnNameB)?+.+` from my_table;
     *
     * 返回 columnNameA, columnNameB
     */
    public static Set<String> extractExcludeFields(String selectItem) {
        Matcher matcher = EXCLUDE_FIELDS_PATTERN.matcher(selectItem);
        // matches() requires the whole item, backticks included, to fit the pattern; names are
        // split on |, with empty pieces kept and repeated names collapsed by the set.
        if (matcher.matches()) {
            return ImmutableSet.copyOf(Splitter.on("|").split(matcher.group(1)));
        }else {
            return ImmutableSet.of();
        }
    }
}
