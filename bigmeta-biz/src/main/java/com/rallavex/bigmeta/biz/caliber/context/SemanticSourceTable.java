/*
 * Pairs a table index with its biz string; Lombok's generated equality on both fields lets sets
 * remove duplicates.
 */
package com.rallavex.bigmeta.biz.caliber.context;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class SemanticSourceTable {

    SemanticSourceTable(Integer index, String biz) {
        this.index = index;
        this.biz = biz;
    }

    private Integer index;

    private String biz;
}
