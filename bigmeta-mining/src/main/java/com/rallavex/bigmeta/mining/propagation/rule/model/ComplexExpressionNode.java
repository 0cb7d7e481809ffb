/*
 * A tree node for nested boolean expressions: it is either a leaf carrying one RelationalNode or
 * an inner node whose children are combined by logicalType. BasicRule tells the two apart only by
 * whether children is empty. As a result, an inner node's relationalNode and a leaf's logicalType
 * play no part in rendering. Equality and hashing compare all three fields, including the whole
 * child subtree.
 */
package com.rallavex.bigmeta.mining.propagation.rule.model;

import com.rallavex.bigmeta.mining.propagation.rule.enums.LogicalOperatorEnum;

import java.io.Serializable;
import java.util.List;

public class ComplexExpressionNode implements ExpressionNode, Serializable {

    /**
     * Joins the children; when null, they are separated by blanks only.
     */
    private LogicalOperatorEnum logicalType;
    private RelationalNode relationalNode;
    /**
     * Order matters: rendering joins children in list order, and List.equals compares them by
     * position, so the same children in another order are unequal.
     */
    private List<ComplexExpressionNode> children;

    public LogicalOperatorEnum getLogicalType() {
        return this.logicalType;
    }

    public RelationalNode getRelationalNode() {
        return this.relationalNode;
    }

    public List<ComplexExpressionNode> getChildren() {
        return this.children;
    }

    public void setLogicalType(LogicalOperatorEnum logicalType) {
        this.logicalType = logicalType;
    }

    public void setRelationalNode(RelationalNode relationalNode) {
        this.relationalNode = relationalNode;
    }

    public void setChildren(List<ComplexExpressionNode> children) {
        this.children = children;
    }

    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ComplexExpressionNode)) {
            return false;
        } else {
            final ComplexExpressionNode other = (ComplexExpressionNode)o;
            // Checking canEqual on the other object lets a subclass that overrides canEqual refuse
            // equality with plain instances, which keeps equals symmetric.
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

                Object this$relationalNode = this.getRelationalNode();
                Object other$relationalNode = other.getRelationalNode();
                if (this$relationalNode == null) {
                    if (other$relationalNode != null) {
                        return false;
                    }
                } else if (!this$relationalNode.equals(other$relationalNode)) {
                    return false;
                }

                Object this$children = this.getChildren();
                Object other$children = other.getChildren();
                if (this$children == null) {
                    if (other$children != null) {
                        return false;
                    }
                } else if (!this$children.equals(other$children)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ComplexExpressionNode;
    }

    /**
     * Each field adds to the hash, with null counted as 43. With all three fields null the result
     * is ((1*59+43)*59+43)*59+43 = 357642. Equal nodes have the same fields, so they hash alike.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $logicalType = this.getLogicalType();
        result = result * PRIME + ($logicalType == null ? 43 : $logicalType.hashCode());
        Object $relationalNode = this.getRelationalNode();
        result = result * PRIME + ($relationalNode == null ? 43 : $relationalNode.hashCode());
        Object $children = this.getChildren();
        result = result * PRIME + ($children == null ? 43 : $children.hashCode());
        return result;
    }

    public String toString() {
        // Prints children through their own toString, so the output nests as deep as the tree.
        return "ComplexExpressionNode(logicalType=" + this.getLogicalType() + ", relationalNode=" + this.getRelationalNode() + ", children=" + this.getChildren() + ")";
    }
}
