package com.rallavex.bigmeta.controller.web.source.request;

import java.util.List;

import lombok.Data;

/**
 * A business partition column of the source table and its values (value: comma-separated).
 */
@Data
public class ServicePartition {

    private String column;

    private String value;

    private List<String> values;
}
