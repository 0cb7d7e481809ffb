package com.rallavex.bigmeta.mining.classification.dataclassification;

import lombok.Data;

/**
 * Filter of a classification config query; each non-empty field narrows the result.
 */
@Data
public class DataClassificationQuery {
    private Long id;
    private String code;
    private Long tenantId;
}
