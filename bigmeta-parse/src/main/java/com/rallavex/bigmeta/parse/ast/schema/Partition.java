package com.rallavex.bigmeta.parse.ast.schema;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One partition of an ALTER TABLE ... ADD/DROP PARTITION: its key/value spec in declared order and
 * the location when given.
 */
@Data
@NoArgsConstructor
public class Partition {

    private Map<String, String> partitionSpec = new LinkedHashMap<>();

    private String location;

    public Partition(Map<String, String> partitionSpec, String location) {
        this.partitionSpec = partitionSpec;
        this.location = location;
    }
}
