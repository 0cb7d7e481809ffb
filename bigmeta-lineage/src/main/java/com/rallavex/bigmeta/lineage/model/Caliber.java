/*
 * Holds an expression, its SQL and the function names it uses, with Lombok-generated accessors.
 */
package com.rallavex.bigmeta.lineage.model;

import java.util.Set;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

@Data
public class Caliber {

    private String  expression;

    private String sql;

    private Set<String> functions;

    /**
     * Comma-joins the names in set iteration order; an empty set yields an empty string and a null
     * set yields null.
     */
    public String getFunctionStr() {
        return StringUtils.join(functions,",");
    }
}
