/*
 * Holds a database's name, datasource type and datasource guid as a mutable tag filled through
 * setters. Equality and hash use the base tag fields with only the name and datasource type.
 */
package com.rallavex.bigmeta.convert.schema.tag;

import com.rallavex.bigmeta.convert.schema.base.BaseTag;
import com.rallavex.bigmeta.convert.schema.base.TagType;
import com.google.common.base.Objects;

public class DatabaseTag extends BaseTag {

    private String name;
    private String datasourceType;
    private String datasourceGuid;

    public DatabaseTag(String guid, TagType type) {
        super(guid, type);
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
        DatabaseTag that = (DatabaseTag) o;
        // datasourceGuid is left out, so two tags that differ only in datasourceGuid are equal and
        // hash alike. A HashSet given both keeps only the first one added.
        return Objects.equal(name, that.name) && Objects.equal(datasourceType, that.datasourceType);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, keeping equal tags on equal hashes.
        return Objects.hashCode(super.hashCode(), name, datasourceType);
    }

    public String getName() {
        return name;
    }

    public String getDatasourceType() {
        return datasourceType;
    }

    public String getDatasourceGuid() {
        return datasourceGuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDatasourceType(String datasourceType) {
        this.datasourceType = datasourceType;
    }

    public void setDatasourceGuid(String datasourceGuid) {
        this.datasourceGuid = datasourceGuid;
    }
}
