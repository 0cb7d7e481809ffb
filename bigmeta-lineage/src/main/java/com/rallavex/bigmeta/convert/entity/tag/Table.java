/*
 * Table-level record that holds its columns as a list of Column objects, alongside its name, type
 * and parent database and schema guids. Identity combines the inherited guid with name, table
 * type, database guid, schema guid and last guid, so description, partition text and the column
 * list never influence equals or hashCode.
 */
package com.rallavex.bigmeta.convert.entity.tag;

import java.util.List;
import java.util.Objects;

import lombok.Builder;
import lombok.ToString;

/**
 * With no explicit constructor, Lombok's builder generates an all-arguments constructor over these
 * fields only, so guid and the timestamps must be set afterwards.
 */
@Deprecated
@Builder
@ToString
public class Table extends BaseTag {
    private String name;
    private String description;
    private String tableType;
    private String databaseGuid;
    private String databaseSchemaGuid;
    private String tablePartition;
    /**
     * setColumns and getColumns store and hand back the same list reference, so changes made
     * through either one are seen by the table.
     */
    private List<Column> columns;
    private String lastGuid;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        Table table = (Table) o;
        // Two tables with identical keys but different column lists compare equal, because columns
        // is not checked.
        return Objects.equals(name, table.name)
                && Objects.equals(tableType, table.tableType)
                && Objects.equals(databaseGuid, table.databaseGuid)
                && Objects.equals(databaseSchemaGuid, table.databaseSchemaGuid)
                && Objects.equals(lastGuid, table.lastGuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), name, tableType, databaseGuid, databaseSchemaGuid, lastGuid);
    }


    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getTableType() {
        return tableType;
    }

    public String getDatabaseGuid() {
        return databaseGuid;
    }

    public String getDatabaseSchemaGuid() {
        return databaseSchemaGuid;
    }

    public String getTablePartition() {
        return tablePartition;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public String getLastGuid() {
        return lastGuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTableType(String tableType) {
        this.tableType = tableType;
    }

    public void setDatabaseGuid(String databaseGuid) {
        this.databaseGuid = databaseGuid;
    }

    public void setDatabaseSchemaGuid(String databaseSchemaGuid) {
        this.databaseSchemaGuid = databaseSchemaGuid;
    }

    public void setTablePartition(String tablePartition) {
        this.tablePartition = tablePartition;
    }

    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    public void setLastGuid(String lastGuid) {
        this.lastGuid = lastGuid;
    }
}
