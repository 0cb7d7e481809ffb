/*
 * Holds a table that is not directly processed: its GUID, the set of influence GUIDs involved, its
 * table type and the GUID of the task holding its processing. The object is filled field by field
 * through setters. equals, hashCode and toString read all four fields through the getters in
 * declaration order.
 */
package com.rallavex.bigmeta.biz.manager.dto;

import java.util.Set;

public class InDirectTableDTO {
    private String tableGuid;
    /**
     * A Set, unlike the List in ColumnAndInfluenceProcessDTO, so repeated influence GUIDs collapse
     * and their order does not affect equality.
     */
    private Set<String> influences;
    private String tableType;
    private String taskGuid; // 非直接加工表的加工过程所在的guid

    public String getTableGuid() {
        return this.tableGuid;
    }

    public Set<String> getInfluences() {
        return this.influences;
    }

    public String getTableType() {
        return this.tableType;
    }

    public String getTaskGuid() {
        return this.taskGuid;
    }

    public void setTableGuid(String tableGuid) {
        this.tableGuid = tableGuid;
    }

    /**
     * Stored by reference. Editing the passed set afterwards changes this object's hash, which
     * matters if the object already sits in a HashSet.
     */
    public void setInfluences(Set<String> influences) {
        this.influences = influences;
    }

    public void setTableType(String tableType) {
        this.tableType = tableType;
    }

    public void setTaskGuid(String taskGuid) {
        this.taskGuid = taskGuid;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof InDirectTableDTO))
            return false;
        final InDirectTableDTO other = (InDirectTableDTO) o;
        // Calling canEqual on the other object keeps equals symmetric against subclasses that
        // override canEqual.
        if (!other.canEqual((Object) this))
            return false;
        final Object this$tableGuid = this.getTableGuid();
        final Object other$tableGuid = other.getTableGuid();
        if (this$tableGuid == null ? other$tableGuid != null
                : !this$tableGuid.equals(other$tableGuid))
            return false;
        final Object this$influences = this.getInfluences();
        final Object other$influences = other.getInfluences();
        if (this$influences == null ? other$influences != null
                : !this$influences.equals(other$influences))
            return false;
        final Object this$tableType = this.getTableType();
        final Object other$tableType = other.getTableType();
        if (this$tableType == null ? other$tableType != null
                : !this$tableType.equals(other$tableType))
            return false;
        final Object this$taskGuid = this.getTaskGuid();
        final Object other$taskGuid = other.getTaskGuid();
        if (this$taskGuid == null ? other$taskGuid != null
                : !this$taskGuid.equals(other$taskGuid))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof InDirectTableDTO;
    }

    @Override
    public int hashCode() {
        // Fields fold in as result*59 plus their hash, with 43 for null. A fresh instance with
        // nothing set hashes to 21100921, as does any other all-null instance, and the two compare
        // equal.
        final int PRIME = 59;
        int result = 1;
        final Object $tableGuid = this.getTableGuid();
        result = result * PRIME + ($tableGuid == null ? 43 : $tableGuid.hashCode());
        final Object $influences = this.getInfluences();
        result = result * PRIME + ($influences == null ? 43 : $influences.hashCode());
        final Object $tableType = this.getTableType();
        result = result * PRIME + ($tableType == null ? 43 : $tableType.hashCode());
        final Object $taskGuid = this.getTaskGuid();
        result = result * PRIME + ($taskGuid == null ? 43 : $taskGuid.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Renders the influences set through Set.toString, whose element order depends on the set
        // implementation passed in.
        return "InDirectTableDTO(tableGuid=" + this.getTableGuid() + ", influences="
                + this.getInfluences() + ", tableType=" + this.getTableType() + ", taskGuid="
                + this.getTaskGuid() + ")";
    }
}
