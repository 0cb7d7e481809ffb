package com.rallavex.bigmeta.parse.model;

import lombok.Data;

/**
 * Metadata of one table column as a meta fetcher serves it.
 */
@Data
public class ColumnMeta {

    private String name;

    private String type;
}
