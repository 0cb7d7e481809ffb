/*
 * Carries one column's processing record: a column GUID, the type of the table that column belongs
 * to, a task GUID and the GUIDs of the information points it used. All values are set through
 * setters; there is no constructor beyond the default. equals, hashCode and toString read the four
 * fields through the getters in one fixed order, so two instances match in hash collections
 * exactly when all four values match.
 */
package com.rallavex.bigmeta.biz.manager.dto;

import java.util.List;

/**
 * 加工过程信息，influence+column
 */
public class ColumnAndInfluenceProcessDTO {
    private String columnGuid;

    /**
     * 当前字段关联的表的类型
     */
    private String entityType;
    private String taskGuid;

    // 使用的信息点guids
    private List<String> influences;

    public String getColumnGuid() {
        return this.columnGuid;
    }

    public String getEntityType() {
        return this.entityType;
    }

    public String getTaskGuid() {
        return this.taskGuid;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through the returned reference
     * alter this object's equality and hash.
     */
    public List<String> getInfluences() {
        return this.influences;
    }

    public void setColumnGuid(String columnGuid) {
        this.columnGuid = columnGuid;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public void setTaskGuid(String taskGuid) {
        this.taskGuid = taskGuid;
    }

    /**
     * Keeps the caller's list by reference. Because it is a List, order and duplicates count in
     * equals: [a, b] and [b, a] are unequal.
     */
    public void setInfluences(List<String> influences) {
        this.influences = influences;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof ColumnAndInfluenceProcessDTO))
            return false;
        final ColumnAndInfluenceProcessDTO other = (ColumnAndInfluenceProcessDTO) o;
        // Asking the other object's canEqual keeps equals symmetric when a subclass overrides
        // canEqual to reject plain instances.
        if (!other.canEqual((Object) this))
            return false;
        final Object this$columnGuid = this.getColumnGuid();
        final Object other$columnGuid = other.getColumnGuid();
        if (this$columnGuid == null ? other$columnGuid != null
                : !this$columnGuid.equals(other$columnGuid))
            return false;
        final Object this$entityType = this.getEntityType();
        final Object other$entityType = other.getEntityType();
        if (this$entityType == null ? other$entityType != null
                : !this$entityType.equals(other$entityType))
            return false;
        final Object this$taskGuid = this.getTaskGuid();
        final Object other$taskGuid = other.getTaskGuid();
        if (this$taskGuid == null ? other$taskGuid != null
                : !this$taskGuid.equals(other$taskGuid))
            return false;
        final Object this$influences = this.getInfluences();
        final Object other$influences = other.getInfluences();
        if (this$influences == null ? other$influences != null
                : !this$influences.equals(other$influences))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ColumnAndInfluenceProcessDTO;
    }

    @Override
    public int hashCode() {
        // Each field folds in as result*59 plus its hash, with 43 standing for null. With all four
        // fields null the result is ((((1*59+43)*59+43)*59+43)*59+43) = 21100921.
        final int PRIME = 59;
        int result = 1;
        final Object $columnGuid = this.getColumnGuid();
        result = result * PRIME + ($columnGuid == null ? 43 : $columnGuid.hashCode());
        final Object $entityType = this.getEntityType();
        result = result * PRIME + ($entityType == null ? 43 : $entityType.hashCode());
        final Object $taskGuid = this.getTaskGuid();
        result = result * PRIME + ($taskGuid == null ? 43 : $taskGuid.hashCode());
        final Object $influences = this.getInfluences();
        result = result * PRIME + ($influences == null ? 43 : $influences.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ColumnAndInfluenceProcessDTO(columnGuid=" + this.getColumnGuid() + ", entityType="
                + this.getEntityType() + ", taskGuid=" + this.getTaskGuid() + ", influences="
                + this.getInfluences() + ")";
    }
}
