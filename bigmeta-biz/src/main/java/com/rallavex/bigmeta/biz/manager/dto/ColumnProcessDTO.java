/*
 * Records one column-level processing step: the set of input column GUIDs, a single output column
 * GUID, the functions applied and the task GUID. Instances are filled through setters only.
 * equals, hashCode and toString walk the four fields in declaration order through the getters. Two
 * nulls count as equal, and a null against a value counts as unequal.
 */
package com.rallavex.bigmeta.biz.manager.dto;

import java.util.Set;

/**
 * 加工过程信息，column
 */
public class ColumnProcessDTO {
    /**
     * Input GUIDs and functions are Sets, so their equality ignores order and duplicates: inputs
     * {a, b} and {b, a} compare equal.
     */
    private Set<String> inputColumnGuids;
    private String outputColumnGuid;
    private Set<String> functions;
    private String taskGuid;

    public Set<String> getInputColumnGuids() {
        return this.inputColumnGuids;
    }

    public String getOutputColumnGuid() {
        return this.outputColumnGuid;
    }

    public Set<String> getFunctions() {
        return this.functions;
    }

    public String getTaskGuid() {
        return this.taskGuid;
    }

    /**
     * The set is stored by reference with no copy. The caller and this object share it, so later
     * edits by either side change equality and hash.
     */
    public void setInputColumnGuids(Set<String> inputColumnGuids) {
        this.inputColumnGuids = inputColumnGuids;
    }

    public void setOutputColumnGuid(String outputColumnGuid) {
        this.outputColumnGuid = outputColumnGuid;
    }

    public void setFunctions(Set<String> functions) {
        this.functions = functions;
    }

    public void setTaskGuid(String taskGuid) {
        this.taskGuid = taskGuid;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof ColumnProcessDTO))
            return false;
        final ColumnProcessDTO other = (ColumnProcessDTO) o;
        // Consults the other side's canEqual so that a subclass overriding it cannot be equal to a
        // plain instance in one direction only.
        if (!other.canEqual((Object) this))
            return false;
        final Object this$inputColumnGuids = this.getInputColumnGuids();
        final Object other$inputColumnGuids = other.getInputColumnGuids();
        if (this$inputColumnGuids == null ? other$inputColumnGuids != null
                : !this$inputColumnGuids.equals(other$inputColumnGuids))
            return false;
        final Object this$outputColumnGuid = this.getOutputColumnGuid();
        final Object other$outputColumnGuid = other.getOutputColumnGuid();
        if (this$outputColumnGuid == null ? other$outputColumnGuid != null
                : !this$outputColumnGuid.equals(other$outputColumnGuid))
            return false;
        final Object this$functions = this.getFunctions();
        final Object other$functions = other.getFunctions();
        if (this$functions == null ? other$functions != null
                : !this$functions.equals(other$functions))
            return false;
        final Object this$taskGuid = this.getTaskGuid();
        final Object other$taskGuid = other.getTaskGuid();
        if (this$taskGuid == null ? other$taskGuid != null
                : !this$taskGuid.equals(other$taskGuid))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ColumnProcessDTO;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $inputColumnGuids = this.getInputColumnGuids();
        // Set.hashCode sums element hashes, which matches the order-free set equality. Each field
        // adds result*59 plus its hash, with null counted as 43; four nulls give 21100921.
        result = result * PRIME
                + ($inputColumnGuids == null ? 43 : $inputColumnGuids.hashCode());
        final Object $outputColumnGuid = this.getOutputColumnGuid();
        result = result * PRIME
                + ($outputColumnGuid == null ? 43 : $outputColumnGuid.hashCode());
        final Object $functions = this.getFunctions();
        result = result * PRIME + ($functions == null ? 43 : $functions.hashCode());
        final Object $taskGuid = this.getTaskGuid();
        result = result * PRIME + ($taskGuid == null ? 43 : $taskGuid.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ColumnProcessDTO(inputColumnGuids=" + this.getInputColumnGuids()
                + ", outputColumnGuid=" + this.getOutputColumnGuid() + ", functions="
                + this.getFunctions() + ", taskGuid=" + this.getTaskGuid() + ")";
    }
}
