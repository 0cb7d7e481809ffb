package com.rallavex.bigmeta.atlas.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A column process (how an output column is computed): its SQL, expression and the functions it
 * uses, comma separated.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ProcessAtlasModel extends BaseAtlasModel {

    private Long id;

    private String sql;

    private String functions;

    private String expression;
}
