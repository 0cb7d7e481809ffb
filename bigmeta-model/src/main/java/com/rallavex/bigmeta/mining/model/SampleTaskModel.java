/*
 * Extends the common task model with sampled column values and that column's name, type and
 * description.
 */
package com.rallavex.bigmeta.mining.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serial;
import java.util.List;

/**
 * Equality also compares inherited fields.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class SampleTaskModel extends CommonTaskModel {

    @Serial
    private static final long serialVersionUID = 1682606487774780582L;

    private List<String> samplingDataList;

    private String columnName;

    private String columnType;

    private String columnDesc;
}
