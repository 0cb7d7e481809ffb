/*
 * Holds two string lists, time partition names and column names, built through a Lombok builder.
 */
package com.rallavex.bigmeta.biz.model.source;

import java.util.List;
import lombok.Builder;
import lombok.Data;

@Data
public class TableColumnInfo {

    private List<String> timePartitions;

    private List<String> columns;

    /**
     * The constructor is package-private, so code outside this package creates instances through
     * the public builder.
     */
    @Builder
    TableColumnInfo(List<String> timePartitions, List<String> columns) {
        this.timePartitions = timePartitions;
        this.columns = columns;
    }
}
