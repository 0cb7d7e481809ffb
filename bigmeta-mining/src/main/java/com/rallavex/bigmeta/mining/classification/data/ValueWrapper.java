package com.rallavex.bigmeta.mining.classification.data;

import lombok.Data;

/**
 * One sampled value of a column. The tag, when given, names the classification code the value is
 * known to belong to; classification metrics compare against it.
 */
@Data
public class ValueWrapper {
    private String value;
    private String tag;
}
