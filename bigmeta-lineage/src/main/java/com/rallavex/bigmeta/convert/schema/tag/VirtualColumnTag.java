/*
 * Represents a virtual column by name, table name, position and group. Equality and hash cover
 * these four fields and the base tag fields.
 */
package com.rallavex.bigmeta.convert.schema.tag;

import com.rallavex.bigmeta.convert.schema.base.BaseTag;
import com.rallavex.bigmeta.convert.schema.base.TagType;
import com.google.common.base.Objects;

public class VirtualColumnTag extends BaseTag {
    private String name;
    private String tableName;
    /**
     * These are primitive ints, so position and group default to 0, and an unset value equals an
     * explicit 0.
     */
    private int position;
    private int group;

    public VirtualColumnTag(String guid, TagType type) {
        super(guid, type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        VirtualColumnTag that = (VirtualColumnTag) o;
        // The ints are compared with == and the strings null-safely, so tags with position 2 and
        // position 3 are unequal even if everything else matches.
        return position == that.position && group == that.group && Objects.equal(name, that.name) && Objects.equal(tableName, that.tableName);
    }

    @Override
    public int hashCode() {
        // Autoboxes position and group to hash them with the other fields, matching what equals
        // compares.
        return Objects.hashCode(super.hashCode(), name, tableName, position, group);
    }

    public String getName() {
        return name;
    }

    public String getTableName() {
        return tableName;
    }

    public int getPosition() {
        return position;
    }

    public int getGroup() {
        return group;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setGroup(int group) {
        this.group = group;
    }
}
