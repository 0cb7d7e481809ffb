/*
 * Task subclass naming the Hive databases to handle and an immediate-ingestion flag; equality
 * includes superclass fields.
 */
package com.rallavex.bigmeta.biz.model.task.database;

import com.rallavex.bigmeta.biz.model.task.Task;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode(callSuper = true)
public class HiveTask extends Task {
    private List<String> databaseNames;
    private Boolean immediatelyIngestion;
}
