package com.rallavex.bigmeta.mining.classification.pipeline.record;

import com.rallavex.bigmeta.mining.classification.data.ValueWrapper;

import java.util.List;

import lombok.Data;

/**
 * The values a classification run looked at, with the column version they belong to.
 */
@Data
public class RecordData {
    private Long schemaVersion;
    private List<ValueWrapper> data;

    public static RecordData with(Long schemaVersion, List<ValueWrapper> data) {
        RecordData recordData = new RecordData();
        recordData.setSchemaVersion(schemaVersion);
        recordData.setData(data);
        return recordData;
    }
}
