package com.rallavex.bigmeta.dao.dataobj.classification.record;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * The sampled values a column was classified on, with the column version they came from.
 */
@Data
public class RecordDataDO implements Serializable {
    private Long schemaVersion;
    private List<ValueWrapperDO> data;
}
