/*
 * Carries the shared state of one propagation run: tenant, break flag and direction, plus rule
 * lists per classification code for each direction. It also holds a classification-to-tier
 * mapping, each entity's classification codes, and the guids that were visited or marked for
 * resampling. Rules go in through putPropagateRules and come back through getPropagateRuleList,
 * which choose the up or down map by the same direction test. Collections are created in the
 * instance initializer and getters return the live objects, so callers that add to a returned set
 * or map change this context directly.
 */
package com.rallavex.bigmeta.mining.propagation.entity;

import com.rallavex.bigmeta.mining.enums.PropagateDirection;
import com.rallavex.bigmeta.mining.model.EntityTagSource;
import com.rallavex.bigmeta.mining.propagation.rule.api.Rule;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PropagateContext {
    /**
     * 租户id
     */
    private Long tenantId;
    /**
     * 传播中断标志
     */
    private Boolean breakFlag;
    /**
     * 传播方向
     */
    private PropagateDirection propagateDirection;

    /**
     * 血缘图上溯传播的规则列表
     * @deprecated
     */
    @Deprecated
    private List<? extends Rule> propagateUpRules;

    /**
     * 血缘图下溯传播的规则列表
     * @deprecated
     */
    @Deprecated
    private List<? extends Rule> propagateDownRules;

    /**
     * 分类码对应上溯传播的规则列表
     */
    private Map<String, List<? extends Rule>> propagateUpRulesMap;
    /**
     * 分类码对应下溯传播的规则列表
     */
    private Map<String, List<? extends Rule>> propagateDownRulesMap;
    /**
     * 分类码-数据分层映射关系
     */
    private Map<String, List<String>> classificationTireMap;

    /**
     * 重新采样的实体节点
     */
    private Set<String> resampleGuidSet;

    /**
     * 实体标记来源
     */
    private EntityTagSource tagSource;

    // 处理过的所有节点
    private Set<String> visitedGuidSet;
    /**
     * 实体guid-分类码映射
     */
    private Map<String, Set<String>> entityClassifyMap;

    {
        // Both rule maps start empty, so a classification code that was never put yields null from
        // getPropagateRuleList rather than an empty list.
        propagateUpRulesMap = new HashMap<>();
        propagateDownRulesMap = new HashMap<>();
        classificationTireMap = new HashMap<>();
        entityClassifyMap = new HashMap<>();
        visitedGuidSet = new HashSet<>();
        // 使用一个线程安全的set
        resampleGuidSet = Collections.synchronizedSet(new HashSet<>());
    }

    /* =============== setter && getter =============== */

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public Boolean getBreakFlag() {
        // breakFlag is a Boolean with no initial value, so it is null until setBreakFlag runs, and
        // unboxing it before then throws NullPointerException.
        return breakFlag;
    }

    public void setBreakFlag(Boolean breakFlag) {
        this.breakFlag = breakFlag;
    }

    public PropagateDirection getPropagateDirection() {
        return propagateDirection;
    }

    public void setPropagateDirection(PropagateDirection propagateDirection) {
        this.propagateDirection = propagateDirection;
    }

    public List<? extends Rule> getPropagateUpRules() {
        return propagateUpRules;
    }

    public void setPropagateUpRules(List<? extends Rule> propagateUpRules) {
        this.propagateUpRules = propagateUpRules;
    }

    public List<? extends Rule> getPropagateDownRules() {
        return propagateDownRules;
    }

    public void setPropagateDownRules(List<? extends Rule> propagateDownRules) {
        this.propagateDownRules = propagateDownRules;
    }

    public EntityTagSource getTagSource() {
        return tagSource;
    }

    public void setTagSource(EntityTagSource tagSource) {
        this.tagSource = tagSource;
    }

    /**
     * Returns the synchronized wrapper itself, so iterating it requires holding the set's own
     * lock, because Collections.synchronizedSet only synchronizes single calls such as add.
     */
    public Set<String> getResampleGuidSet() {
        return resampleGuidSet;
    }

    public Map<String, List<String>> getClassificationTireMap() {
        return classificationTireMap;
    }

    public void setClassificationTireMap(Map<String, List<String>> classificationTireMap) {
        this.classificationTireMap = classificationTireMap;
    }

    public void addResampleGuidSet(String vertexGuid) {
        this.resampleGuidSet.add(vertexGuid);
    }

    public Set<String> getVisitedGuidSet() {
        return visitedGuidSet;
    }

    public void addVisitedGuid(String guid) {
        this.visitedGuidSet.add(guid);
    }

    /**
     * Any direction other than UP, including null, stores into the down map, and a second put for
     * the same code replaces the earlier list. Example: putPropagateRules("C1", rules, DOWN)
     * followed by getPropagateRuleList("C1", UP) returns null, because the two maps are separate.
     */
    public void putPropagateRules(String classificationCode, List<? extends Rule> ruleList, PropagateDirection direction) {
        if (direction == PropagateDirection.UP) {
            this.propagateUpRulesMap.put(classificationCode, ruleList);
        } else {
            this.propagateDownRulesMap.put(classificationCode, ruleList);
        }
    }

    /**
     * Uses the same UP-or-else test as putPropagateRules, so a lookup hits the map the rules were
     * stored in.
     */
    public List<? extends Rule> getPropagateRuleList(String classificationCode, PropagateDirection direction) {
        if (direction == PropagateDirection.UP) {
            return this.propagateUpRulesMap.get(classificationCode);
        } else {
            return this.propagateDownRulesMap.get(classificationCode);
        }
    }

    /**
     * The null check covers a map replaced with null through setClassificationTireMap. A code
     * absent from the map also gives null.
     */
    public List<String> getDataTireByClassificationCode(String classificationCode) {
        if (classificationTireMap == null) {
            return null;
        }
        return classificationTireMap.get(classificationCode);
    }

    /**
     * Replaces any set already stored for the guid instead of merging. The set is kept as given,
     * so later changes to it show through getClassificationByGuid.
     */
    public void saveEntityClassifications(String guid, Set<String> classificationSet) {
        entityClassifyMap.put(guid, classificationSet);
    }

    public Set<String> getClassificationByGuid(String guid) {
        return entityClassifyMap.get(guid);
    }

    public Map<String, Set<String>> getEntityClassifyMap() {
        return entityClassifyMap;
    }

    public Map<String, List<? extends Rule>> getPropagateUpRulesMap() {
        return propagateUpRulesMap;
    }

    /**
     * Replaces the whole map, so later putPropagateRules calls write into the caller's map, and
     * passing null makes them throw NullPointerException.
     */
    public void setPropagateUpRulesMap(Map<String, List<? extends Rule>> propagateUpRulesMap) {
        this.propagateUpRulesMap = propagateUpRulesMap;
    }

    public Map<String, List<? extends Rule>> getPropagateDownRulesMap() {
        return propagateDownRulesMap;
    }

    /**
     * Behaves like the up-map setter for the down direction.
     */
    public void setPropagateDownRulesMap(Map<String, List<? extends Rule>> propagateDownRulesMap) {
        this.propagateDownRulesMap = propagateDownRulesMap;
    }
}
