/*
 * Column-level record created through the Lombok builder. Its identity is the inherited guid plus
 * table guid, name, last guid and partition flag. Type, size, description, position and caliber
 * fields are carried as payload and never affect equals or hashCode.
 */
package com.rallavex.bigmeta.convert.entity.tag;

import java.util.Objects;

import lombok.Builder;
import lombok.ToString;

/**
 * Lombok's builder covers only the fields declared in this class, so guid and the two timestamps
 * must be set through the inherited setters after build(); the generated toString likewise prints
 * only these fields.
 */
@Deprecated
@Builder
@ToString
public class Column extends BaseTag {
    private String tableGuid;
    private String name;
    private String description;
    private String dataType;
    private String dataLength;
    private String precision;
    private String scale;
    private Integer position;
    private String caliberExpression;
    private String caliberSql;
    private String caliberFunction;
    private String lastGuid;
    private Boolean isPartition;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // This runs after the class check and makes the guid a required part of the match, so a
        // column whose guid was never set matches only another column whose guid is also null.
        if (!super.equals(o)) {
            return false;
        }

        Column column = (Column) o;
        // Description, dataType, dataLength, precision, scale, position and the caliber fields are
        // left out, so two columns that differ only in those compare equal and collapse to one
        // entry in a HashSet.
        return Objects.equals(tableGuid, column.tableGuid)
                && Objects.equals(name, column.name)
                && Objects.equals(lastGuid, column.lastGuid)
                && Objects.equals(isPartition, column.isPartition);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal columns always share a hash
        // code.
        return Objects.hash(super.hashCode(), tableGuid, name, lastGuid, isPartition);
    }


    public String getTableGuid() {
        return tableGuid;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDataType() {
        return dataType;
    }

    public String getDataLength() {
        return dataLength;
    }

    public String getPrecision() {
        return precision;
    }

    public String getScale() {
        return scale;
    }

    public Integer getPosition() {
        return position;
    }

    public String getCaliberExpression() {
        return caliberExpression;
    }

    public String getCaliberSql() {
        return caliberSql;
    }

    public String getCaliberFunction() {
        return caliberFunction;
    }

    public String getLastGuid() {
        return lastGuid;
    }

    public Boolean getIsPartition() {
        return isPartition;
    }

    public void setTableGuid(String tableGuid) {
        this.tableGuid = tableGuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setDataLength(String dataLength) {
        this.dataLength = dataLength;
    }

    public void setPrecision(String precision) {
        this.precision = precision;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setCaliberExpression(String caliberExpression) {
        this.caliberExpression = caliberExpression;
    }

    public void setCaliberSql(String caliberSql) {
        this.caliberSql = caliberSql;
    }

    public void setCaliberFunction(String caliberFunction) {
        this.caliberFunction = caliberFunction;
    }

    public void setLastGuid(String lastGuid) {
        this.lastGuid = lastGuid;
    }

    public void setIsPartition(Boolean isPartition) {
        this.isPartition = isPartition;
    }
}
