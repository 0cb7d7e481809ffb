/*
 * Schema-level record that links a schema to its database and datasource by guid. Equality and
 * hashing combine the inherited guid with name, database guid, datasource guid and datasource
 * type, and leave description out.
 */
package com.rallavex.bigmeta.convert.entity.tag;

import java.util.Objects;

import lombok.Builder;
import lombok.ToString;

/**
 * The builder targets the five-argument constructor below, so guid and the timestamps stay null
 * after build() until they are set explicitly; toString prints only this class's fields.
 */
@Deprecated
@Builder
@ToString
public class DatabaseSchema extends BaseTag{
    private String name;
    private String description;
    private String databaseGuid;
    private String datasourceGuid;
    private String datasourceType;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // Compares the guid first; because getClass has already matched, the cast below cannot
        // fail.
        if (!super.equals(o)) {
            return false;
        }

        DatabaseSchema that = (DatabaseSchema) o;
        // Description is not compared, so schemas with the same keys but different descriptions
        // are equal.
        return Objects.equals(name, that.name)
                && Objects.equals(databaseGuid, that.databaseGuid)
                && Objects.equals(datasourceGuid, that.datasourceGuid)
                && Objects.equals(datasourceType, that.datasourceType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), name, databaseGuid, datasourceGuid, datasourceType);
    }


    /**
     * Argument order is name, description, databaseGuid, datasourceGuid, datasourceType, which is
     * the order in which the builder passes its values.
     */
    DatabaseSchema(String name, String description, String databaseGuid, String datasourceGuid, String datasourceType) {
        this.name = name;
        this.description = description;
        this.databaseGuid = databaseGuid;
        this.datasourceGuid = datasourceGuid;
        this.datasourceType = datasourceType;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDatabaseGuid() {
        return databaseGuid;
    }

    public String getDatasourceGuid() {
        return datasourceGuid;
    }

    public String getDatasourceType() {
        return datasourceType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDatabaseGuid(String databaseGuid) {
        this.databaseGuid = databaseGuid;
    }

    public void setDatasourceGuid(String datasourceGuid) {
        this.datasourceGuid = datasourceGuid;
    }

    public void setDatasourceType(String datasourceType) {
        this.datasourceType = datasourceType;
    }
}
