/*
 * Holds the outcome of one propagation stage: a break flag that defaults to false, the guids of
 * leaf vertices where the stage stopped, and the vertices it affected. Both sets are created up
 * front and returned live. The impacted set drops duplicates according to BaseVertex's own equals
 * and hashCode.
 */
package com.rallavex.bigmeta.mining.propagation.entity;

import com.rallavex.bigmeta.mining.model.BaseVertex;

import java.util.HashSet;
import java.util.Set;

public class StageResult {
    /**
     * 传播中断标志
     */
    private boolean breakFlag;

    /**
     * 阶段性传播结束时的叶子节点guid列表
     */
    private Set<String> leafVertexGuidSet;

    /**
     * 实体点位影响到的点位
     */
    private Set<BaseVertex> impactedVertexSet;

    {
        leafVertexGuidSet = new HashSet<>();
        impactedVertexSet = new HashSet<>();
    }

    public boolean isBreakFlag() {
        return breakFlag;
    }

    public void setBreakFlag(boolean breakFlag) {
        this.breakFlag = breakFlag;
    }

    public Set<String> getLeafVertexGuidSet() {
        return leafVertexGuidSet;
    }

    public void addGuid2LeafSet(String leafGuid) {
        this.leafVertexGuidSet.add(leafGuid);
    }

    public Set<BaseVertex> getImpactedVertexSet() {
        return impactedVertexSet;
    }

    public void addVertex2ImpactedSet(BaseVertex vertex) {
        this.impactedVertexSet.add(vertex);
    }
}
