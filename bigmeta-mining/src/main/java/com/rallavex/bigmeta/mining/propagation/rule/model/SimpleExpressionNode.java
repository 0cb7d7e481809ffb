/*
 * A flat expression: a list of relations combined by one logical operator, without nesting.
 * BasicRule joins the rendered relations with logicalType's symbol and adds no parentheses, so
 * mixing AND and OR needs ComplexExpressionNode. Equality compares the operator and the list
 * element by element, in order.
 */
package com.rallavex.bigmeta.mining.propagation.rule.model;

import com.rallavex.bigmeta.mining.propagation.rule.enums.LogicalOperatorEnum;

import java.io.Serializable;
import java.util.List;

public class SimpleExpressionNode implements ExpressionNode, Serializable {
    /**
     * When null, relations are separated by blanks only; a single relation renders the same either
     * way.
     */
    private LogicalOperatorEnum logicalType;
    /**
     * List order is kept in the output, and a null or empty list renders as an empty string.
     */
    private List<RelationalNode> relationalNodeList;

    public LogicalOperatorEnum getLogicalType() {
        return this.logicalType;
    }

    public List<RelationalNode> getRelationalNodeList() {
        return this.relationalNodeList;
    }

    public void setLogicalType(LogicalOperatorEnum logicalType) {
        this.logicalType = logicalType;
    }

    public void setRelationalNodeList(List<RelationalNode> relationalNodeList) {
        this.relationalNodeList = relationalNodeList;
    }

    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof SimpleExpressionNode)) {
            return false;
        } else {
            final SimpleExpressionNode other = (SimpleExpressionNode)o;
            // Checking canEqual on the other object keeps equals symmetric if a subclass overrides
            // canEqual.
            if (!other.canEqual(this)) {
                return false;
            } else {
                Object this$logicalType = this.getLogicalType();
                Object other$logicalType = other.getLogicalType();
                if (this$logicalType == null) {
                    if (other$logicalType != null) {
                        return false;
                    }
                } else if (!this$logicalType.equals(other$logicalType)) {
                    return false;
                }

                Object this$relationalNodeList = this.getRelationalNodeList();
                Object other$relationalNodeList = other.getRelationalNodeList();
                if (this$relationalNodeList == null) {
                    if (other$relationalNodeList != null) {
                        return false;
                    }
                } else if (!this$relationalNodeList.equals(other$relationalNodeList)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof SimpleExpressionNode;
    }

    /**
     * Null fields count as 43, so with both fields null the hash is (1*59+43)*59+43 = 6061.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $logicalType = this.getLogicalType();
        result = result * PRIME + ($logicalType == null ? 43 : $logicalType.hashCode());
        Object $relationalNodeList = this.getRelationalNodeList();
        result = result * PRIME + ($relationalNodeList == null ? 43 : $relationalNodeList.hashCode());
        return result;
    }

    public String toString() {
        return "SimpleExpressionNode(logicalType=" + this.getLogicalType() + ", relationalNodeList=" + this.getRelationalNodeList() + ")";
    }
}
