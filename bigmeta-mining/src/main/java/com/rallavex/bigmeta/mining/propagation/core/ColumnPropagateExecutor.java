/*
 * Runs classification propagation over column-level lineage as the Spring bean named column,
 * marked primary so it is the one chosen when an AbstractPropagateExecutor is injected by type
 * alone. traverseAdjacentVertexList asks the lineage service for the multi-step neighbours of a
 * start column and arranges them into a VertexNode tree rooted at that column, walking parents for
 * UP and children for DOWN. isSatisfiedPropagation decides for one vertex which of its source
 * vertex's classifications carry over, and writes the survivors into the shared PropagateContext.
 * handlePropagationResult then packages the context's maps with the tag source and hands them to
 * the conflict handler.
 */
package com.rallavex.bigmeta.mining.propagation.core;

import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityColumnDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTableDO;
import com.rallavex.bigmeta.graphservice.enums.DirectionEnum;
import com.rallavex.bigmeta.graphservice.model.ColumnVertexModel;
import com.rallavex.bigmeta.mining.enums.PropagateDirection;
import com.rallavex.bigmeta.mining.model.BaseVertex;
import com.rallavex.bigmeta.mining.model.EntityPropagateResult;
import com.rallavex.bigmeta.mining.model.EntityTagSource;
import com.rallavex.bigmeta.mining.propagation.config.LineageConfig;
import com.rallavex.bigmeta.mining.propagation.config.PropagationProperties;
import com.rallavex.bigmeta.mining.propagation.converter.VertexEntityConverter;
import com.rallavex.bigmeta.mining.propagation.entity.HandleResult;
import com.rallavex.bigmeta.mining.propagation.entity.PropagateContext;
import com.rallavex.bigmeta.mining.propagation.entity.QueryResult;
import com.rallavex.bigmeta.mining.propagation.entity.VertexNode;
import com.rallavex.bigmeta.mining.propagation.handler.ConflictHandler;
import com.rallavex.bigmeta.mining.propagation.rule.api.Rule;
import com.rallavex.bigmeta.mining.propagation.rule.api.RulesEngine;
import com.rallavex.bigmeta.service.EntityColumnService;
import com.rallavex.bigmeta.service.EntityTableService;
import com.rallavex.bigmeta.service.LineageQueryService;
import com.rallavex.bigmeta.service.req.EntityColumnRequest;
import com.rallavex.bigmeta.service.req.EntityTableRequest;
import com.rallavex.bigmeta.service.req.LineageRequest;
import com.rallavex.bigmeta.service.res.VertexResponse;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * 字段传播执行器
 */
@Component(value = "column")
@Primary
public class ColumnPropagateExecutor extends AbstractPropagateExecutor<EntityColumnDO> {

    private static final Logger log = LoggerFactory.getLogger(ColumnPropagateExecutor.class);

    /**
     * Supplies the column LineageConfig whose type code, query depth and edge type shape every
     * lineage request built here.
     */
    @Resource
    private PropagationProperties propagationProperties;

    @Resource
    private RulesEngine rulesEngine;

    @Resource
    private EntityColumnService entityColumnService;

    @Resource
    private EntityTableService entityTableService;

    @Resource
    private LineageQueryService lineageQueryService;

    @Resource
    private VertexEntityConverter vertexEntityConverter;

    /**
     * Receives the assembled EntityPropagateResult together with the impacted vertices and returns
     * the HandleResult that gets logged.
     */
    @Resource
    private ConflictHandler conflictHandler;

    @Override
    protected QueryResult traverseAdjacentVertexList(String startVertexGuid, PropagateContext context, PropagateDirection direction) {
        // 1. 调用血缘服务查询相邻字段
        LineageConfig columnConfig = propagationProperties.getColumnConfig();
        LineageRequest lineageRequest = new LineageRequest();
        lineageRequest.setTypeCode(columnConfig.getTypeCode());
        lineageRequest.setTenantId(context.getTenantId());
        lineageRequest.setGuid(startVertexGuid);
        // Depth comes from config, so this single service call returns the whole multi-step
        // neighbourhood that the loops below arrange into a tree without further queries.
        lineageRequest.setMaxDepth(columnConfig.getQueryDepth());
        lineageRequest.setEdgeTypeList(Lists.newArrayList(columnConfig.getEdgeTypeCode()));
        // Maps direction by ordinal position, so PropagateDirection and DirectionEnum must declare
        // their constants in the same order; reordering either enum shifts the query direction,
        // and an ordinal past DirectionEnum's length throws ArrayIndexOutOfBoundsException.
        lineageRequest.setDirection(DirectionEnum.values()[direction.ordinal()]);
        List<VertexResponse<ColumnVertexModel>> lineageResponseList = lineageQueryService.queryMultiStepVertex(lineageRequest, ColumnVertexModel.class);

        // 2. 转换领域模型
        List<BaseVertex> vertexList = vertexEntityConverter.lineageResponseList2ColumnEntityList(lineageResponseList);
        QueryResult result = new QueryResult();
        // With no neighbours the result is flagged empty and its root node stays unset.
        if (CollectionUtils.isEmpty(vertexList)) {
            result.setEmpty(true);
            return result;
        }

        // 3. 广度优先构建节点树
        Supplier<Stream<BaseVertex>> streamSupplier = vertexList::stream;
        VertexNode root = new VertexNode(startVertexGuid);
        // Seeding the visited set with the start guid keeps a cycle back to the start column from
        // re-queuing it, and each guid is queued at most once, so the loop ends even on cyclic
        // lineage.
        Set<String> visitedSet = Sets.newHashSet(startVertexGuid);
        Queue<VertexNode> queue = new ArrayDeque<>();

        // Example: if B lists A downstream and C lists B downstream, starting at A the walk gives
        // A the parent B at upDepth 1, then B the parent C at upDepth 2, and C, which no vertex
        // lists downstream, is marked as an up leaf.
        if (direction == PropagateDirection.UP) {
            queue.add(root);
            while (!queue.isEmpty()) {
                VertexNode node = queue.poll();
                buildVertexTreeNode(node, direction, streamSupplier);
                if (CollectionUtils.isNotEmpty(node.getParent())) {
                    Set<VertexNode> subSet = node.getParent();
                    // Only the queue is filtered; the node's own parent set keeps already visited
                    // vertices, so the tree may hold a second node for a guid expanded elsewhere,
                    // but that duplicate gets no parents of its own.
                    subSet = subSet.stream().filter(v -> !visitedSet.contains(v.getGuid())).collect(Collectors.toSet());
                    for (VertexNode parent : subSet) {
                        visitedSet.add(parent.getGuid());
                    }
                    queue.addAll(subSet);
                }
            }
        }
        if (direction == PropagateDirection.DOWN) {
            // Resets the queue and visited set so the DOWN walk starts from only the start guid;
            // for any direction other than UP or DOWN neither loop runs and the root comes back
            // with no adjacent nodes.
            queue.clear();
            visitedSet.clear();
            visitedSet.add(startVertexGuid);
            queue.add(root);
            while (!queue.isEmpty()) {
                VertexNode node = queue.poll();
                buildVertexTreeNode(node, direction, streamSupplier);
                if (CollectionUtils.isNotEmpty(node.getChildren())) {
                    Set<VertexNode> subSet = node.getChildren();
                    subSet = subSet.stream().filter(v -> !visitedSet.contains(v.getGuid())).collect(Collectors.toSet());
                    for (VertexNode child : subSet) {
                        visitedSet.add(child.getGuid());
                    }
                    queue.addAll(subSet);
                }
            }
        }

        result.setRootNode(root);
        return result;
    }

    /**
     * Finds the direct neighbours of one node by scanning the full fetched list: for UP the
     * vertices whose downstream list contains the node's guid, for DOWN those whose upstream list
     * contains it. They are attached as parents or children one level deeper than the node, with
     * the other depth set to 0, and a node with none is flagged as a leaf for that direction
     * instead.
     */
    private void buildVertexTreeNode(VertexNode vertexNode, PropagateDirection direction, Supplier<Stream<BaseVertex>> streamSupplier) {
        String srcGuid = vertexNode.getGuid();
        Predicate<? super BaseVertex> predicate;
        Function<BaseVertex, VertexNode> mapper;
        if (direction == PropagateDirection.UP) {
            predicate = vertex -> CollectionUtils.isNotEmpty(vertex.getDownstreamList())
                    && CollectionUtils.containsAny(vertex.getDownstreamList(), srcGuid);
            mapper = vertex -> new VertexNode(vertex, vertexNode.getUpDepth() + 1, 0);
        } else {
            predicate = vertex -> CollectionUtils.isNotEmpty(vertex.getUpstreamList())
                    && CollectionUtils.containsAny(vertex.getUpstreamList(), srcGuid);
            mapper = vertex -> new VertexNode(vertex, 0, vertexNode.getDownDepth() + 1);
        }

        // The supplier hands out a fresh stream of the same list on every call, because a Stream
        // can be consumed only once.
        Set<VertexNode> adjacentNodes = streamSupplier.get()
                .filter(predicate)
                .map(mapper)
                .collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(adjacentNodes)) {
            if (direction == PropagateDirection.UP) {
                vertexNode.setUpLeafNode(true);
            }
            if (direction == PropagateDirection.DOWN) {
                vertexNode.setDownLeafNode(true);
            }
            return;
        }
        if (direction == PropagateDirection.UP) {
            vertexNode.setParent(adjacentNodes);
        } else {
            vertexNode.setChildren(adjacentNodes);
        }
    }

    @Override
    protected EntityColumnDO getEntityByGuid(String guid, Long tenantId) {
        // Loads the column record by guid, scoped to the tenant, from the column service.
        EntityColumnRequest columnRequest = new EntityColumnRequest();
        columnRequest.setGuid(guid);
        columnRequest.setTenantId(tenantId);
        return entityColumnService.selectEntityColumn(columnRequest);
    }

    @Override
    protected boolean isSatisfiedPropagation(PropagateContext context, BaseVertex vertex, PropagateDirection direction) {
        // 1.1 当前字段及其口径函数
        String guid = vertex.getGuid();
        // Properties must be non-null, since they are read directly here and later passed to the
        // rules engine.
        Object functions = vertex.getProperties().get("caliberFunction");

        // 1.2 前驱实体携带的分类
        String prevGuid = vertex.getSourceGuid();
        Set<String> prevClassificationSet = context.getClassificationByGuid(prevGuid);

        // 1.3 过滤不需要传播的分类
        if (CollectionUtils.isNotEmpty(prevClassificationSet)) {
            prevClassificationSet = prevClassificationSet
                    .stream()
                    .filter(code -> CollectionUtils.isNotEmpty(context.getPropagateRuleList(code, direction)))
                    .collect(Collectors.toSet());
        }
        // Example: source codes {P1, P2} with rules only for P1 in this direction reduce to {P1};
        // a source with no classifications, or only rule-less codes, stops here with false and
        // nothing saved.
        if (CollectionUtils.isEmpty(prevClassificationSet)) {
            // 没有可按当前方向传播的分类，判定为不需要传播
            return false;
        }


        // 2. 没有口径函数，默认可以传播
        if (Objects.isNull(functions)) {
            // 更新当前实体分类
            context.saveEntityClassifications(guid, prevClassificationSet);
            return true;
        }
        // A non-null value that is not a collection is treated as a present caliber function and
        // falls through to rule evaluation.
        if (functions instanceof Collection && CollectionUtils.isEmpty((Collection<?>) functions)) {
            // 更新当前实体分类
            context.saveEntityClassifications(guid, prevClassificationSet);
            return true;
        }

        // 3. 存在口径函数，执行规则判断
        Set<String> classificationSet = Sets.newHashSet();
        for (String classificationCode : prevClassificationSet) {
            List<? extends Rule> rules = context.getPropagateRuleList(classificationCode, direction);
            // Each code is judged on its own rule list against this vertex's properties, so one
            // vertex may keep some codes and drop others.
            boolean isSatisfied = rulesEngine.evaluateRules(rules, vertex.getProperties());
            if (isSatisfied) {
                classificationSet.add(classificationCode);
            }
        }

        // 更新当前实体分类
        if (CollectionUtils.isNotEmpty(classificationSet)) {
            context.saveEntityClassifications(guid, classificationSet);
            return true;
        }
        // When every code's rules fail, nothing is saved for this guid.
        return false;
    }

    /**
     * Looks up the table by guid and tenant and returns true only when its type equals View
     * exactly, case-sensitive; a table that is not found counts as not a view.
     */
    private boolean isTableView(String tableGuid, Long tenantId) {
        EntityTableRequest tableRequest = new EntityTableRequest();
        tableRequest.setGuid(tableGuid);
        tableRequest.setTenantId(tenantId);
        EntityTableDO entityTableDO = entityTableService.selectEntityTable(tableRequest);
        if (entityTableDO == null) {
            return false;
        }
        return StringUtils.equals("View", entityTableDO.getType());
    }

    @Override
    protected void handlePropagationResult(PropagateContext context, List<BaseVertex> impactedVertexList) {
        // An empty or null impact list returns early, so the conflict handler is not called.
        if (CollectionUtils.isEmpty(impactedVertexList)) {
            return;
        }
        // Copies the identity of the tagged source from the context's tag source and attaches the
        // context's entity classify map and classification tire map, so the handler sees the
        // classifications saved during the checks.
        EntityPropagateResult propagateResult = new EntityPropagateResult();
        EntityTagSource tagSource = context.getTagSource();
        propagateResult.setSourceGuid(tagSource.getEntityGuid());
        propagateResult.setTenantId(tagSource.getTenantId());
        propagateResult.setTypeCode(tagSource.getTypeCode());
        propagateResult.setDirection(tagSource.getDirection());
        propagateResult.setSourceTagType(tagSource.getTagType());
        propagateResult.setIsRevised(tagSource.getIsRevised());
        propagateResult.setEntityTagsMap(context.getEntityClassifyMap());
        propagateResult.setClassifyTiresMap(context.getClassificationTireMap());
        HandleResult handleResult = conflictHandler.handle(propagateResult, impactedVertexList);
        LogUtils.info(log, "propagation result: {}", handleResult.toString());
    }

}
