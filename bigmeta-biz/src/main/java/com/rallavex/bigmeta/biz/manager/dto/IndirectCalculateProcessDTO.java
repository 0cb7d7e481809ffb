/*
 * Describes an indirect calculation: the ProcessTableDTO relation entries used and the filter
 * condition on that relation. Unlike usedPropertyList, filterCondition starts as a new
 * ProcessFilterConditionDTO. The getter therefore returns a non-null object unless
 * setFilterCondition(null) is called.
 */
package com.rallavex.bigmeta.biz.manager.dto;

import java.util.List;

public class IndirectCalculateProcessDTO {
    // 使用到的属性
    // 包括输入所在关联关系的关联字段的guid、关联类型、包含关联字段的节点的guid
    // 父子节点包含映射规则的guid等信息
    private List<ProcessTableDTO> usedPropertyList;

    // 在当前关联关系上的筛选条件，可能有多个，最外层是 or ，内层是and
    // 可以有多个条件组合，每种组合中有多个筛选条件
    private ProcessFilterConditionDTO filterCondition = new ProcessFilterConditionDTO();

    public List<ProcessTableDTO> getUsedPropertyList() {
        return this.usedPropertyList;
    }

    public ProcessFilterConditionDTO getFilterCondition() {
        return this.filterCondition;
    }

    /**
     * Stores the list by reference. Its order is part of equality because List.equals is
     * positional.
     */
    public void setUsedPropertyList(List<ProcessTableDTO> usedPropertyList) {
        this.usedPropertyList = usedPropertyList;
    }

    /**
     * Replaces the default instance. Passing null is allowed, and equals then treats it like any
     * other null field.
     */
    public void setFilterCondition(ProcessFilterConditionDTO filterCondition) {
        this.filterCondition = filterCondition;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof IndirectCalculateProcessDTO))
            return false;
        final IndirectCalculateProcessDTO other = (IndirectCalculateProcessDTO) o;
        if (!other.canEqual((Object) this))
            return false;
        final Object this$usedPropertyList = this.getUsedPropertyList();
        final Object other$usedPropertyList = other.getUsedPropertyList();
        if (this$usedPropertyList == null ? other$usedPropertyList != null
                : !this$usedPropertyList.equals(other$usedPropertyList))
            return false;
        // Two fresh instances each hold their own new ProcessFilterConditionDTO, so whether they
        // are equal depends on that class's equals.
        final Object this$filterCondition = this.getFilterCondition();
        final Object other$filterCondition = other.getFilterCondition();
        if (this$filterCondition == null ? other$filterCondition != null
                : !this$filterCondition.equals(other$filterCondition))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof IndirectCalculateProcessDTO;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // With usedPropertyList null, the first step yields 1*59+43 = 102. The result is then
        // 102*59, which is 6018, plus the filter condition's hash.
        final Object $usedPropertyList = this.getUsedPropertyList();
        result = result * PRIME
                + ($usedPropertyList == null ? 43 : $usedPropertyList.hashCode());
        final Object $filterCondition = this.getFilterCondition();
        result = result * PRIME
                + ($filterCondition == null ? 43 : $filterCondition.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "IndirectCalculateProcessDTO(usedPropertyList=" + this.getUsedPropertyList()
                + ", filterCondition=" + this.getFilterCondition() + ")";
    }
}
