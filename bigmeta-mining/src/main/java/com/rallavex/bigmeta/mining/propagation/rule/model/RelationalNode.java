/*
 * One comparison: a condition on the left, an operator, and a threshold on the right. BasicRule
 * renders it as "left op right", taking the symbol from relationalType and wrapping the threshold
 * by its runtime type. A String threshold is quoted and a Collection becomes a bracketed list.
 * Both SimpleExpressionNode lists and ComplexExpressionNode leaves hold it. Equality compares
 * condition, operator and threshold, recursing into ConditionNode.equals.
 */
package com.rallavex.bigmeta.mining.propagation.rule.model;

import com.rallavex.bigmeta.mining.propagation.rule.enums.RelationalOperatorEnum;

import java.io.Serializable;

public class RelationalNode implements Serializable {
    /**
     * Rendering reads the fact name or constant from this node without a null check, so it must be
     * set before buildExpr runs.
     */
    private ConditionNode conditionNode;
    /**
     * Rendering calls getOperation on this directly, so it must be set before buildExpr runs.
     */
    private RelationalOperatorEnum relationalType;
    /**
     * Shape decides the text: with IN, fact tag and a list of "a" and "b" render as tag in [ "a",
     * "b" ]. A null threshold renders as the word null.
     */
    private Object threshold;

    public ConditionNode getConditionNode() {
        return this.conditionNode;
    }

    public RelationalOperatorEnum getRelationalType() {
        return this.relationalType;
    }

    public Object getThreshold() {
        return this.threshold;
    }

    public void setConditionNode(ConditionNode conditionNode) {
        this.conditionNode = conditionNode;
    }

    public void setRelationalType(RelationalOperatorEnum relationalType) {
        this.relationalType = relationalType;
    }

    public void setThreshold(Object threshold) {
        this.threshold = threshold;
    }

    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof RelationalNode)) {
            return false;
        } else {
            final RelationalNode other = (RelationalNode)o;
            // canEqual on the other side keeps equality symmetric for subclasses that override it.
            if (!other.canEqual(this)) {
                return false;
            } else {
                Object this$conditionNode = this.getConditionNode();
                Object other$conditionNode = other.getConditionNode();
                if (this$conditionNode == null) {
                    if (other$conditionNode != null) {
                        return false;
                    }
                } else if (!this$conditionNode.equals(other$conditionNode)) {
                    return false;
                }

                Object this$relationalType = this.getRelationalType();
                Object other$relationalType = other.getRelationalType();
                if (this$relationalType == null) {
                    if (other$relationalType != null) {
                        return false;
                    }
                } else if (!this$relationalType.equals(other$relationalType)) {
                    return false;
                }

                Object this$threshold = this.getThreshold();
                Object other$threshold = other.getThreshold();
                if (this$threshold == null) {
                    if (other$threshold != null) {
                        return false;
                    }
                } else if (!this$threshold.equals(other$threshold)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof RelationalNode;
    }

    /**
     * Combines the three fields with multiplier 59 and 43 for null. With all fields null this
     * gives 357642, and a set conditionNode feeds in its own hash.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $conditionNode = this.getConditionNode();
        result = result * PRIME + ($conditionNode == null ? 43 : $conditionNode.hashCode());
        Object $relationalType = this.getRelationalType();
        result = result * PRIME + ($relationalType == null ? 43 : $relationalType.hashCode());
        Object $threshold = this.getThreshold();
        result = result * PRIME + ($threshold == null ? 43 : $threshold.hashCode());
        return result;
    }

    public String toString() {
        return "RelationalNode(conditionNode=" + this.getConditionNode() + ", relationalType=" + this.getRelationalType() + ", threshold=" + this.getThreshold() + ")";
    }
}
