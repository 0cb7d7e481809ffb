/*
 * Builds graph-service lineage queries around a single guid and compresses caliber (column
 * derivation) expressions by walking from a column to the processes that produce it, then to those
 * processes' upstream columns. Each query method fills a CommonLineageRequest with one guid, a
 * step count, a direction and one edge type, then delegates to GraphQueryService. The two
 * compression paths alternate between a column-level method and a process-level method, sharing
 * one context object across calls. That context holds a per-column result cache and a
 * visited-column set that breaks cycles. The plain path also caches table guids already classified
 * as temp or physical; the schema path filters by schema prefixes instead.
 */
package com.rallavex.bigmeta.biz.manager.impl;

import com.rallavex.bigmeta.biz.caliber.visitor.CaliberExpressionCompressFormatter;
import com.rallavex.bigmeta.biz.caliber.visitor.CaliberExpressionCompressWithSchemaFormatter;
import com.rallavex.bigmeta.biz.enums.RelationTypeEnum;
import com.rallavex.bigmeta.biz.manager.CustomLineageManager;
import com.rallavex.bigmeta.biz.manager.LineageManager;
import com.rallavex.bigmeta.biz.manager.dto.CaliberCompressContext;
import com.rallavex.bigmeta.biz.manager.dto.CaliberCompressWithSchemaPrefixContext;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.BizErrorCode;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.convert.enums.TableType;
import com.rallavex.bigmeta.convert.schema.base.TagType;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTableDO;
import com.rallavex.bigmeta.graphservice.enums.DirectionEnum;
import com.rallavex.bigmeta.parse.build.antlr.expression.ExpressionAntlrSqlStatementParser;
import com.rallavex.bigmeta.service.EntityTableService;
import com.rallavex.bigmeta.service.GraphQueryService;
import com.rallavex.bigmeta.service.LineageQueryService;
import com.rallavex.bigmeta.service.req.CommonLineageRequest;
import com.rallavex.bigmeta.service.req.EntityTableRequest;
import com.rallavex.bigmeta.service.req.MultiStepType;
import com.rallavex.bigmeta.service.res.EntityRelationResponse;
import com.rallavex.bigmeta.service.res.EntityResponse;
import com.rallavex.bigmeta.service.res.VertexEdgeResponse;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Spring-managed singleton; holds no per-request state of its own beyond the shared formatters, so
 * all per-call state travels in the context arguments.
 */
@Service
public class LineageManagerImpl implements LineageManager {

    private static final Logger log = LoggerFactory.getLogger(LineageManagerImpl.class);

    /**
     * One formatter instance serves every call of this bean; each call's input reaches it through
     * the ctx argument passed to visit.
     */
    public static final CaliberExpressionCompressFormatter formatter = new CaliberExpressionCompressFormatter();

    public static final CaliberExpressionCompressWithSchemaFormatter withSchemaFormatter = new CaliberExpressionCompressWithSchemaFormatter();

    @Resource
    private EntityTableService tableService;

    @Resource
    private GraphQueryService graphQueryService;

    @Resource
    private LineageQueryService lineageQueryService;

    @Resource
    private CustomLineageManager customLineageManager;

    /**
     * Walks LineageImpactEdge for depth steps; direction is upper-cased and matched to a
     * DirectionEnum name, so "input" becomes INPUT, while an unmatched or null direction throws
     * before any query is sent.
     */
    @Override
    public VertexEdgeResponse queryLineageTable(String tableGuid, Integer depth, String direction,
            String relationType, Long tenantId) {
        CommonLineageRequest lineageRequest = new CommonLineageRequest();
        lineageRequest.setTenantId(tenantId);
        lineageRequest.setGuidList(Lists.newArrayList(tableGuid));
        // An unknown relation code yields null here, and the request then keeps whatever relation
        // type it has by default.
        RelationTypeEnum relationTypeEnum = RelationTypeEnum.getByCode(relationType);
        if (relationTypeEnum != null) {
            lineageRequest.setRelationType(relationTypeEnum);
        }
        MultiStepType multiStepType = new MultiStepType();
        multiStepType.setStep(depth);
        multiStepType.setDirectionEnum(DirectionEnum.valueOf(direction.toUpperCase()));
        multiStepType.setEdgeTypeList(Lists.newArrayList("LineageImpactEdge"));
        lineageRequest.setMultiStepType(multiStepType);
        return graphQueryService.queryVertexEdge(lineageRequest);
    }

    /**
     * One inbound step over LineageProcessEdge from the table guid, returning the vertices and
     * edges directly linked to it.
     */
    @Override
    public VertexEdgeResponse querySqlTag(String tableGuid, Long tenantId) {
        CommonLineageRequest lineageRequest = new CommonLineageRequest();
        lineageRequest.setTenantId(tenantId);
        lineageRequest.setGuidList(Lists.newArrayList(tableGuid));
        MultiStepType multiStepType = new MultiStepType();
        multiStepType.setStep(1);
        multiStepType.setDirectionEnum(DirectionEnum.INPUT);
        multiStepType.setEdgeTypeList(Lists.newArrayList("LineageProcessEdge"));
        lineageRequest.setMultiStepType(multiStepType);
        return graphQueryService.queryVertexEdge(lineageRequest);
    }


    /**
     * One inbound step over ProcessOutputColumn yields the process (caliber) entities that write
     * this column; the compression methods rely on this to find a column's derivations.
     */
    @Override
    public EntityRelationResponse queryCaliberByColumn(String columnGuid, Long tenantId) {
        CommonLineageRequest lineageRequest = new CommonLineageRequest();
        lineageRequest.setTenantId(tenantId);
        lineageRequest.setGuidList(Lists.newArrayList(columnGuid));
        MultiStepType multiStepType = new MultiStepType();
        multiStepType.setStep(1);
        multiStepType.setDirectionEnum(DirectionEnum.INPUT);
        multiStepType.setEdgeTypeList(Lists.newArrayList("ProcessOutputColumn"));
        lineageRequest.setMultiStepType(multiStepType);
        return graphQueryService.queryEntityRelation(lineageRequest);
    }

    /**
     * Returns the SQL entity's "content" property, or null when that property is absent; when no
     * SQL entity exists, the exception from querySqlEntityResponseByProcess propagates.
     */
    @Override
    public String querySqlContentByCaliber(String caliberGuid, Long tenantId) {
        return (String) querySqlEntityResponseByProcess(caliberGuid, tenantId).getProperties()
                .get("content");
    }

    /**
     * Follows SqlContainProcess inbound one step and returns the first entity whose type code is
     * SQL; other entity types are skipped, and an empty or SQL-free result raises
     * PROCESS_ORIGIN_SQL_ERROR.
     */
    @Override
    public EntityResponse querySqlEntityResponseByProcess(String processGuid, Long tenantId) {
        CommonLineageRequest lineageRequest = new CommonLineageRequest();
        lineageRequest.setTenantId(tenantId);
        lineageRequest.setGuidList(Lists.newArrayList(processGuid));
        MultiStepType multiStepType = new MultiStepType();
        multiStepType.setStep(1);
        multiStepType.setDirectionEnum(DirectionEnum.INPUT);
        multiStepType.setEdgeTypeList(Lists.newArrayList("SqlContainProcess"));
        lineageRequest.setMultiStepType(multiStepType);
        EntityRelationResponse entityRelationResponse = graphQueryService.queryEntityRelation(lineageRequest);
        for (EntityResponse response : entityRelationResponse.getEntities()) {
            if (TagType.SQL.getCode().equals(response.getTypeCode())) {
                return response;
            }
        }
        throw new BigMetaException(BizErrorCode.PROCESS_ORIGIN_SQL_ERROR, "Caliber cannot be without origin sql");
    }

    /**
     * One inbound step over ColumnInputProcess lists the entities a process reads; callers keep
     * only COLUMN-typed ones.
     */
    @Override
    public EntityRelationResponse queryUpstreamColumnByCaliberGuid(String caliberGuid, Long tenantId) {
        CommonLineageRequest lineageRequest = new CommonLineageRequest();
        lineageRequest.setTenantId(tenantId);
        lineageRequest.setGuidList(Lists.newArrayList(caliberGuid));
        MultiStepType multiStepType = new MultiStepType();
        multiStepType.setStep(1);
        multiStepType.setDirectionEnum(DirectionEnum.INPUT);
        multiStepType.setEdgeTypeList(Lists.newArrayList("ColumnInputProcess"));
        lineageRequest.setMultiStepType(multiStepType);
        return graphQueryService.queryEntityRelation(lineageRequest);
    }

    /**
     * Column-level step of the plain compression: checks the cache, then derives the column's
     * caliber from its processes, compressing each one and joining the parts with " UNION ". The
     * result is cached per column, so a column reached twice within one context is resolved only
     * once.
     */
    @Override
    public String buildCompressCaliberExpressionFromColumnGuid(String columnGuid, CaliberCompressContext ctx) {
        if (ctx.getCachedCompressesExpression().containsKey(columnGuid)) {
            return ctx.getCachedCompressesExpression().get(columnGuid);
        }
        // The fallback is the last three dot-separated guid segments, for example "a.b.c.d.e.f"
        // gives "d.e.f". It is used when no process writes the column.
        String defaultExpression = getDefaultExpression(columnGuid);
        // 查询字段依赖的加工口径seg
        EntityRelationResponse caliberResponse = queryCaliberByColumn(columnGuid, ctx.getTenantId());
        if (CollectionUtils.isEmpty(caliberResponse.getEntities())) {
            ctx.getCachedCompressesExpression().put(columnGuid, defaultExpression);
            return defaultExpression;
        }
        List<EntityResponse> caliberEntities = Lists.newArrayList();
        for (EntityResponse entityResponse : caliberResponse.getEntities()) {
            if (TagType.PROCESS.getCode().equals(entityResponse.getTypeCode())) {
                caliberEntities.add(entityResponse);
            }
        }
        // Cycle guard: a column already on the visited set returns its processes' raw expressions
        // joined by UNION, uncompressed; in this path that result is not cached.
        if (ctx.getTraveledColumnGuidSet().contains(columnGuid)) {
            return getOriginalUnionExpression(caliberEntities);
        }
        // Marked before recursing so any path that leads back to this column hits the guard above
        // instead of recursing forever.
        ctx.getTraveledColumnGuidSet().add(columnGuid);
        StringBuilder compressedExpression = new StringBuilder();
        // The first process part is appended bare and later parts are prefixed with " UNION "; for
        // example, processes compressing to "x" and "y" give "x UNION y".
        compressedExpression.append(buildCompressCaliberExpressionFromCaliberGuid(caliberEntities.get(0).getGuid(),
                (String) caliberEntities.get(0).getProperties().get("expression"),
                ctx));
        for (int i = 1; i < caliberEntities.size(); i++) {
            compressedExpression.append(" UNION ").append(
                    buildCompressCaliberExpressionFromCaliberGuid(caliberEntities.get(i).getGuid(),
                            (String) caliberEntities.get(i).getProperties()
                                    .get("expression"), ctx));
        }
        // Only results built after full traversal are cached here, not the loop fallback.
        ctx.getCachedCompressesExpression().put(columnGuid, compressedExpression.toString());
        return compressedExpression.toString();
    }

    /**
     * Process-level step of the plain compression: collects the process's upstream columns, keeps
     * only those on temp tables, and rewrites the expression through the formatter. When nothing
     * upstream is a temp-table column, the expression is returned unchanged.
     */
    @Override
    public String buildCompressCaliberExpressionFromCaliberGuid(String caliberGuid, String expression,
            CaliberCompressContext ctx) {
        // 查询加工依赖的上游字段
        EntityRelationResponse upstreamColumnResponse = queryUpstreamColumnByCaliberGuid(caliberGuid,
                ctx.getTenantId());
        if (CollectionUtils.isEmpty(upstreamColumnResponse.getEntities())) {
            return expression;
        }
        Set<String> upstreamTempColumnGuidSet = new HashSet<>();
        // Grouping columns by their "tableGuid" property lets each table's type be checked once,
        // whatever the number of its columns read.
        Map<String, List<String>> tableMapColumnGuid = new HashMap<>();
        for (EntityResponse entityResponse : upstreamColumnResponse.getEntities()) {
            if (!TagType.COLUMN.getCode().equals(entityResponse.getTypeCode())) {
                continue;
            }
            String curColumnGuid = entityResponse.getGuid();
            String tableGuid = (String) entityResponse.getProperties().get("tableGuid");
            if (tableMapColumnGuid.containsKey(tableGuid)) {
                tableMapColumnGuid.get(tableGuid).add(curColumnGuid);
            } else {
                tableMapColumnGuid.put(tableGuid, Lists.newArrayList(curColumnGuid));
            }
        }
        // 去掉上游物理表的字段
        for (String physicalTableGuid : ctx.getCachedPhysicalTableGuidSet()) {
            tableMapColumnGuid.remove(physicalTableGuid);
        }
        if (tableMapColumnGuid.isEmpty()) {
            return expression;
        }
        Set<String> unknownTypeTableGuidSet = new HashSet<>();
        // Tables cached as temp contribute their columns at once; the rest are collected for one
        // batch lookup.
        for (String tableGuid : tableMapColumnGuid.keySet()) {
            if (ctx.getCachedTempTableGuidSet().contains(tableGuid)) {
                upstreamTempColumnGuidSet.addAll(tableMapColumnGuid.get(tableGuid));
            } else {
                unknownTypeTableGuidSet.add(tableGuid);
            }
        }
        // Lookup results are written back to the context caches, so later processes in the same
        // traversal skip the service call. Any type other than TEMP_TABLE is cached as physical,
        // and a guid the service does not return stays unclassified, so its columns are not
        // inlined.
        if (!unknownTypeTableGuidSet.isEmpty()) {
            // 区分表的类型
            EntityTableRequest entityTableRequest = new EntityTableRequest();
            entityTableRequest.setTenantId(ctx.getTenantId());
            entityTableRequest.setGuidList(Lists.newArrayList(unknownTypeTableGuidSet));
            List<EntityTableDO> entityTableDOS = tableService.selectEntityTableListByGuidList(entityTableRequest);
            for (EntityTableDO entityTableDO : entityTableDOS) {
                if (TableType.TEMP_TABLE.name().equals(entityTableDO.getType())) {
                    upstreamTempColumnGuidSet.addAll(tableMapColumnGuid.get(entityTableDO.getGuid()));
                    ctx.getCachedTempTableGuidSet().add(entityTableDO.getGuid());
                } else {
                    ctx.getCachedPhysicalTableGuidSet().add(entityTableDO.getGuid());
                }
            }
        }
        if (CollectionUtils.isEmpty(upstreamTempColumnGuidSet)) {
            return expression;
        }
        // Set immediately before visit so the formatter receives this process's temp-column set
        // through ctx; the field is replaced, not merged, on each call.
        ctx.setUpstreamTempColumnGuidList(upstreamTempColumnGuidSet);
        return formatter.visit(ExpressionAntlrSqlStatementParser.buildExpressionAst(expression), ctx);
    }

    /**
     * Schema-prefix variant of the column-level step, with the same cache, fallback and cycle
     * guard. It differs in three ways: the loop fallback is cached too, empty later parts are
     * skipped, and a union of several processes is wrapped in parentheses.
     */
    @Override
    public String buildCompressCaliberExpressionFromColumnGuidWithSchema(String columnGuid,
            CaliberCompressWithSchemaPrefixContext ctx) {
        if (ctx.getCachedCompressesExpression().containsKey(columnGuid)) {
            LogUtils.info(log, "[pruning] return cached columnGuid:{}", columnGuid);
            return ctx.getCachedCompressesExpression().get(columnGuid);
        }
        String defaultExpression = getDefaultExpression(columnGuid);
        // 查询字段依赖的加工口径seg
        EntityRelationResponse caliberResponse = queryCaliberByColumn(columnGuid, ctx.getTenantId());
        if (CollectionUtils.isEmpty(caliberResponse.getEntities())) {
            ctx.getCachedCompressesExpression().put(columnGuid, defaultExpression);
            return defaultExpression;
        }
        List<EntityResponse> caliberEntities = Lists.newArrayList();
        for (EntityResponse entityResponse : caliberResponse.getEntities()) {
            if (TagType.PROCESS.getCode().equals(entityResponse.getTypeCode())) {
                caliberEntities.add(entityResponse);
            }
        }
        // Unlike the plain path, the raw-union fallback is cached, so later visits to this column
        // return it from the cache.
        if (ctx.getTraveledColumnGuidSet().contains(columnGuid)) {
            LogUtils.info(log, "[loop] return traveled columnGuid:{}", columnGuid);
            String originalUnionExpression = getOriginalUnionExpression(caliberEntities);
            ctx.getCachedCompressesExpression().put(columnGuid, originalUnionExpression);
            return originalUnionExpression;
        }
        LogUtils.info(log, "[trace] begin trace columnGuid:{}", columnGuid);
        ctx.getTraveledColumnGuidSet().add(columnGuid);
        StringBuilder compressedExpression = new StringBuilder();
        compressedExpression.append(buildCompressCaliberExpressionFromCaliberGuidWithSchema(caliberEntities.get(0).getGuid(),
                (String) caliberEntities.get(0).getProperties().get("expression"),
                ctx));
        for (int i = 1; i < caliberEntities.size(); i++) {
            String partRes = buildCompressCaliberExpressionFromCaliberGuidWithSchema(caliberEntities.get(i).getGuid(),
                    (String) caliberEntities.get(i).getProperties()
                            .get("expression"), ctx);
            // Only parts after the first are skipped when empty; an empty first part is still
            // appended as the empty string.
            if (!StringUtils.isEmpty(partRes)) {
                compressedExpression.append(" UNION ").append(partRes);
            }
        }
        String res = compressedExpression.toString();
        // Wrapping depends on the process count, not on how many parts survived; for example,
        // parts "a" and "" give "(a)".
        if (caliberEntities.size() > 1) {
            // (a UNION b OR xx)AND (c UNION b)
            res = "(" + res + ")";
        }
        ctx.getCachedCompressesExpression().put(columnGuid, res);
        return res;
    }

    /**
     * 获取加工sql中原始的union逻辑
     *
     * @param caliberEntities 有union关系的加工sqlseg列表
     * @return 原始加工sql的union关系表达式
     */
    private String getOriginalUnionExpression(List<EntityResponse> caliberEntities) {
        // An empty list gives "", and a single entity gives its expression unchanged; a missing
        // "expression" property on the first entity makes StringBuilder throw.
        if (CollectionUtils.isEmpty(caliberEntities)) {
            return "";
        }
        StringBuilder result = new StringBuilder(
                (String) caliberEntities.get(0).getProperties().get("expression"));
        for (int i = 1; i < caliberEntities.size(); i++) {
            result.append(" UNION ")
                    .append((String) caliberEntities.get(i).getProperties()
                            .get("expression"));
        }
        return result.toString();
    }

    /**
     * Process-level step of the schema variant: upstream columns whose guid matches any configured
     * schema prefix are left as they are, and all other COLUMN entities are marked for
     * compression. No prefixes at all marks every upstream column. No table-type lookup is done
     * here.
     */
    @Override
    public String buildCompressCaliberExpressionFromCaliberGuidWithSchema(String caliberGuid, String expression,
            CaliberCompressWithSchemaPrefixContext ctx) {
        // 查询加工依赖的上游字段
        EntityRelationResponse upstreamColumnResponse = queryUpstreamColumnByCaliberGuid(caliberGuid,
                ctx.getTenantId());
        if (CollectionUtils.isEmpty(upstreamColumnResponse.getEntities())) {
            return expression;
        }
        Set<String> needCompressUpstreamColumnGuidSet = new HashSet<>();
        for (EntityResponse entityResponse : upstreamColumnResponse.getEntities()) {
            if (!TagType.COLUMN.getCode().equals(entityResponse.getTypeCode())) {
                continue;
            }
            // 需要裁剪的字段
            if (CollectionUtils.isEmpty(ctx.getSchemaPrefixes())) {
                needCompressUpstreamColumnGuidSet.add(entityResponse.getGuid());
            } else {
                // A single matching prefix is enough to exclude the column from compression.
                boolean isFilter = false;
                for (String prefix : ctx.getSchemaPrefixes()) {
                    if (isMatchedSchemaPrefix(prefix, entityResponse.getGuid())) {
                        isFilter = true;
                        break;
                    }
                }
                if (!isFilter) {
                    needCompressUpstreamColumnGuidSet.add(entityResponse.getGuid());
                }
            }
        }
        // 不需要裁剪，返回原表达式
        if (CollectionUtils.isEmpty(needCompressUpstreamColumnGuidSet)) {
            return expression;
        }
        // 执行裁剪
        ctx.setNeedCompressedUpstreamColumnGuidList(needCompressUpstreamColumnGuidSet);
        return withSchemaFormatter.visit(ExpressionAntlrSqlStatementParser.buildExpressionAst(expression), ctx);
    }

    /**
     * 判断字段是否需要裁剪，true表示不需要裁剪，返回原表达式
     */
    private boolean isMatchedSchemaPrefix(String prefix, String columnGuid) {
        // Both sides are lower-cased with ROOT locale and split on dots. Earlier prefix segments
        // must equal guid segments 2 and 3 exactly, and the last prefix segment is matched as a
        // startsWith. For example, prefix "S.Or" against guid "a.b.s.orders.c.d" compares "s" to
        // "s" and "orders" to "or", giving true.
        String[] columnGuidArray = columnGuid.toLowerCase(Locale.ROOT).split("\\.");
        // Java assertions run only when enabled, so in production these length checks do nothing
        // and a short guid fails later with an index error.
        assert columnGuidArray.length == 6;
        String[] prefixArray = prefix.toLowerCase(Locale.ROOT).split("\\.");
        assert prefixArray.length <= 3;
        if (prefixArray.length == 3) {
            // prefix 是3/4段式
            return columnGuidArray[2].equals(prefixArray[0]) && columnGuidArray[3].equals(prefixArray[1])
                    && columnGuidArray[4].startsWith(prefixArray[2]);
        } else if (prefixArray.length == 2) {
            // prefix 是2/3段式
            return columnGuidArray[2].equals(prefixArray[0]) && columnGuidArray[3].startsWith(prefixArray[1]);
        } else {
            // prefix 是1段式
            return columnGuidArray[2].startsWith(prefix.toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Unlike the prefix match, the guid's case is preserved here.
     */
    private String getDefaultExpression(String columnGuid) {
        String[] split = columnGuid.split("\\.");
        assert split.length == 6;
        return split[3] + "." + split[4] + "." + split[5];
    }

    /**
     * Column lineage over LineageImpactEdge; relationType is matched by enum name with valueOf, so
     * an unknown value throws rather than being ignored as in queryLineageTable.
     */
    @Override
    public VertexEdgeResponse queryLineageColumn(String columnGuid, List<String> tableGuidList, Integer depth,
            String direction, String relationType, Long tenantId) {
        CommonLineageRequest lineageRequest = new CommonLineageRequest();
        lineageRequest.setTenantId(tenantId);
        lineageRequest.setRelationType(RelationTypeEnum.valueOf(relationType));
        lineageRequest.setGuidList(Lists.newArrayList(columnGuid));
        MultiStepType multiStepType = new MultiStepType();
        multiStepType.setStep(depth);
        multiStepType.setDirectionEnum(DirectionEnum.valueOf(direction.toUpperCase()));
        multiStepType.setEdgeTypeList(Lists.newArrayList("LineageImpactEdge"));
        lineageRequest.setMultiStepType(multiStepType);
        VertexEdgeResponse vertexEdgeResponse;
        // A null or empty table list queries the full lineage; otherwise the graph service
        // restricts the result to the given table guids.
        if (CollectionUtils.isEmpty(tableGuidList)) {
            vertexEdgeResponse = graphQueryService.queryVertexEdge(lineageRequest);
        } else {
            vertexEdgeResponse = graphQueryService.queryColumnVertexEdgeFilterTableGuid(lineageRequest, tableGuidList);
        }
        return vertexEdgeResponse;
    }

    /**
     * Asks the lineage service for the operator-level inbound lineage of one column. A null
     * response or an empty vertex relation list raises NO_LINEAGE_RESULTS_FOUND, so callers never
     * receive an empty result.
     */
    @Override
    public VertexEdgeResponse queryOperatorLineage(String columnGuid, Long tenantId) {
        VertexEdgeResponse response = lineageQueryService.queryLineageOperator(tenantId, Lists.newArrayList(columnGuid),
                DirectionEnum.INPUT);
        if (null == response || CollectionUtils.isEmpty(response.getVertexRelationList())) {
            throw new BigMetaException(BizErrorCode.NO_LINEAGE_RESULTS_FOUND);
        }
        return response;
    }
}
