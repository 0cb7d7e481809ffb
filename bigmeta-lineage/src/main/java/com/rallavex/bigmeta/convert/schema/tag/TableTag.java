/*
 * Describes a table: its name, type, dropped flag, columns, database and schema guids, an old
 * table guid and a description. Equality and hash cover the base fields and every field except the
 * columns list. Column contents therefore never affect whether two table tags are equal.
 */
package com.rallavex.bigmeta.convert.schema.tag;

import com.rallavex.bigmeta.convert.schema.base.BaseTag;
import com.rallavex.bigmeta.convert.schema.base.TagType;
import com.google.common.base.Objects;

import java.util.List;

public class TableTag extends BaseTag {

    private String name;
    private String type;

    /**
     * This flag is boxed, so null, false and true are three distinct values in equals.
     */
    private Boolean isDropped;

    /**
     * Holds the caller's list reference. setColumns replaces it, and getColumns returns the same
     * object, so edits made through it show up here.
     */
    private List<ColumnTag> columns;

    private String databaseGuid;
    private String databaseSchemaGuid;

    private String oldTableGuid;

    private String description;

    public TableTag(String guid, TagType tagType) {
        super(guid, tagType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        TableTag tableTag = (TableTag) o;
        // Two tags with the same fields but different column lists are equal, for example one with
        // three columns and one with none.
        return Objects.equal(name, tableTag.name) && Objects.equal(type, tableTag.type) && Objects.equal(isDropped, tableTag.isDropped) && Objects.equal(databaseGuid, tableTag.databaseGuid) && Objects.equal(databaseSchemaGuid, tableTag.databaseSchemaGuid) && Objects.equal(oldTableGuid, tableTag.oldTableGuid) && Objects.equal(description, tableTag.description);
    }

    @Override
    public int hashCode() {
        // Leaves out the columns to match equals, so adding columns does not change the hash.
        return Objects.hashCode(super.hashCode(), name, type, isDropped, databaseGuid, databaseSchemaGuid, oldTableGuid, description);
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Boolean getIsDropped() {
        return isDropped;
    }

    public List<ColumnTag> getColumns() {
        return columns;
    }

    public String getDatabaseGuid() {
        return databaseGuid;
    }

    public String getDatabaseSchemaGuid() {
        return databaseSchemaGuid;
    }

    public String getOldTableGuid() {
        return oldTableGuid;
    }

    public String getDescription() {
        return description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIsDropped(Boolean dropped) {
        isDropped = dropped;
    }

    public void setColumns(List<ColumnTag> columns) {
        this.columns = columns;
    }

    public void setDatabaseGuid(String databaseGuid) {
        this.databaseGuid = databaseGuid;
    }

    public void setDatabaseSchemaGuid(String databaseSchemaGuid) {
        this.databaseSchemaGuid = databaseSchemaGuid;
    }

    public void setOldTableGuid(String oldTableGuid) {
        this.oldTableGuid = oldTableGuid;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
