package com.rallavex.bigmeta.controller.api.response;

import lombok.Data;

/**
 * A column of a table, as the column-list API answers.
 */
@Data
public class ColumnResponse {

    private String name;

    private Integer position;

    private Boolean isPartition;

    private String dataType;
}
