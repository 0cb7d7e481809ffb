package com.rallavex.bigmeta.mining.classification.dataclassification;

import lombok.Data;

/**
 * A data tier as classification sees it: its id and its code (the tier name).
 */
@Data
public class DataClassificationTier {
    private Long id;
    private String code;
}
