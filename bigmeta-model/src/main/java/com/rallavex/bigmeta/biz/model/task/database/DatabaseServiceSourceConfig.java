/*
 * Holds a database source's filter patterns and view/table flags on top of ServiceSourceConfig;
 * Lombok generates its accessors, builder and constructors, and its equality also compares
 * superclass fields.
 */
package com.rallavex.bigmeta.biz.model.task.database;

import com.rallavex.bigmeta.biz.model.task.FilterPattern;
import com.rallavex.bigmeta.biz.model.task.ServiceSourceConfig;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class DatabaseServiceSourceConfig extends ServiceSourceConfig {
    /**
     * MetadataConfigTypeEnum fills only this pattern from a HiveTask and leaves the other fields
     * null.
     */
    private FilterPattern databaseFilterPattern;
    private FilterPattern tableFilterPattern;
    private Boolean includeViews;
    private Boolean includeTables;
}
