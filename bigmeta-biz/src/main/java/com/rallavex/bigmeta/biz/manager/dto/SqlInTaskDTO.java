/*
 * Describes one SQL statement in a task, with its input and output entities, and orders statements
 * by firstRank and then subRank.
 */
package com.rallavex.bigmeta.biz.manager.dto;

import com.rallavex.bigmeta.graphservice.enums.TagTypeEnum;

import java.util.Set;

import lombok.Data;

import org.jetbrains.annotations.NotNull;

@
        Data
public class SqlInTaskDTO implements Comparable<SqlInTaskDTO> {

    private String guid;

    private String sql;

    private Long firstRank;

    private Long subRank;

    private Set<String> inputEntities;

    // Both entity types default to the TABLE tag name until set.
    private String inputEntityType = TagTypeEnum.TABLE.name();

    private Set<String> outputEntities;

    private String outputEntityType = TagTypeEnum.TABLE.name();

    private String sqlType;

    @Override
    public int compareTo(@NotNull SqlInTaskDTO o) {
        // subRank breaks ties only; for example (1, null) sorts before (1, 5), and (1, 9) sorts
        // before (2, 0).
        int firstRankCompareResult = compareLong(firstRank, o.firstRank);
        if (0 == firstRankCompareResult) {
            return compareLong(subRank, o.subRank);
        }
        return firstRankCompareResult;
    }

    // null sorts before any value
    private int compareLong(Long lt, Long rt) {
        if (null == lt) {
            if (null == rt) {
                return 0;
            }
            return -1;
        }
        if (null == rt) {
            return 1;
        }
        return lt.compareTo(rt);
    }
}
