package com.rallavex.bigmeta.dao.dataobj.classification.record;

import lombok.Data;

import java.io.Serializable;

/**
 * One sampled value and its tag, stored inside a classification record.
 */
@Data
public class ValueWrapperDO implements Serializable {
    private String value;
    private String tag;
}
