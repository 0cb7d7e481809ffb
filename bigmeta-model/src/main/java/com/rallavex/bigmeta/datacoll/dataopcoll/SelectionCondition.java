package com.rallavex.bigmeta.datacoll.dataopcoll;

import com.rallavex.bigmeta.lineage.column.ColumnId;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Filter of a selection operator: the column, how it is compared (EQ or CONTAIN) and the literal
 * values, e.g. {@code type IN ('1', '2')} gives CONTAIN with ["1", "2"].
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SelectionCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    private ColumnId columnId;

    private SelectionConditionType type;

    private List<String> values;
}
