/*
 * Database-level record whose identity is the inherited guid together with name, datasource guid
 * and datasource type; description is carried but ignored by equals and hashCode.
 */
package com.rallavex.bigmeta.convert.entity.tag;

import java.util.Objects;

import lombok.Builder;
import lombok.ToString;

/**
 * The Lombok builder is generated against the package-private constructor below, so a build sets
 * only these four fields and leaves guid and the timestamps null until their setters are called.
 */
@Deprecated
@Builder
@ToString
public class Database extends BaseTag{

    private String name;
    private String datasourceGuid;
    private String datasourceType;
    private String description;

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

        Database database = (Database) o;
        return Objects.equals(name, database.name)
                && Objects.equals(datasourceGuid, database.datasourceGuid)
                && Objects.equals(datasourceType, database.datasourceType);
    }

    @Override
    public int hashCode() {
        // Mirrors equals field for field, keeping hashing consistent with it.
        return Objects.hash(super.hashCode(), name, datasourceGuid, datasourceType);
    }


    /**
     * Package-private, so code outside the package gets instances from the builder; it does not
     * touch the BaseTag fields.
     */
    Database(String name, String datasourceGuid, String datasourceType, String description) {
        this.name = name;
        this.datasourceGuid = datasourceGuid;
        this.datasourceType = datasourceType;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDatasourceGuid() {
        return datasourceGuid;
    }

    public String getDatasourceType() {
        return datasourceType;
    }

    public String getDescription() {
        return description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDatasourceGuid(String datasourceGuid) {
        this.datasourceGuid = datasourceGuid;
    }

    public void setDatasourceType(String datasourceType) {
        this.datasourceType = datasourceType;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
