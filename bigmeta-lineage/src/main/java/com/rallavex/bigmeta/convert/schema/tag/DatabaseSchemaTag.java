/*
 * Represents a database schema tag whose name is fixed at construction and whose parent database
 * guid is set afterwards. Equality covers the base fields, the name and that guid.
 */
package com.rallavex.bigmeta.convert.schema.tag;

import com.rallavex.bigmeta.convert.schema.base.BaseTag;
import com.rallavex.bigmeta.convert.schema.base.TagType;
import com.google.common.base.Objects;

public class DatabaseSchemaTag extends BaseTag {

    /**
     * This field is final, so the name cannot change after construction and has no setter.
     */
    private final String name;
    private String databaseGuid;

    public DatabaseSchemaTag(String guid, TagType type, String name) {
        super(guid, type);
        this.name = name;
    }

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
        DatabaseSchemaTag that = (DatabaseSchemaTag) o;
        // A tag whose databaseGuid is still null is not equal to one with the guid set, even when
        // the names match.
        return Objects.equal(name, that.name) && Objects.equal(databaseGuid, that.databaseGuid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), name, databaseGuid);
    }

    public String getName() {
        return name;
    }

    public String getDatabaseGuid() {
        return databaseGuid;
    }

    public void setDatabaseGuid(String databaseGuid) {
        this.databaseGuid = databaseGuid;
    }
}
