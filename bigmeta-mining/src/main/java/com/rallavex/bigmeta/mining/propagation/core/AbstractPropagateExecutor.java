/*
 * Spreads classification tags from one tagged entity across a lineage graph and records each run
 * in the propagation record table. execute builds the record, calls init to load the
 * classifications' UP and DOWN rules and tiers into a PropagateContext, then runs propagate.
 * propagate works in stages: each stage walks outward from one guid through the graph that
 * traverseAdjacentVertexList returns, checking each vertex with isSatisfiedPropagation. Leaf
 * vertices seed new stages. The context's visited-guid set is shared by every stage, so no vertex
 * is handled twice. Vertices that fail the check are collected as resample guids and returned to
 * the caller.
 */
package com.rallavex.bigmeta.mining.propagation.core;

import com.rallavex.bigmeta.biz.model.classification.ClassificationTierRelationModel;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.MiningErrorCode;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.propagation.PropagationRecordDO;
import com.rallavex.bigmeta.dao.mapper.rdms.PropagationRecordMapper;
import com.rallavex.bigmeta.mining.classification.dataclassification.DataClassificationModel;
import com.rallavex.bigmeta.mining.classification.rule.PropagationRuleSet;
import com.rallavex.bigmeta.mining.classification.rule.RuleDefinition;
import com.rallavex.bigmeta.mining.enums.PropagateDirection;
import com.rallavex.bigmeta.mining.model.BaseVertex;
import com.rallavex.bigmeta.mining.model.EntityTagSource;
import com.rallavex.bigmeta.mining.propagation.PropagateExecutor;
import com.rallavex.bigmeta.mining.propagation.converter.RuleConverter;
import com.rallavex.bigmeta.mining.propagation.entity.PropagateContext;
import com.rallavex.bigmeta.mining.propagation.entity.QueryResult;
import com.rallavex.bigmeta.mining.propagation.entity.StageResult;
import com.rallavex.bigmeta.mining.propagation.entity.VertexNode;
import com.rallavex.bigmeta.mining.propagation.exception.RecordNotFoundException;
import com.rallavex.bigmeta.mining.propagation.rule.model.BasicRule;
import com.rallavex.bigmeta.mining.service.ClassificationConfigService;
import com.rallavex.bigmeta.service.ClassificationTierRelationService;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * T is the entity type subclasses load in getEntityByGuid; a null entity ends that stage without
 * traversal.
 */
public abstract class AbstractPropagateExecutor<T> implements PropagateExecutor {

    private static final Logger log = LoggerFactory.getLogger(AbstractPropagateExecutor.class);

    /**
     * The four injected services cover rule conversion, classification lookup, tier lookup and
     * persistence of the run record.
     */
    @Resource
    private RuleConverter ruleConverter;
    @Resource
    private ClassificationConfigService classificationConfigService;
    @Resource
    private PropagationRecordMapper propagationRecordMapper;
    @Resource
    private ClassificationTierRelationService classificationTierRelationService;

    @Override
    public Set<String> execute(String taskId, EntityTagSource tagSource) {
        // Stays empty when init sets the break flag, so a run with no applicable rules still
        // succeeds and stores "[]" as its result.
        Set<String> resampleGuidSet = Sets.newHashSet();

        String entityGuid = tagSource.getEntityGuid();
        // Built before the try block so its start time and source fields are stored even when init
        // or propagation throws.
        PropagationRecordDO record = buildPropagationRecord(tagSource);

        try {
            // init context data
            PropagateContext context = init(tagSource);

            // propagation logic
            if (BooleanUtils.isNotTrue(context.getBreakFlag())) {
                // Task id and tier codes are only set on the record when propagation actually
                // runs.
                record.setTaskId(taskId);
                Map<String, List<String>> classifyTireMap = context.getClassificationTireMap();
                if (classifyTireMap != null) {
                    record.setTireCode(classifyTireMap.toString());
                }
                propagate(context);
                postPropagate(context);
                resampleGuidSet.addAll(context.getResampleGuidSet());
            }

            // Reached both after a full run and when the break flag skipped propagation; both
            // count as success.
            record.setStatus(true);
            record.setResult(resampleGuidSet.toString());
        } catch (Exception e) {
            LogUtils.error(log, "propagation execute error, taskId: {}, start entity tags: {}", taskId, tagSource);
            LogUtils.error(log, ExceptionUtils.getStackTrace(e));
            record.setStatus(false);
            record.setErrorMsg(e.toString());
        }

        // save progagation record
        record.setEndTime(LocalDateTime.now());
        // Inserted on both success and failure; the failure exception is thrown only after the
        // record is saved.
        propagationRecordMapper.insert(record);

        if (BooleanUtils.isNotTrue(record.getStatus())) {
            // The caller sees a failure only through this exception; the original cause survives
            // only as the stored error text and the logged stack trace.
            throw new BigMetaException(MiningErrorCode.PROPAGATION_EXECUTE_FAILED, entityGuid, record.getErrorMsg());
        }

        return resampleGuidSet;
    }

    private PropagationRecordDO buildPropagationRecord(EntityTagSource tagSource) {
        PropagationRecordDO record = new PropagationRecordDO();
        // start time: start from first guid
        record.setStartTime(LocalDateTime.now());
        record.setStartGuid(tagSource.getEntityGuid());
        record.setMetaVersion(tagSource.getMetaVersion());
        record.setStartTagType(tagSource.getTagType().getCode());
        Set<String> classifyList = tagSource.getClassifyList();
        if (CollectionUtils.isNotEmpty(classifyList)) {
            // Codes are joined in the set's iteration order, so the stored string's order is not
            // fixed across runs.
            record.setClassificationCode(String.join(",", classifyList));
        }
        // tenantId
        record.setTenantId(tagSource.getTenantId());
        return record;
    }

    /**
     * Seeds the context so that the starting guid is already visited and cannot be re-entered from
     * a neighbour during traversal.
     */
    private PropagateContext init(EntityTagSource tagSource) {
        PropagateContext context = new PropagateContext();
        context.setTagSource(tagSource);
        // get the source classify list
        Set<String> classifySet = tagSource.getClassifyList();
        // get tenantId
        Long tenantId = tagSource.getTenantId();
        context.setTenantId(tenantId);
        // get propagate direction
        context.setPropagateDirection(tagSource.getDirection());
        // save visited node
        context.addVisitedGuid(tagSource.getEntityGuid());
        // save entity and classification
        context.saveEntityClassifications(tagSource.getEntityGuid(), classifySet);
        // With no classifications there is nothing to look up; the context returns without setting
        // the break flag here.
        if (CollectionUtils.isEmpty(classifySet)) {
            return context;
        }
        // get up and down propagate rules of each classification
        collectPropagationRules(classifySet, context);
        // The break flag makes execute skip propagate entirely when no classification carries an
        // UP or DOWN rule.
        if (MapUtils.isEmpty(context.getPropagateUpRulesMap())
                && MapUtils.isEmpty(context.getPropagateDownRulesMap())) {
            context.setBreakFlag(true);
            return context;
        }
        // get the tier of each classification
        Map<String, String> classifyTiresMap = tagSource.getClassifyTireMap();
        if (MapUtils.isEmpty(classifyTiresMap)) {
            collectClassificationTires(classifySet, context);
        } else {
            // Tiers given on the tag source are single strings; each is wrapped in a one-element
            // list to match the service's map shape, e.g. {"C1":"T2"} becomes {"C1":["T2"]}.
            Map<String, List<String>> classifyTireCodeMap = new HashMap<>(classifyTiresMap.size());
            for (Map.Entry<String, String> entry : classifyTiresMap.entrySet()) {
                classifyTireCodeMap.put(entry.getKey(), Lists.newArrayList(entry.getValue()));
            }
            context.setClassificationTireMap(classifyTireCodeMap);
        }
        return context;
    }

    private void collectClassificationTires(Set<String> classifySet, PropagateContext context) {
        ClassificationTierRelationModel classifyTireRelModel = classificationTierRelationService
                .selectByClassificationCodes(Lists.newArrayList(classifySet),
                        context.getTenantId());
        // A missing tier relation leaves the context's tier map unset, and execute then stores no
        // tier code.
        if (classifyTireRelModel == null) {
            return;
        }
        Map<String, List<String>> classificationCodeMap = classifyTireRelModel.getClassificationCodeMap();
        if (MapUtils.isEmpty(classificationCodeMap)) {
            return;
        }
        context.setClassificationTireMap(classificationCodeMap);
    }

    private void collectPropagationRules(Set<String> classifySet, PropagateContext context) {
        List<DataClassificationModel> classificationList = classificationConfigService
                .queryClassificationList(classifySet, context.getTenantId());
        if (CollectionUtils.isEmpty(classificationList)) {
            // No matching classification at all aborts the run; execute catches this and records a
            // failure.
            throw new RecordNotFoundException(MiningErrorCode.DATA_RECORD_NOT_FOUND, "classification",
                    classifySet.toString());
        }
        // Null classifications, those without a rule set, and those with both rule lists empty are
        // skipped, so only classifications with at least one rule reach the context.
        for (DataClassificationModel classification : classificationList) {
            if (classification == null) {
                continue;
            }
            String code = classification.getCode();
            PropagationRuleSet propagationRuleSet = classification.getPropagationRuleSet();
            if (propagationRuleSet == null) {
                continue;
            }
            List<RuleDefinition> upRuleDefList = propagationRuleSet.getUpRuleList();
            List<RuleDefinition> downRuleDefList = propagationRuleSet.getDownRuleList();
            if (CollectionUtils.isEmpty(upRuleDefList) && CollectionUtils.isEmpty(downRuleDefList)) {
                continue;
            }
            List<BasicRule> upRuleList = ruleConverter.ruleDefinitionList2BasicRuleList(upRuleDefList);
            List<BasicRule> downRuleList = ruleConverter.ruleDefinitionList2BasicRuleList(downRuleDefList);
            // Both directions are stored for each code even when one list was empty.
            context.putPropagateRules(code, upRuleList, PropagateDirection.UP);
            context.putPropagateRules(code, downRuleList, PropagateDirection.DOWN);
        }
    }

    /**
     * Breadth-first over stages. Example: a stage at A reaches B, a leaf, and C, which is not. C
     * is expanded inside the same stage, while B is queued and later starts its own stage with a
     * fresh graph query.
     */
    protected void propagate(PropagateContext context) {
        EntityTagSource tagSource = context.getTagSource();
        Queue<String> propagateQueue = new ArrayDeque<>();
        // start with the guid bound by tags
        String entityGuid = tagSource.getEntityGuid();
        propagateQueue.add(entityGuid);

        while (!propagateQueue.isEmpty()) {
            String vertexGuid = propagateQueue.poll();
            if (StringUtils.isBlank(vertexGuid)) {
                continue;
            }
            // do propagation at each node
            StageResult stageResult = doPropagate(context, vertexGuid);
            // check if the propagation for this node is executed
            if (BooleanUtils.isTrue(stageResult.isBreakFlag())) {
                continue;
            }
            // continue the iteration from the leaf nodes
            Set<String> leafVertexGuidSet = stageResult.getLeafVertexGuidSet();
            if (CollectionUtils.isNotEmpty(leafVertexGuidSet)) {
                propagateQueue.addAll(leafVertexGuidSet);
            }
        }
    }

    /**
     * Collects impacted vertices for the directions allowed by the context and passes them to
     * handlePropagationResult in one call; the returned result carries the leaf guids for the next
     * stages.
     */
    protected StageResult doPropagate(PropagateContext context, String startVertexGuid) {
        StageResult result = new StageResult();
        // get entity by guid
        T entity = getEntityByGuid(startVertexGuid, context.getTenantId());
        if (entity == null) {
            log.warn("column record not found. column guid: {}", startVertexGuid);
            result.setBreakFlag(true);
            return result;
        }
        // process each vertex
        List<BaseVertex> impactedVertexList = Lists.newArrayList();
        // get UP vertex from current vertex
        PropagateDirection direction = context.getPropagateDirection();
        if (direction == PropagateDirection.UP || direction == PropagateDirection.BOTH) {
            Set<BaseVertex> upVertexList = queryImpactedVertex(startVertexGuid, PropagateDirection.UP, context,
                    result);
            // processPropagation marks each vertex visited before it can enter the impacted set,
            // so this filter keeps the vertices gathered in this stage.
            upVertexList = upVertexList.stream().filter(v -> context.getVisitedGuidSet().contains(v.getGuid()))
                    .collect(Collectors.toSet());
            impactedVertexList.addAll(upVertexList);
        }
        // get down vertex from current vertex
        if (direction == PropagateDirection.DOWN || direction == PropagateDirection.BOTH) {
            Set<BaseVertex> downVertexList = queryImpactedVertex(startVertexGuid, PropagateDirection.DOWN,
                    context,
                    result);
            // Both direction queries share one StageResult, so the DOWN set can also contain
            // vertices gathered in the UP pass; the contains check drops those to avoid handling
            // them twice.
            downVertexList = downVertexList.stream().filter(v -> context.getVisitedGuidSet().contains(v.getGuid()))
                    .filter(v -> !impactedVertexList.contains(v))
                    .collect(Collectors.toSet());
            impactedVertexList.addAll(downVertexList);
        }
        // handle each vertex with propagation rule
        handlePropagationResult(context, impactedVertexList);
        return result;
    }

    protected abstract T getEntityByGuid(String guid, Long tenantId);

    /**
     * Walks the queried subtree breadth-first, following parent links for UP and child links
     * otherwise. The result is the StageResult's impacted set, not a set local to this call.
     */
    protected Set<BaseVertex> queryImpactedVertex(String vertexGuid, PropagateDirection direction,
            PropagateContext context,
            StageResult result) {
        QueryResult queryResult = traverseAdjacentVertexList(vertexGuid, context, direction);

        // An empty query means no neighbours in this direction, so nothing is added to the stage
        // result.
        if (queryResult.isEmpty()) {
            return Collections.emptySet();
        }
        Queue<VertexNode> nodeQueue = new ArrayDeque<>();
        VertexNode rootNode = queryResult.getRootNode();
        nodeQueue.add(rootNode);

        while (!nodeQueue.isEmpty()) {
            VertexNode vertexNode = nodeQueue.poll();
            Set<VertexNode> nodeSet = (direction == PropagateDirection.UP) ? vertexNode.getParent()
                    : vertexNode.getChildren();
            if (CollectionUtils.isEmpty(nodeSet)) {
                continue;
            }
            String sourceGuid = vertexNode.getGuid();
            // Only vertices that pass the rule check and are not leaves are expanded further
            // within this stage.
            nodeQueue.addAll(processPropagation(context, direction, sourceGuid, nodeSet, result));
        }
        return result.getImpactedVertexSet();
    }

    /**
     * Each node is checked once: it is marked visited before its rule check, so a vertex that
     * fails is not re-evaluated through another path or in a later stage.
     */
    private List<VertexNode> processPropagation(PropagateContext context, PropagateDirection direction,
            String sourceGuid,
            Set<VertexNode> nodeSet, StageResult result) {
        List<VertexNode> nextNodeList = Lists.newArrayList();
        Set<String> visitedGuidSet = context.getVisitedGuidSet();
        for (VertexNode node : nodeSet) {
            String guid = node.getGuid();
            BaseVertex vertex = node.getVertex();
            if (visitedGuidSet.contains(guid)) {
                continue;
            }
            // add to visited set
            context.addVisitedGuid(guid);
            // Records which vertex this one was reached from, before the rule check sees it.
            vertex.setSourceGuid(sourceGuid);
            // check propagation
            boolean res = isSatisfiedPropagation(context, vertex, direction);
            if (!res) {
                // Failing vertices become resample guids and are not expanded, which cuts off
                // everything reachable only through them.
                context.addResampleGuidSet(guid);
                continue;
            }
            boolean isLeafNode = false;
            // A leaf still counts as impacted, but its expansion is deferred to a new stage in
            // propagate instead of continuing here.
            if (direction == PropagateDirection.UP && node.isUpLeafNode()) {
                result.addGuid2LeafSet(guid);
                isLeafNode = true;
            }
            if (direction == PropagateDirection.DOWN && node.isDownLeafNode()) {
                result.addGuid2LeafSet(guid);
                isLeafNode = true;
            }
            if (!isLeafNode) {
                nextNodeList.add(node);
            }
            result.addVertex2ImpactedSet(wrapVertexEntity(vertex, sourceGuid, direction));
        }
        return nextNodeList;
    }

    /**
     * For UP the source is the vertex below, so it becomes the child guid; for DOWN it becomes the
     * parent guid. Any other direction returns the vertex unchanged.
     */
    private BaseVertex wrapVertexEntity(BaseVertex vertex, String sourceGuid, PropagateDirection direction) {
        if (vertex == null) {
            return null;
        }
        if (direction == PropagateDirection.UP) {
            vertex.setChildGuid(sourceGuid);
        }
        if (direction == PropagateDirection.DOWN) {
            vertex.setParentGuid(sourceGuid);
        }
        return vertex;
    }

    protected abstract QueryResult traverseAdjacentVertexList(String vertexGuid, PropagateContext context,
            PropagateDirection direction);

    protected abstract boolean isSatisfiedPropagation(PropagateContext context, BaseVertex vertex,
            PropagateDirection direction);

    protected abstract void handlePropagationResult(PropagateContext context, List<BaseVertex> vertexList);

    private void postPropagate(PropagateContext context) {
        // Only logs the resample guids; execute returns the same set.
        log.info("unknown guids: {}", context.getResampleGuidSet());
    }
}
