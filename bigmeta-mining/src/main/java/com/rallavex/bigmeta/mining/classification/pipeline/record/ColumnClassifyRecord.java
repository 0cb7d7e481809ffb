package com.rallavex.bigmeta.mining.classification.pipeline.record;

import com.rallavex.bigmeta.mining.classification.pipeline.ClassificationResult;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Record of one classification run over a column: its data, one ClassificationRecord per candidate
 * classification, the result and the cost in milliseconds. Saved as a ColumnClassifyRecordDO.
 */
@Data
public class ColumnClassifyRecord {
    private String columnGuid;
    private RecordData data;
    private Long cost;
    private List<ClassificationRecord> records = new ArrayList<>();
    private ClassificationResult result;

    public ColumnClassifyRecord(String columnGuid, RecordData data) {
        this.columnGuid = columnGuid;
        this.data = data;
    }

    public void addClassificationRecord(ClassificationRecord classificationRecord) {
        records.add(classificationRecord);
    }
}
