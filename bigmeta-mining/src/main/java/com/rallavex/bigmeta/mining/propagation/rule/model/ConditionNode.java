/*
 * The left operand of a relation: either a named fact or a constant value. BasicRule uses the
 * constant, wrapped as a literal, whenever it is non-null, and falls back to the unquoted fact
 * name otherwise. Equality and hashing compare both fields, so two nodes with the same fact name
 * but different constants are unequal.
 */
package com.rallavex.bigmeta.mining.propagation.rule.model;

import java.io.Serializable;

public class ConditionNode implements Serializable {

    private String factName;
    /**
     * Equality relies on this value's own equals, so for example Integer 1 and Long 1 make the
     * nodes unequal even though both render as 1.
     */
    private Object constantValue;

    public String getFactName() {
        return this.factName;
    }

    public Object getConstantValue() {
        return this.constantValue;
    }

    public void setFactName(String factName) {
        this.factName = factName;
    }

    public void setConstantValue(Object constantValue) {
        this.constantValue = constantValue;
    }

    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ConditionNode)) {
            return false;
        } else {
            final ConditionNode other = (ConditionNode)o;
            // Asking the other side through canEqual keeps equals symmetric when a subclass
            // overrides canEqual.
            if (!other.canEqual(this)) {
                return false;
            } else {
                Object this$factName = this.getFactName();
                Object other$factName = other.getFactName();
                if (this$factName == null) {
                    if (other$factName != null) {
                        return false;
                    }
                } else if (!this$factName.equals(other$factName)) {
                    return false;
                }

                Object this$constantValue = this.getConstantValue();
                Object other$constantValue = other.getConstantValue();
                if (this$constantValue == null) {
                    if (other$constantValue != null) {
                        return false;
                    }
                } else if (!this$constantValue.equals(other$constantValue)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ConditionNode;
    }

    /**
     * Null fields count as 43, so a node with both fields null hashes to (1*59+43)*59+43 = 6061.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $factName = this.getFactName();
        result = result * PRIME + ($factName == null ? 43 : $factName.hashCode());
        Object $constantValue = this.getConstantValue();
        result = result * PRIME + ($constantValue == null ? 43 : $constantValue.hashCode());
        return result;
    }

    public String toString() {
        return "ConditionNode(factName=" + this.getFactName() + ", constantValue=" + this.getConstantValue() + ")";
    }
}
