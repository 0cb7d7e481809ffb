/*
 * Holds a column GUID together with the id and type of the table it belongs to, on top of the
 * Model.V<String> base; each field is tagged with a snake_case @Property name. toString, equals
 * and hashCode look only at these three fields. None of them calls its super version, so anything
 * held by the base class plays no part.
 */
package com.rallavex.bigmeta.biz.manager.dto;

import com.rallavex.aleph.core.annotation.Property;
import com.rallavex.aleph.core.mapper.Model;

public class ColumnContext extends Model.V<String> {
    @Property("column_guid")
    private String columnGuid;

    @Property("table_id")
    private String tableId;

    @Property("table_type")
    private String tableType;

    public String getColumnGuid() {
        return this.columnGuid;
    }

    public String getTableId() {
        return this.tableId;
    }

    public String getTableType() {
        return this.tableType;
    }

    /**
     * Setters change fields that feed hashCode, so an instance changed while stored in a HashSet,
     * or used as a HashMap key, can no longer be found there.
     */
    public void setColumnGuid(String columnGuid) {
        this.columnGuid = columnGuid;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public void setTableType(String tableType) {
        this.tableType = tableType;
    }

    @Override
    public String toString() {
        return "ColumnContext(columnGuid=" + this.getColumnGuid() + ", tableId=" + this.getTableId()
                + ", tableType=" + this.getTableType() + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof ColumnContext))
            return false;
        final ColumnContext other = (ColumnContext) o;
        // The reverse canEqual check keeps equality symmetric if a subclass narrows canEqual.
        if (!other.canEqual((Object) this))
            return false;
        final Object this$columnGuid = this.getColumnGuid();
        final Object other$columnGuid = other.getColumnGuid();
        if (this$columnGuid == null ? other$columnGuid != null
                : !this$columnGuid.equals(other$columnGuid))
            return false;
        final Object this$tableId = this.getTableId();
        final Object other$tableId = other.getTableId();
        if (this$tableId == null ? other$tableId != null
                : !this$tableId.equals(other$tableId))
            return false;
        final Object this$tableType = this.getTableType();
        final Object other$tableType = other.getTableType();
        if (this$tableType == null ? other$tableType != null
                : !this$tableType.equals(other$tableType))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ColumnContext;
    }

    @Override
    public int hashCode() {
        // Three fields fold in as result*59 plus the field hash, with null counting as 43. All
        // null gives ((1*59+43)*59+43)*59+43 = 357642.
        final int PRIME = 59;
        int result = 1;
        final Object $columnGuid = this.getColumnGuid();
        result = result * PRIME + ($columnGuid == null ? 43 : $columnGuid.hashCode());
        final Object $tableId = this.getTableId();
        result = result * PRIME + ($tableId == null ? 43 : $tableId.hashCode());
        final Object $tableType = this.getTableType();
        result = result * PRIME + ($tableType == null ? 43 : $tableType.hashCode());
        return result;
    }
}
