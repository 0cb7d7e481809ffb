/*
 * Describes a column by name, guid and description. Equality and hashing use only the guid, so
 * instances can serve as keys in hash-based sets.
 */
package com.rallavex.bigmeta.biz.manager.dto;

import lombok.ToString;

import java.util.Objects;

@ToString
public class ProcessColumnDTO {

    private String columnName;

    private String columnGuid;

    private String columnDescription;

    /**
     * Two columns with equal guids are equal even when their names or descriptions differ, and two
     * null guids also compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // ProcessColumnDTO.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ProcessColumnDTO that = (ProcessColumnDTO) o;
        return Objects.equals(columnGuid, that.columnGuid);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null guid hashes to 0, in line with Objects.equals treating two nulls
        // as equal.
        return columnGuid != null ? columnGuid.hashCode() : 0;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getColumnGuid() {
        return columnGuid;
    }

    public String getColumnDescription() {
        return columnDescription;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setColumnGuid(String columnGuid) {
        this.columnGuid = columnGuid;
    }

    public void setColumnDescription(String columnDescription) {
        this.columnDescription = columnDescription;
    }

    public ProcessColumnDTO() {
    }

    public ProcessColumnDTO(String columnName, String columnGuid, String columnDescription) {
        this.columnName = columnName;
        this.columnGuid = columnGuid;
        this.columnDescription = columnDescription;
    }
}
