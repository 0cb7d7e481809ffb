/*
 * Describes a directly computed field: its own calculation logic, the list of ProcessTableDTO
 * relation entries it relied on, and the set of ProcessColumnDTO columns it used. Three
 * constructors cover nothing set, only the logic set, and all three set. The collections stay null
 * unless they are passed in or set later. equals and hashCode compare all three fields through
 * List and Set equality, which in turn depend on the element types' own equals.
 */
package com.rallavex.bigmeta.biz.manager.dto;

import java.util.List;
import java.util.Set;

public class DirectCalculateProcessDTO {
    // 加工值
    // 字段自己加工逻辑，包括字段加工逻辑的中用到的UDF函数，空表示只有限定字段
    private String fieldCalculateLogic;

    // 使用到的属性
    // 包括输入所在关联关系的关联字段的guid、关联类型、包含关联字段的节点的guid
    // 父子节点包含映射规则的guid等信息
    private List<ProcessTableDTO> usedPropertyList;

    // 使用到的字段
    // 保存表类型、表id、字段关联guid
    private Set<ProcessColumnDTO> usedColumnSet;

    /**
     * Sets only the logic string; usedPropertyList and usedColumnSet remain null. Since null only
     * equals null, such an object differs from one holding empty collections.
     */
    public DirectCalculateProcessDTO(String fieldCalculateLogic) {
        this.fieldCalculateLogic = fieldCalculateLogic;
    }

    public String getFieldCalculateLogic() {
        return this.fieldCalculateLogic;
    }

    public List<ProcessTableDTO> getUsedPropertyList() {
        return this.usedPropertyList;
    }

    public Set<ProcessColumnDTO> getUsedColumnSet() {
        return this.usedColumnSet;
    }

    public void setFieldCalculateLogic(String fieldCalculateLogic) {
        this.fieldCalculateLogic = fieldCalculateLogic;
    }

    public void setUsedPropertyList(List<ProcessTableDTO> usedPropertyList) {
        this.usedPropertyList = usedPropertyList;
    }

    /**
     * The set is kept by reference, and which elements count as duplicates is decided by
     * ProcessColumnDTO's equals and hashCode.
     */
    public void setUsedColumnSet(Set<ProcessColumnDTO> usedColumnSet) {
        this.usedColumnSet = usedColumnSet;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof DirectCalculateProcessDTO))
            return false;
        final DirectCalculateProcessDTO other = (DirectCalculateProcessDTO) o;
        if (!other.canEqual((Object) this))
            return false;
        final Object this$fieldCalculateLogic = this.getFieldCalculateLogic();
        final Object other$fieldCalculateLogic = other.getFieldCalculateLogic();
        if (this$fieldCalculateLogic == null ? other$fieldCalculateLogic != null
                : !this$fieldCalculateLogic.equals(other$fieldCalculateLogic))
            return false;
        final Object this$usedPropertyList = this.getUsedPropertyList();
        final Object other$usedPropertyList = other.getUsedPropertyList();
        // List equality is positional, so the same ProcessTableDTO entries in a different order
        // make the objects unequal.
        if (this$usedPropertyList == null ? other$usedPropertyList != null
                : !this$usedPropertyList.equals(other$usedPropertyList))
            return false;
        final Object this$usedColumnSet = this.getUsedColumnSet();
        final Object other$usedColumnSet = other.getUsedColumnSet();
        if (this$usedColumnSet == null ? other$usedColumnSet != null
                : !this$usedColumnSet.equals(other$usedColumnSet))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof DirectCalculateProcessDTO;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // With all three fields null the result is ((1*59+43)*59+43)*59+43 = 357642. Any non-null
        // field replaces its 43 with that field's hash.
        final Object $fieldCalculateLogic = this.getFieldCalculateLogic();
        result = result * PRIME
                + ($fieldCalculateLogic == null ? 43 : $fieldCalculateLogic.hashCode());
        final Object $usedPropertyList = this.getUsedPropertyList();
        result = result * PRIME
                + ($usedPropertyList == null ? 43 : $usedPropertyList.hashCode());
        final Object $usedColumnSet = this.getUsedColumnSet();
        result = result * PRIME + ($usedColumnSet == null ? 43 : $usedColumnSet.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "DirectCalculateProcessDTO(fieldCalculateLogic=" + this.getFieldCalculateLogic()
                + ", usedPropertyList=" + this.getUsedPropertyList() + ", usedColumnSet="
                + this.getUsedColumnSet() + ")";
    }

    /**
     * Leaves every field null; callers fill it in through the setters.
     */
    public DirectCalculateProcessDTO() {}

    /**
     * Assigns the given list and set directly, without copying, so the caller keeps a live handle
     * on both.
     */
    public DirectCalculateProcessDTO(final String fieldCalculateLogic,
            final List<ProcessTableDTO> usedPropertyList,
            final Set<ProcessColumnDTO> usedColumnSet) {
        this.fieldCalculateLogic = fieldCalculateLogic;
        this.usedPropertyList = usedPropertyList;
        this.usedColumnSet = usedColumnSet;
    }
}
