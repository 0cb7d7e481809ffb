/*
 * Finds the data collections that describe how one table is written. It looks up the SQL guids
 * that output the table and loads their SQL atlas details. It builds one SqlContext per usable
 * SQL, holding the SQL's processes, input tables and dialect. Column lineage and process details
 * then fill in each context's SQL text and constant columns. Each SQL is parsed with ANTLR, and
 * the visitor turns its query scope into a data coll wrapped in a projection that carries the
 * constant marks. The steps must run in this order: assembleDefaultContext, then upgradeContext,
 * then convertFromContext, because upgradeContext changes the contexts in the shared map that the
 * convert step reads. batchRecognize repeats this for each table and regroups the results per
 * table.
 */
package com.rallavex.bigmeta.biz.datacoll.manager.impl;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.atlas.dto.ProcessAtlasDTO;
import com.rallavex.bigmeta.atlas.dto.SqlAtlasDTO;
import com.rallavex.bigmeta.atlas.service.ProcessAtlasReadService;
import com.rallavex.bigmeta.atlas.service.SqlAtlasReadService;
import com.rallavex.bigmeta.atlas.service.TableAtlasReadService;
import com.rallavex.bigmeta.base.TenantId;
import com.rallavex.bigmeta.biz.datacoll.manager.AssetDataCollRecognizeManager;
import com.rallavex.bigmeta.biz.datacoll.visitor.scope.ScopeVisitorContext;
import com.rallavex.bigmeta.biz.datacoll.visitor.scope.ScopeVisitorFactory;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.datacoll.asset.AssetDataColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.NullDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.ProjectionDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.ProjectionMark;
import com.rallavex.bigmeta.lineage.column.ColumnId;
import com.rallavex.bigmeta.lineage.table.TableId;
import com.rallavex.bigmeta.parse.AstUtils;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.output.CreateAsScope;
import com.rallavex.bigmeta.parse.ast.scope.output.InsertScope;
import com.rallavex.bigmeta.parse.build.context.BaseParserContext;
import com.rallavex.bigmeta.parse.enums.SqlDialect;
import com.rallavex.bigmeta.parse.enums.SqlParserType;
import com.rallavex.bigmeta.parse.model.ParserOptions;
import com.rallavex.bigmeta.service.datacoll.factory.AssetDataCollFactory;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 资产数据采集识别
 */
@Component
public class AssetDataCollRecognizeManagerImpl implements AssetDataCollRecognizeManager {

    private static final Logger log = LoggerFactory.getLogger(AssetDataCollRecognizeManagerImpl.class);

    /**
     * Source of the table-to-output-SQL lineage read in findOutputSqlByTableGuid.
     */
    @Resource
    private TableAtlasReadService tableAtlasReadService;
    /**
     * Loads SQL atlas details (guid, process guids, input table guids, dialect) for every output
     * SQL in one call.
     */
    @Resource
    private SqlAtlasReadService sqlAtlasReadService;
    /**
     * Supplies input and output column lineage per process, plus process details (SQL text and
     * expression) used by upgradeContext.
     */
    @Resource
    private ProcessAtlasReadService processAtlasReadService;

    /**
     * Turns the parsed query scope into the BaseDataColl that the projection wraps.
     */
    @Resource
    private ScopeVisitorFactory scopeVisitorFactory;
    /**
     * Used only by batchRecognize to group one table's data colls into a single AssetDataColl.
     */
    @Resource
    private AssetDataCollFactory assetDataCollFactory;

    @Override
    public List<AssetDataColl> recognize(String tableGuid) {
        if (StringUtils.isBlank(tableGuid)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        Set<String> outputSqlSet = this.findOutputSqlByTableGuid(tableGuid);
        if (CollectionUtils.isEmpty(outputSqlSet)) {
            return Collections.emptyList();
        }

        // 填充典型的context
        Map<String, SqlAtlasDTO> sqlAtlasDtoMap = sqlAtlasReadService.detailAll(TenantId.DEFAULT_TENANT_ID, outputSqlSet);

        if (MapUtils.isEmpty(sqlAtlasDtoMap)) {
            return Collections.emptyList();
        }

        // The left side maps SQL guid to context. The right side is the union of all process
        // guids, so each of the three process lookups below is made once for all SQLs together.
        Pair<Map<String, SqlContext>, Set<String>> pair = this.assembleDefaultContext(tableGuid, sqlAtlasDtoMap);
        Map<String, SqlContext> sqlContextMap = pair.getLeft();
        Set<String> processGuidSet = pair.getRight();

        if (MapUtils.isEmpty(sqlContextMap) || CollectionUtils.isEmpty(processGuidSet)) {
            return Collections.emptyList();
        }

        // 输入列血缘
        Map<String, Set<String>> process2InputColumnRelation = processAtlasReadService.traverseColumnRelation(
                TenantId.DEFAULT_TENANT_ID, processGuidSet, DirectionEnum.INPUT);

        // 输出列血缘
        Map<String, Set<String>> process2OutputColumnRelation = processAtlasReadService.traverseColumnRelation(
                TenantId.DEFAULT_TENANT_ID, processGuidSet, DirectionEnum.OUTPUT);

        // 获取processAtlasDto
        Map<String, ProcessAtlasDTO> processAtlasDtoMap = processAtlasReadService.detailAll(
                TenantId.DEFAULT_TENANT_ID, processGuidSet);

        // 根据列血缘和processAtlas补充context
        this.upgradeContext(sqlContextMap, process2InputColumnRelation, process2OutputColumnRelation, processAtlasDtoMap);

        // 依次转化为AssetDataColl
        List<AssetDataColl> assetDataCollList = Lists.newArrayList();
        // A context whose SQL text is blank, whose SQL fails to parse, or whose visitor result is
        // null converts to null and is dropped, so the list can be shorter than the map.
        for (SqlContext sqlContext : sqlContextMap.values()) {
            AssetDataColl assetDataColl = this.convertFromContext(sqlContext);
            if (null == assetDataColl) {
                continue;
            }
            assetDataCollList.add(assetDataColl);
        }
        return assetDataCollList;
    }

    @Override
    public List<AssetDataColl> batchRecognize(Set<String> tableGuids) {
        List<AssetDataColl> recognizedAssetDataCollList = new ArrayList<>();
        for (String tableGuid : tableGuids) {
            List<AssetDataColl> assetDataCollList = this.recognize(tableGuid);
            List<BaseDataColl> dataCollList;
            if (CollectionUtils.isEmpty(assetDataCollList)) {
                // 未识别出结果时使用空的数据采集
                dataCollList = Collections.singletonList(new NullDataOpColl());
            } else {
                dataCollList = assetDataCollList.stream().map(AssetDataColl::getDataColl).collect(Collectors.toList());
            }
            AssetDataColl assetDataColl = assetDataCollFactory.construct(new TableId(tableGuid), dataCollList);
            recognizedAssetDataCollList.add(assetDataColl);
        }
        return recognizedAssetDataCollList;
    }

    /**
     * Keeps only SQLs with a non-blank guid, at least one process guid and at least one input
     * table guid. Every kept context gets the same output table guid. Map keys come from each
     * DTO's own guid rather than from the input map's keys, so if two DTOs share a guid, the later
     * one in iteration order replaces the earlier.
     */
    private Pair<Map<String, SqlContext>, Set<String>> assembleDefaultContext(final String tableGuid,
                                                                              Map<String, SqlAtlasDTO> sqlGuid2SqlAtlasDtoMap) {
        Map<String, SqlContext> sqlContextMap = Maps.newHashMap();
        Set<String> processGuidSet = Sets.newHashSet();
        for (SqlAtlasDTO sqlAtlasDTO : sqlGuid2SqlAtlasDtoMap.values()) {
            String sqlGuid = sqlAtlasDTO.getGuid();
            if (StringUtils.isBlank(sqlGuid)) {
                continue;
            }

            List<String> processGuids = sqlAtlasDTO.getProcessGuids();
            if (CollectionUtils.isEmpty(processGuids)) {
                continue;
            }

            List<String> inputTableGuids = sqlAtlasDTO.getInputTableGuids();
            if (CollectionUtils.isEmpty(inputTableGuids)) {
                continue;
            }

            SqlContext sqlContext = new SqlContext();
            sqlContext.setSqlGuid(sqlGuid);
            sqlContext.setOutputTableGuid(tableGuid);
            sqlContext.setProcessGuids(processGuids);
            sqlContext.setInputTableGuids(inputTableGuids);
            sqlContext.setSqlDialect(this.buildSqlDialect(sqlAtlasDTO.getDialect()));

            sqlContextMap.put(sqlGuid, sqlContext);
            // Because a context is stored only when its process list is non-empty, the returned
            // map and set are either both empty or both filled.
            processGuidSet.addAll(processGuids);
        }

        return Pair.of(sqlContextMap, processGuidSet);
    }

    /**
     * Changes each context in place. For each of its processes that has details with non-blank
     * expression and SQL and at least one output column, it sets the context's SQL text from that
     * process. When such a process has no input-lineage entry, it also records a ConstantData
     * pairing one output column with the process expression. If several processes qualify, the SQL
     * text of the last one visited stays on the context.
     */
    private void upgradeContext(Map<String, SqlContext> sqlContextMap,
                                Map<String, Set<String>> process2InputColumnRelation,
                                Map<String, Set<String>> process2OutputColumnRelation,
                                Map<String, ProcessAtlasDTO> processAtlasDtoMap) {
        // Only key presence is checked, so a process listed in the input lineage map with an empty
        // set still counts as having inputs and records no constant.
        Set<String> process2ColumnRelationKeys = process2InputColumnRelation.keySet();

        for (SqlContext sqlContext : sqlContextMap.values()) {
            for (String processGuid : sqlContext.getProcessGuids()) {
                ProcessAtlasDTO processAtlasDTO = processAtlasDtoMap.get(processGuid);
                if (null == processAtlasDTO || StringUtils.isBlank(processAtlasDTO.getExpression()) || StringUtils.isBlank(processAtlasDTO.getSql())) {
                    continue;
                }
                Set<String> outputColumnSet = process2OutputColumnRelation.get(processGuid);
                if (CollectionUtils.isEmpty(outputColumnSet)) {
                    continue;
                }
                // Only one output column is used. For a process with several output columns, which
                // one is chosen depends on the set's iteration order.
                String columnGuid = this.getOne(outputColumnSet);
                if (StringUtils.isNotBlank(processAtlasDTO.getSql())) {
                    sqlContext.setSqlContent(processAtlasDTO.getSql());
                }

                // 有输入列的process不是常量
                if (process2ColumnRelationKeys.contains(processGuid)) {
                    continue;
                }

                // The list is created lazily, so a context with no constant process keeps null,
                // which convert2ProjectionMarkList treats as empty.
                List<ConstantData> constantProcesses = sqlContext.getConstantDataList();
                if (null == constantProcesses) {
                    constantProcesses = Lists.newArrayList();
                    sqlContext.setConstantDataList(constantProcesses);
                }

                constantProcesses.add(new ConstantData(columnGuid, processAtlasDTO.getExpression()));
            }
        }
    }


    /**
     * Resolves the name with SqlDialect.find. When find returns null, it logs a warning and falls
     * back to GAUSS, so every context gets a non-null dialect.
     */
    private SqlDialect buildSqlDialect(String dialect) {
        SqlDialect sqlDialect = SqlDialect.find(dialect);
        if (null == sqlDialect) {
            log.warn("sqlDialect is null, use default gauss");
            sqlDialect = SqlDialect.GAUSS;
        }
        return sqlDialect;
    }

    /**
     * Never throws. It returns null and logs the context as JSON when the SQL text is blank (no
     * qualifying process supplied it) or when parsing throws.
     */
    private AssetDataColl convertFromContext(SqlContext sqlContext) {
        String sql = sqlContext.getSqlContent();
        if (StringUtils.isBlank(sql)) {
            log.warn("sql content is blank, sqlContext:[{}]", JSON.toJSONString(sqlContext));
            return null;
        }

        // Parses case-insensitively with the ANTLR parser under the context's dialect.
        ParserOptions parserOptions = ParserOptions.builder()
                .caseSensitiveMode(false)
                .sqlDialect(sqlContext.getSqlDialect())
                .sqlParserType(SqlParserType.ANTLR)
                .build();
        BaseParserContext parserContext;
        try {
            parserContext = AstUtils.parseSql(sql, parserOptions);
        } catch (Exception e) {
            log.error("parse sql error." + "sqlContext is [{}], msg:", JSON.toJSONString(sqlContext), e);
            return null;
        }
        return this.convertFromParser(parserContext, sqlContext);
    }

    /**
     * Builds an AssetDataColl for the output table whose root is a ProjectionDataOpColl wrapping
     * the visitor's result. It returns null, with a warning, when the parser context or root scope
     * is null or when the visitor yields nothing.
     */
    private AssetDataColl convertFromParser(BaseParserContext parserContext, SqlContext sqlContext) {
        if (null == parserContext || null == parserContext.getRootScope()) {
            log.warn("parserContext or rootScope is null, sqlContext is [{}]", JSON.toJSONString(sqlContext));
            return null;
        }
        // The SQL writing the table is an INSERT or CREATE AS; the projection built below stands
        // for that write, so its query is what the visitor reads.
        BaseScope rootScope = parserContext.getRootScope();
        // The unwrap happens only with exactly one child. Otherwise the INSERT or CREATE AS scope
        // itself is visited.
        if ((rootScope instanceof InsertScope || rootScope instanceof CreateAsScope)
                && CollectionUtils.size(rootScope.getChildren()) == 1) {
            rootScope = rootScope.getChildren().get(0);
        }
        // The visitor context carries the input table guids from the SQL atlas, not tables found
        // by the parser.
        BaseDataColl dataColl = scopeVisitorFactory.accept(rootScope,
                new ScopeVisitorContext(sqlContext.getInputTableGuids()));
        if (null == dataColl) {
            log.warn("data coll is null, sqlContext is [{}]", JSON.toJSONString(sqlContext));
            return null;
        }
        // The projection is always added, even without constants. In that case its marks are an
        // empty list.
        ProjectionDataOpColl projectionDataOpColl = new ProjectionDataOpColl();
        projectionDataOpColl.addChild(dataColl);
        // 填充projection常量投影
        projectionDataOpColl.setMarks(convert2ProjectionMarkList(sqlContext.getConstantDataList()));
        return new AssetDataColl(new TableId(sqlContext.getOutputTableGuid()), projectionDataOpColl);
    }

    /**
     * Returns the first element in iteration order, or null for an empty set. The only caller
     * passes a set already checked to be non-empty.
     */
    private String getOne(Set<String> set) {
        Iterator<String> iterator = set.iterator();
        if (iterator.hasNext()) {
            return iterator.next();
        }

        return null;
    }

    /**
     * Queries the lineage for this single table. The lookup by guid returns null when the map
     * lacks the key, which the caller's isEmpty check treats the same as an empty set.
     */
    private Set<String> findOutputSqlByTableGuid(String tableGuid) {
        Map<String, Set<String>> table2SqlRelation = tableAtlasReadService.traverseOutputSqlGuidMap(
                TenantId.DEFAULT_TENANT_ID, Lists.newArrayList(tableGuid));

        if (MapUtils.isEmpty(table2SqlRelation)) {
            return Collections.emptySet();
        }
        return table2SqlRelation.get(tableGuid);
    }

    /**
     * Working state for one SQL. assembleDefaultContext fills the guids, input tables and dialect;
     * upgradeContext adds the SQL text and constants; the convert methods read it. equals,
     * hashCode and toString cover all seven fields.
     */
    private static class SqlContext {

        @Override
        public String toString() {
            return "AssetDataCollRecognizeManagerImpl.SqlContext(outputTableGuid=" + this.getOutputTableGuid() +
                    ", sqlGuid=" + this.getSqlGuid() + ", sqlContent=" + this.getSqlContent() +
                    ", processGuids=" + this.getProcessGuids() +
                    ", inputTableGuids=" + this.getInputTableGuids() +
                    ", constantDataList=" + this.getConstantDataList() +
                    ", sqlDialect=" + this.getSqlDialect() + ")";
        }

        public SqlContext() {
        }

        public String getOutputTableGuid() {
            return this.outputTableGuid;
        }

        public String getSqlGuid() {
            return this.sqlGuid;
        }

        public String getSqlContent() {
            return this.sqlContent;
        }

        public List<String> getProcessGuids() {
            return this.processGuids;
        }

        public List<String> getInputTableGuids() {
            return this.inputTableGuids;
        }

        public List<ConstantData> getConstantDataList() {
            return this.constantDataList;
        }

        public SqlDialect getSqlDialect() {
            return this.sqlDialect;
        }

        public void setOutputTableGuid(String outputTableGuid) {
            this.outputTableGuid = outputTableGuid;
        }

        public void setSqlGuid(String sqlGuid) {
            this.sqlGuid = sqlGuid;
        }

        public void setSqlContent(String sqlContent) {
            this.sqlContent = sqlContent;
        }

        public void setProcessGuids(List<String> processGuids) {
            this.processGuids = processGuids;
        }

        public void setInputTableGuids(List<String> inputTableGuids) {
            this.inputTableGuids = inputTableGuids;
        }

        public void setConstantDataList(List<ConstantData> constantDataList) {
            this.constantDataList = constantDataList;
        }

        public void setSqlDialect(SqlDialect sqlDialect) {
            this.sqlDialect = sqlDialect;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof SqlContext)) {
                return false;
            }
            SqlContext other = (SqlContext) o;
            // canEqual lets a subclass refuse equality with a plain SqlContext, which keeps equals
            // symmetric.
            if (!other.canEqual(this)) {
                return false;
            }
            return Objects.equals(this.getOutputTableGuid(), other.getOutputTableGuid())
                    && Objects.equals(this.getSqlGuid(), other.getSqlGuid())
                    && Objects.equals(this.getSqlContent(), other.getSqlContent())
                    && Objects.equals(this.getProcessGuids(), other.getProcessGuids())
                    && Objects.equals(this.getInputTableGuids(), other.getInputTableGuids())
                    && Objects.equals(this.getConstantDataList(), other.getConstantDataList())
                    && Objects.equals(this.getSqlDialect(), other.getSqlDialect());
        }

        protected boolean canEqual(Object other) {
            return other instanceof SqlContext;
        }

        @Override
        public int hashCode() {
            // Each field is folded in as result times 59 plus its hash, with 43 standing for null.
            // For example, a null outputTableGuid turns the starting 1 into 1 * 59 + 43 = 102.
            final int prime = 59;
            int result = 1;
            result = result * prime + hashOf(this.getOutputTableGuid());
            result = result * prime + hashOf(this.getSqlGuid());
            result = result * prime + hashOf(this.getSqlContent());
            result = result * prime + hashOf(this.getProcessGuids());
            result = result * prime + hashOf(this.getInputTableGuids());
            result = result * prime + hashOf(this.getConstantDataList());
            result = result * prime + hashOf(this.getSqlDialect());
            return result;
        }

        private static int hashOf(Object value) {
            return value == null ? 43 : value.hashCode();
        }

        private String outputTableGuid;
        private String sqlGuid;
        private String sqlContent;
        private List<String> processGuids;
        private List<String> inputTableGuids;
        private List<ConstantData> constantDataList;
        private SqlDialect sqlDialect;
    }

    /**
     * Immutable pair of an output column guid and the process expression assigned to it. It
     * defines no equals, so SqlContext equality compares its ConstantData entries by identity.
     */
    private static class ConstantData {
        private final String columnGuid;
        private final String value;

        public ConstantData(final String columnGuid, final String value) {
            this.columnGuid = columnGuid;
            this.value = value;
        }

        public String getColumnGuid() {
            return this.columnGuid;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Null entries are skipped. A null or empty input gives an immutable empty list; otherwise the
     * result is a new mutable list.
     */
    private List<ProjectionMark> convert2ProjectionMarkList(List<ConstantData> constantDataList) {
        if (CollectionUtils.isEmpty(constantDataList)) {
            return Collections.emptyList();
        }
        List<ProjectionMark> result = Lists.newArrayList();
        for (ConstantData constantData : constantDataList) {
            ProjectionMark projectionMark = this.convert2ProjectionMark(constantData);
            if (null == projectionMark) {
                continue;
            }
            result.add(projectionMark);
        }
        return result;
    }

    /**
     * Each mark holds a single value, the expression text, for its one column.
     */
    private ProjectionMark convert2ProjectionMark(ConstantData constantData) {
        if (null == constantData) {
            return null;
        }
        ProjectionMark projectionMark = new ProjectionMark();
        projectionMark.setColumnId(new ColumnId(constantData.getColumnGuid()));
        projectionMark.setValues(Lists.newArrayList(constantData.getValue()));
        return projectionMark;
    }

    public AssetDataCollRecognizeManagerImpl(final TableAtlasReadService tableAtlasReadService, final SqlAtlasReadService sqlAtlasReadService, final ProcessAtlasReadService processAtlasReadService, final ScopeVisitorFactory scopeVisitorFactory, final AssetDataCollFactory assetDataCollFactory) {
        this.tableAtlasReadService = tableAtlasReadService;
        this.sqlAtlasReadService = sqlAtlasReadService;
        this.processAtlasReadService = processAtlasReadService;
        this.scopeVisitorFactory = scopeVisitorFactory;
        this.assetDataCollFactory = assetDataCollFactory;
    }
}
