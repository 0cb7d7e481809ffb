/*
 * Holds one column's metadata: name, data type, partition and dropped flags, position, owning
 * table guid, description and size fields. A tag is built with only a guid and a tag type, then
 * filled through setters. Equality and hash cover every one of these fields plus the base tag
 * fields.
 */
package com.rallavex.bigmeta.convert.schema.tag;

import com.rallavex.bigmeta.convert.schema.base.BaseTag;
import com.rallavex.bigmeta.convert.schema.base.TagType;
import com.google.common.base.Objects;

public class ColumnTag extends BaseTag {
  private String name;
  private String dataType;
  /**
   * This is a boxed flag, so null is a third state, and equals treats null as different from
   * false.
   */
  private Boolean isPartition;
  /**
   * A primitive int, so an unset position reads as 0 and cannot be told apart from an explicit 0.
   */
  private int position;
  private Boolean isDropped;
  private String tableGuid;
  private String description;
  /**
   * Length, precision and scale are kept as text, so equals compares strings: "10" and "010" are
   * different.
   */
  private String dataLength;
  private String precision;
  private String scale;

  public ColumnTag(String guid, TagType tagType) {
    super(guid, tagType);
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
    ColumnTag columnTag = (ColumnTag) o;
    // Every field takes part, so two tags with the same guid differ if any value, such as the
    // description, differs.
    return Objects.equal(isPartition, columnTag.isPartition) && position == columnTag.position
        && Objects.equal(name, columnTag.name) && Objects.equal(dataType, columnTag.dataType)
        && Objects.equal(isDropped, columnTag.isDropped) && Objects.equal(tableGuid,
        columnTag.tableGuid) && Objects.equal(description, columnTag.description)
        && Objects.equal(dataLength, columnTag.dataLength) && Objects.equal(precision,
        columnTag.precision) && Objects.equal(scale, columnTag.scale);
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, which keeps equal tags on equal hashes. Changing a field
    // through a setter while the tag sits in a hash set changes its hash.
    return Objects.hashCode(super.hashCode(), name, dataType, isPartition, position, isDropped,
        tableGuid, description, dataLength, precision, scale);
  }

  public String getName() {
    return name;
  }

  public String getDataType() {
    return dataType;
  }

  public Boolean getIsPartition() {
    return isPartition;
  }

  public int getPosition() {
    return position;
  }

  public Boolean getIsDropped() {
    return isDropped;
  }

  public String getTableGuid() {
    return tableGuid;
  }

  public String getDescription() {
    return description;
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

  public void setName(String name) {
    this.name = name;
  }

  public void setDataType(String dataType) {
    this.dataType = dataType;
  }

  public void setIsPartition(Boolean isPartition) {
    this.isPartition = isPartition;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void setIsDropped(Boolean isDropped) {
    this.isDropped = isDropped;
  }

  public void setTableGuid(String tableGuid) {
    this.tableGuid = tableGuid;
  }

  public void setDescription(String description) {
    this.description = description;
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
}
