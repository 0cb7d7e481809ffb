/*
 * Bundles one step of a column lineage trace: output and input columns and tables, functions, task
 * ids and names, an expression string and a level, all exposed through plain getters and setters.
 * Equality and hashing cover all nine fields. Both start with level and then follow declaration
 * order, while toString prints level last; that order affects only the hash value, not which
 * objects are equal. Every collection field is a Set stored by reference, so equality of those
 * parts ignores element order.
 */
package com.rallavex.bigmeta.biz.manager.dto;

import java.util.Set;

public class ColumnTraceDTO {
    private Set<String> outputColumns;
    private Set<String> outputTables;
    private Set<String> functions;
    private Set<String> inputColumns;
    private Set<String> inputTables;
    private Set<String> taskIds;
    private Set<String> taskNames;
    /**
     * A single string compared with String.equals, so any difference in case or whitespace makes
     * two traces unequal.
     */
    private String express;
    /**
     * A boxed Integer: null is a value distinct from 0 in equals and hashCode. Integer.equals
     * compares by value, so two separately boxed 1s are equal.
     */
    private Integer level;

    public Set<String> getOutputColumns() {
        return this.outputColumns;
    }

    public Set<String> getOutputTables() {
        return this.outputTables;
    }

    public Set<String> getFunctions() {
        return this.functions;
    }

    public Set<String> getInputColumns() {
        return this.inputColumns;
    }

    public Set<String> getInputTables() {
        return this.inputTables;
    }

    /**
     * Returns the live set, not a copy. Adding to it changes this trace's hash while the trace may
     * sit in a hash collection.
     */
    public Set<String> getTaskIds() {
        return this.taskIds;
    }

    public Set<String> getTaskNames() {
        return this.taskNames;
    }

    public String getExpress() {
        return this.express;
    }

    public Integer getLevel() {
        return this.level;
    }

    /**
     * Setters change fields used by hashCode, so change a trace only while it is not held in a
     * HashSet or used as a HashMap key.
     */
    public void setOutputColumns(Set<String> outputColumns) {
        this.outputColumns = outputColumns;
    }

    public void setOutputTables(Set<String> outputTables) {
        this.outputTables = outputTables;
    }

    public void setFunctions(Set<String> functions) {
        this.functions = functions;
    }

    public void setInputColumns(Set<String> inputColumns) {
        this.inputColumns = inputColumns;
    }

    public void setInputTables(Set<String> inputTables) {
        this.inputTables = inputTables;
    }

    /**
     * Stores the given set as it is, so one set passed to several traces is shared between them.
     */
    public void setTaskIds(Set<String> taskIds) {
        this.taskIds = taskIds;
    }

    public void setTaskNames(Set<String> taskNames) {
        this.taskNames = taskNames;
    }

    public void setExpress(String express) {
        this.express = express;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof ColumnTraceDTO))
            return false;
        final ColumnTraceDTO other = (ColumnTraceDTO) o;
        // The canEqual round trip lets a subclass decline equality with a plain ColumnTraceDTO
        // without breaking symmetry.
        if (!other.canEqual((Object) this))
            return false;
        // Level is compared first, so traces at different levels return false before any set is
        // compared.
        final Object this$level = this.getLevel();
        final Object other$level = other.getLevel();
        if (this$level == null ? other$level != null : !this$level.equals(other$level))
            return false;
        final Object this$outputColumns = this.getOutputColumns();
        final Object other$outputColumns = other.getOutputColumns();
        if (this$outputColumns == null ? other$outputColumns != null
                : !this$outputColumns.equals(other$outputColumns))
            return false;
        final Object this$outputTables = this.getOutputTables();
        final Object other$outputTables = other.getOutputTables();
        if (this$outputTables == null ? other$outputTables != null
                : !this$outputTables.equals(other$outputTables))
            return false;
        final Object this$functions = this.getFunctions();
        final Object other$functions = other.getFunctions();
        if (this$functions == null ? other$functions != null
                : !this$functions.equals(other$functions))
            return false;
        final Object this$inputColumns = this.getInputColumns();
        final Object other$inputColumns = other.getInputColumns();
        if (this$inputColumns == null ? other$inputColumns != null
                : !this$inputColumns.equals(other$inputColumns))
            return false;
        final Object this$inputTables = this.getInputTables();
        final Object other$inputTables = other.getInputTables();
        if (this$inputTables == null ? other$inputTables != null
                : !this$inputTables.equals(other$inputTables))
            return false;
        final Object this$taskIds = this.getTaskIds();
        final Object other$taskIds = other.getTaskIds();
        // A null set and an empty set are unequal here, because null only matches null.
        if (this$taskIds == null ? other$taskIds != null : !this$taskIds.equals(other$taskIds))
            return false;
        final Object this$taskNames = this.getTaskNames();
        final Object other$taskNames = other.getTaskNames();
        if (this$taskNames == null ? other$taskNames != null
                : !this$taskNames.equals(other$taskNames))
            return false;
        final Object this$express = this.getExpress();
        final Object other$express = other.getExpress();
        if (this$express == null ? other$express != null : !this$express.equals(other$express))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ColumnTraceDTO;
    }

    @Override
    public int hashCode() {
        // Each of the nine fields folds in as result*59 plus its hash, with 43 for null. With only
        // level=1 set, the first step gives 1*59+1 = 60, and each later null field multiplies by
        // 59 and then adds 43.
        final int PRIME = 59;
        int result = 1;
        final Object $level = this.getLevel();
        result = result * PRIME + ($level == null ? 43 : $level.hashCode());
        final Object $outputColumns = this.getOutputColumns();
        result = result * PRIME + ($outputColumns == null ? 43 : $outputColumns.hashCode());
        final Object $outputTables = this.getOutputTables();
        result = result * PRIME + ($outputTables == null ? 43 : $outputTables.hashCode());
        final Object $functions = this.getFunctions();
        result = result * PRIME + ($functions == null ? 43 : $functions.hashCode());
        final Object $inputColumns = this.getInputColumns();
        result = result * PRIME + ($inputColumns == null ? 43 : $inputColumns.hashCode());
        final Object $inputTables = this.getInputTables();
        result = result * PRIME + ($inputTables == null ? 43 : $inputTables.hashCode());
        final Object $taskIds = this.getTaskIds();
        result = result * PRIME + ($taskIds == null ? 43 : $taskIds.hashCode());
        final Object $taskNames = this.getTaskNames();
        result = result * PRIME + ($taskNames == null ? 43 : $taskNames.hashCode());
        final Object $express = this.getExpress();
        result = result * PRIME + ($express == null ? 43 : $express.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Collections print through their own toString, and null fields appear as the text null,
        // for example level=null.
        return "ColumnTraceDTO(outputColumns=" + this.getOutputColumns() + ", outputTables="
                + this.getOutputTables() + ", functions=" + this.getFunctions() + ", inputColumns="
                + this.getInputColumns() + ", inputTables=" + this.getInputTables() + ", taskIds="
                + this.getTaskIds() + ", taskNames=" + this.getTaskNames() + ", express="
                + this.getExpress() + ", level=" + this.getLevel() + ")";
    }
}
