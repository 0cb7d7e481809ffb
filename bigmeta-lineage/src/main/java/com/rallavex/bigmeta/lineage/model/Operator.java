/*
 * Models one SQL operator node with its kind, join form, text, source position, group, input
 * columns and origin-column map. Chained Lombok setters return the instance. Equality compares
 * every field except the build flag, and the hash uses a subset of those fields so equal operators
 * always hash alike.
 */
package com.rallavex.bigmeta.lineage.model;

import com.rallavex.bigmeta.lineage.enums.OperatorForm;
import com.rallavex.bigmeta.lineage.enums.OperatorType;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@ToString
public class Operator {

    private final OperatorType type;

    private OperatorForm form;

    private String text;

    private OperatorPosition position;

    private Integer group;

    private List<VirtualColumn> inputColumns;

    private Map<String, Set<String>> originColumns;

    /**
     * Because this is a primitive boolean named with an is prefix, Lombok generates isBuild() and
     * setBuild(); it takes no part in equals or hashCode.
     */
    private boolean isBuild;

    /**
     * The type can only be set here; position starts as -1 in all four fields to mark it unset,
     * and both collections start empty rather than null.
     */
    public Operator (OperatorType type) {
        this.type = type;
        this.inputColumns = new ArrayList<>();
        this.position = new OperatorPosition(-1,-1,-1,-1);
        this.originColumns = new HashMap<>();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Operator operator = (Operator) o;
        return type == operator.type && form == operator.form && Objects.equal(text, operator.text)
            && Objects.equal(position, operator.position) && Objects.equal(group, operator.group) && Objects.equal(
            inputColumns, operator.inputColumns) && Objects.equal(originColumns, operator.originColumns);
    }

    @Override
    public int hashCode() {
        // Form and input columns are left out, so hashing an operator never descends into its
        // VirtualColumn list.
        return java.util.Objects.hash(type, text, position, group, originColumns);
    }
}
