/*
 * Carries the result of a snoop pass over one SQL string: its type, its input and output table
 * names, flags, SELECT AS aliases and SET variables.
 */
package com.rallavex.bigmeta.parse.build.context;

import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.enums.SqlType;
import com.google.common.collect.Lists;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.List;
import java.util.Map;

/**
 * snoop context, the output of snoop parser
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class SnoopContext {
    private final String sql;
    private SqlType sqlType;
    private final List<MultiplePartName> outputNames;
    private final List<MultiplePartName> inputNames;
    private boolean isTemp;
    private boolean isLineageSql;
    private boolean hasWithCte;
    private Map<MultiplePartName, String> selectAs;
    private Map<String, String> setVariables;

    /**
     * Only the SQL text and both name lists are set here. The lists start empty and mutable, while
     * other fields stay null or false until a setter runs.
     */
    public SnoopContext(String sql) {
        this.sql = sql;
        this.outputNames = Lists.newArrayList();
        this.inputNames = Lists.newArrayList();
    }
}
