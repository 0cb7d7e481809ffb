/*
 * Records where an operator sits as line, start, stop and index; the all-args constructor takes
 * them in that order, and equality compares all four.
 */
package com.rallavex.bigmeta.lineage.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class OperatorPosition {

    private Integer line;

    private Integer start;

    private Integer stop;

    private Integer index;

}
