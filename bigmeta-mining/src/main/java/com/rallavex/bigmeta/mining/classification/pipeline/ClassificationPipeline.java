/*
 * Decides which candidate classifications a sampled column belongs to, then persists the outcome.
 * Each candidate is tested in turn by isColumnDataMatchClassification, which chains optional
 * pre-rules, the classification rule set and an algorithm. Each stage writes into one
 * ColumnClassifyRecord shared across all candidates. Hits become a ClassificationResult carrying
 * tier codes from the relation service. The record is then inserted through the mapper, and a
 * non-empty result is saved as sample-identified column tags.
 */
package com.rallavex.bigmeta.mining.classification.pipeline;

import com.rallavex.bigmeta.biz.enums.TypeCodeEnum;
import com.rallavex.bigmeta.biz.model.classification.ClassificationTierRelationModel;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.MiningErrorCode;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.Checker;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.classification.record.ColumnClassifyRecordDO;
import com.rallavex.bigmeta.dao.mapper.rdms.ColumnClassifyRecordMapper;
import com.rallavex.bigmeta.mining.classification.algorithm.Algorithm;
import com.rallavex.bigmeta.mining.classification.algorithm.AlgorithmType;
import com.rallavex.bigmeta.mining.classification.data.ColumnCell;
import com.rallavex.bigmeta.mining.classification.data.ColumnData;
import com.rallavex.bigmeta.mining.classification.dataclassification.DataClassificationTier;
import com.rallavex.bigmeta.mining.classification.loader.Classification;
import com.rallavex.bigmeta.mining.classification.loader.ClassificationCache;
import com.rallavex.bigmeta.mining.classification.loader.DataClassificationConvertor;
import com.rallavex.bigmeta.mining.classification.pipeline.record.ClassificationRecord;
import com.rallavex.bigmeta.mining.classification.pipeline.record.ColumnClassifyRecord;
import com.rallavex.bigmeta.mining.classification.pipeline.record.RecordData;
import com.rallavex.bigmeta.mining.classification.rule.RuleEntityType;
import com.rallavex.bigmeta.mining.classification.rule.RuleParam;
import com.rallavex.bigmeta.mining.classification.rule.RuleSet;
import com.rallavex.bigmeta.mining.enums.TagType;
import com.rallavex.bigmeta.mining.model.EntityIdentifyResult;
import com.rallavex.bigmeta.mining.propagation.tags.EntityTagsHelper;
import com.rallavex.bigmeta.mining.service.ClassificationConfigService;
import com.rallavex.bigmeta.service.ClassificationTierRelationService;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Data
@Component
public class ClassificationPipeline {
    private static final Logger log = LoggerFactory.getLogger(ClassificationPipeline.class);
    @Autowired
    private ClassificationCache classificationCache;
    @Autowired
    private ClassificationConfigService configService;
    @Autowired
    private ColumnClassifyRecordMapper recordMapper;
    @Autowired
    private EntityTagsHelper entityTagsHelper;
    @Resource
    private ClassificationTierRelationService relationService;

    /**
     * Returns null, without logging or saving anything, when the column is missing or has no data,
     * or when no classification is cached; otherwise every cached classification is a candidate.
     */
    public ClassificationResult execute(ColumnData columnData) {
        if (columnData == null || !columnData.hasData() || classificationCache.isEmpty()) {
            return null;
        }
        return classify(columnData, classificationCache.getClassifications());
    }

    /**
     *
     * @param columnData 列数据
     * @param candidateClassificationList  待识别分类。每次识别都是指定待识别的分类
     * @return 命中的分类列表
     */
    public ClassificationResult classify(ColumnData columnData, Collection<Classification> candidateClassificationList) {
        LogUtils.info(log, "{}|BEGIN", columnData.getColumnGuid());
        // The cost measured from here covers only the matching loop, because it is set before the
        // tier lookup, the record insert and the tag save.
        long start = System.currentTimeMillis();
        // 创建存储记录对象
        RecordData recordData = RecordData.with(columnData.getVersion(), columnData.getValueWrapperList());
        ColumnClassifyRecord record = new ColumnClassifyRecord(columnData.getColumnGuid(), recordData);

        // 循环调用每个分类
        List<Classification> hitClassificationList = new ArrayList<>(8);
        // Each candidate is tested on its own, so one column can hit several classifications, and
        // every candidate adds an entry to the record, even one rejected early.
        for (Classification classification : candidateClassificationList) {
            boolean result = isColumnDataMatchClassification(columnData, classification, record);
            if (result) {
                hitClassificationList.add(classification);
            }
        }
        record.setCost(System.currentTimeMillis() - start);

        // buildClassificationResult always returns an object, with an empty item list when nothing
        // hit; tenantId is set here so that empty case still carries it into the saved record.
        ClassificationResult result = buildClassificationResult(hitClassificationList, columnData);
        result.setTenantId(columnData.getTenantId());
        // The result must be attached before saveRecord, which reads the tenant id from
        // record.getResult().
        record.setResult(result);
        // 保存识别记录
        saveRecord(record);

        // 更新实例标签
        saveEntityTag(result);

        LogUtils.info(log, "{}|END|ResultIs:{}", columnData.getColumnGuid(), result.getResultItemList());
        return result;
    }

    /**
     * 构建分类结果
     *
     * @param hitClassificationList
     * @param columnData
     * @return
     */
    private ClassificationResult buildClassificationResult(List<Classification> hitClassificationList, ColumnData columnData) {
        ClassificationResult classificationResult = new ClassificationResult();
        // With no hits, columnGuid and version stay unset (classify sets tenantId). saveEntityTag
        // returns early on an empty item list.
        if (CollectionUtils.isEmpty(hitClassificationList)) {
            return classificationResult;
        }
        // All hit codes are resolved in one call; the returned model maps each classification code
        // to its list of tier codes.
        List<String> classificationCodeList = hitClassificationList.stream().map(Classification::getCode).collect(Collectors.toList());

        // 根据分类编码列表，查询数据分级
        ClassificationTierRelationModel relationModel =
                relationService.selectByClassificationCodes(classificationCodeList, columnData.getTenantId());

        classificationResult.setColumnGuid(columnData.getColumnGuid());
        classificationResult.setVersion(columnData.getVersion());
        classificationResult.setTenantId(columnData.getTenantId());

        for (Classification classification : hitClassificationList) {
            if (classification == null) {
                continue;
            }
            // Every hit gets an item, but tierCodes stays null, not empty, when the relation model
            // is null or has no entry for that code.
            ClassificationResultItem resultItem = new ClassificationResultItem();
            resultItem.setClassificationCode(classification.getCode());
            // 获取分级信息
            if (relationModel != null && relationModel.getClassificationCodeMap() != null
                    && relationModel.getClassificationCodeMap().get(classification.getCode()) != null) {
                resultItem.setTierCodes(relationModel.getClassificationCodeMap().get(classification.getCode()));
            }
            classificationResult.addResultItem(resultItem);
        }
        return classificationResult;
    }

    /**
     * 查询分级信息
     *
     * @param hitClassificationList
     * @return
     */
    public Map<Long, DataClassificationTier> queryTierMap(List<Classification> hitClassificationList) {
        // Tier ids are de-duplicated and nulls dropped; for example, hits with tier ids 3, 3 and
        // null give [3]. The method returns null, not an empty map, when no hit has a tier id.
        List<Long> tierIds = hitClassificationList.stream().filter(Objects::nonNull)
                .map(Classification::getTierId).filter(Objects::nonNull).distinct().collect(Collectors.toList());
        if (CollectionUtils.isEmpty(tierIds)) {
            return null;
        }

        // 查询tier
        List<DataClassificationTier> dataClassificationTiers = configService.queryTierCodeList(tierIds);
        // The query must return exactly one row per distinct id; any other count fails with
        // PARAMS_CHECK_ERROR_1 instead of yielding a partial map.
        Checker.check(CollectionUtils.isNotEmpty(dataClassificationTiers) && dataClassificationTiers.size() == tierIds.size(),
                SystemErrorCode.PARAMS_CHECK_ERROR_1,
                String.format("query tier from db, not all return, tierIds:%s", tierIds));

        // Keys are tier ids, and Collectors.toMap throws if two returned tiers share an id.
        return dataClassificationTiers.stream().collect(Collectors.toMap(DataClassificationTier::getId, Function.identity()));
    }

    /**
     * 保存记录
     *
     * @param columnClassifyRecord 记录对象
     */
    private void saveRecord(ColumnClassifyRecord columnClassifyRecord) {
        // The converter maps the in-memory record to its table row; the tenant id is copied
        // separately from the attached result.
        ColumnClassifyRecordDO columnClassifyRecordDO = DataClassificationConvertor.INSTANCE.map(columnClassifyRecord);
        columnClassifyRecordDO.setTenantId(columnClassifyRecord.getResult().getTenantId());
        recordMapper.insert(columnClassifyRecordDO);
    }

    /**
     * 列数据是否命中该分类
     *
     * @param columnData
     * @param classification
     * @param record
     * @return
     */
    public boolean isColumnDataMatchClassification(ColumnData columnData,
                                                   Classification classification,
                                                   ColumnClassifyRecord record) {
        LogUtils.info(log, "{}|{}|BEGIN", columnData.getColumnGuid(), classification.getCode());
        // 创建分类识别结果记录对象
        ClassificationRecord classificationRecord = new ClassificationRecord(classification.getCode(), classification.getVersion());
        record.addClassificationRecord(classificationRecord);

        // 执行前置规则集合
        if (classification.getPreRuleSet() != null) {
            // Pre-rules act as a gate: when they are configured and not met, the rule set and the
            // algorithm are never run.
            if (!isPreRuleMatched(columnData, classification, classificationRecord)) {
                return false;
            }
        }

        // 执行属性识别规则
        // 目录挂靠条件 1、属性识别规则执行结果为真
        // 目录挂靠条件 2：抽样内容识别：属性识别规则执行结果为假 + 算法结果为真
        // 命中依据：属性识别规则执行结果为真 + 算法结果为真
        if (classification.getClassificationRuleSet() != null) {
            // Trace of the cases: rule true with OR gives a hit; rule true with AND and an
            // algorithm lets the algorithm decide; rule false with AND gives a miss; rule false
            // with OR lets the algorithm decide, or gives a miss when there is none. The logic
            // type is read whenever a rule set exists, so it must be configured then.
            boolean attributeRecognizeRuleMatched = isClassificationRuleMatched(columnData, classification);
            // 属性识别规则为true，只要逻辑为OR或无算法 就判定命中
            if (attributeRecognizeRuleMatched && (classification.getClassificationLogicType().isOr() || classification.getAlgorithm() == null)) {
                return true;
            }
            // 逻辑是AND 属性识别又是 false，可以直接判定
            if (!attributeRecognizeRuleMatched && classification.getClassificationLogicType().isAnd()) {
                return false;
            }
        }

        // 执行算法结果
        if (classification.getAlgorithm() != null) {
            // Reached when there is no rule set or its result alone cannot decide; with no
            // algorithm either, the classification is a miss.
            return isAlgorithmMatched(columnData, classification, classificationRecord);
        }

        return false;
    }

    /**
     * 执行前置规则
     *
     * @param columnData 列数据
     * @param classification 分类定义
     * @param record 分类识别记录
     *
     * @return 是否匹配
     */
    private boolean isPreRuleMatched(ColumnData columnData, Classification classification, ClassificationRecord record) {
        long start = System.currentTimeMillis();
        RuleSet preRuleSet = classification.getPreRuleSet();
        // 根据配置的百分比抽取
        ColumnData runData = columnData.cloneByPercent(classification.getPreRuleFetchDataPercent());
        List<ColumnCell> columnCells = runData.convert2Cells();

        // 循环执行规则
        int matched = 0;
        for (ColumnCell columnCell : columnCells) {
            // A fresh RuleParam is built per cell, so each evaluation sees only that cell as the
            // COLUMN entity.
            RuleParam ruleParam = RuleParam.getInstance().addEntityInstance(RuleEntityType.COLUMN, columnCell);
            boolean executeResult = preRuleSet.execute(ruleParam);
            if (executeResult) {matched++;}
        }
        boolean isPreRuleMatched = classification.getPreRuleMatchedCondition().isMatched(matched, runData.dataSize());
        // The percent uses floating-point division, so an empty sample logs NaN instead of
        // throwing.
        LogUtils.info(log, "{}|{}|PreRulesResult, matched:{}, matched:{}, count:{}, percent:{}",
                columnData.getColumnGuid(), classification.getCode(),
                isPreRuleMatched, matched, runData.dataSize(), (double)matched / runData.dataSize());

        // 记录分类识别结果
        record.addPreRuleResult(isPreRuleMatched, matched, runData.dataSize(), System.currentTimeMillis() - start);
        return isPreRuleMatched;
    }

    /**
     * 执行目录条件规则集
     * @param columnData
     * @param classification
     * @return
     */
    private boolean isClassificationRuleMatched(ColumnData columnData, Classification classification) {
        RuleSet ruleSet = classification.getClassificationRuleSet();
        // Unlike the pre-rules, the classification rule set is evaluated once, against the cell at
        // index 0 only.
        ColumnCell columnCell = columnData.getCellByIndex(0);
        RuleParam ruleParam = RuleParam.getInstance().addEntityInstance(RuleEntityType.COLUMN, columnCell);
        // 执行规则集
        return ruleSet.execute(ruleParam);
    }

    /**
     * 执行算法
     *
     * @param columnData 列数据
     * @param classification 分类
     * @param record 识别结果记录对象
     *
     * @return
     */
    private boolean isAlgorithmMatched(ColumnData columnData, Classification classification, ClassificationRecord record) {

        try {
            long start = System.currentTimeMillis();
            Algorithm algorithm = classification.getAlgorithm();
            if (algorithm == null) {
                return true;
            }

            // 列数据，转为json模式
            List<Map<String, Object>> jsonArray = columnData.convert2JsonArray();

            // 分批次执行
            if (Objects.equals(algorithm.getType(), AlgorithmType.JAR)) {
                // JAR algorithms take the whole array in a single batchExecute call; every other
                // type runs once per row.
                List<Map<String, Object>> resultList = algorithm.batchExecute(jsonArray);
                // 解析结果
                boolean algorithmResult = parseResult(resultList, classification, columnData, record);

                // 记录算法运行时耗
                record.setAlgorithmCost(System.currentTimeMillis() - start);
                return algorithmResult;
            }

            List<Map<String, Object>> resultList = new ArrayList<>();
            for (Map<String, Object> map : jsonArray) {
                Map<String, Object> result;
                if (algorithm.getType() == AlgorithmType.REGULAR) {
                    // Rows whose value is null are skipped, so they never reach resultList.
                    Map<String, Object> param = convertRegularText(map);
                    if (param == null || param.isEmpty()) {
                        continue;
                    }
                    result = algorithm.execute(param);
                } else {
                    result = algorithm.execute(map);
                }
                // The input row is attached under "params" for calculateAndSetMetrics; this put
                // requires execute to return a mutable map.
                result.put("params", map);
                resultList.add(result);
            }
            // 解析结果
            boolean algorithmResult = parseResult(resultList, classification, columnData, record);

            // 记录算法运行时耗
            record.setAlgorithmCost(System.currentTimeMillis() - start);
            return algorithmResult;
        } catch (Exception e) {
            // Any failure is logged and rethrown as EXECUTE_ALGORITHM_ERROR, including a
            // non-Boolean result rejected in parseResult or a non-String value in
            // convertRegularText. That aborts classify for the whole column before anything is
            // saved.
            LogUtils.error(log, e, "execute algorithm error");
            throw new BigMetaException(MiningErrorCode.EXECUTE_ALGORITHM_ERROR, e);
        }
    }

    private Map<String, Object> convertRegularText(Map<String, Object> map) {
        // REGULAR algorithms receive the text under the single key TEXT; a value that is not a
        // String fails the cast below.
        if (map.get("value") == null) {return null;}
        String value = (String)map.get("value");
        return ImmutableMap.of("TEXT", value);
    }

    /**
     * 解析结果
     *
     * @param resultList
     * @param classification
     * @param columnData 列数据
     * @param record 识别记录
     * @return
     */
    private boolean parseResult(List<Map<String, Object>> resultList, Classification classification, ColumnData columnData, ClassificationRecord record) {
        // No results, for example when every REGULAR row had a null value, count as a miss without
        // consulting the matched condition.
        if (CollectionUtils.isEmpty(resultList)) {
            return false;
        }
        int matched = 0;
        // 遍历结果
        for (Map<String, Object> map : resultList) {
            Object result = map.get("RESULT");
            // Each result must carry a Boolean under "RESULT"; a missing or non-Boolean value
            // fails this check.
            Checker.check(result instanceof Boolean, MiningErrorCode.CLASSIFICATION_ALGORITHM_RESULT_ERROR);
            if ((boolean)result) {matched++;}
        }

        // 算法命中条件
        boolean isAlgorithmMatched = classification.getAlgorithmMatchedCondition().isMatched(matched, columnData.getValueWrapperList().size());
        LogUtils.info(log, "{}|{}|Algorithm-{}, algorithm result,isMatched:{}, matchedCount:{},totalCount:{},percent:{}",
                columnData.getColumnGuid(), classification.getCode(), classification.getAlgorithm().getType(),
                isAlgorithmMatched, matched, resultList.size(), (double)matched / resultList.size());
        // 记录识别结果
        record.addAlgorithmResult(isAlgorithmMatched, classification.getAlgorithm().getType(), matched, resultList.size());
        // 计算识别指标
        record.calculateAndSetMetrics(columnData, classification, resultList);
        return isAlgorithmMatched;
    }

    /**
     * 保存标签
     * @param result
     */
    private void saveEntityTag(ClassificationResult result) {
        // Returns without calling the tags helper when nothing hit.
        if (result == null || CollectionUtils.isEmpty(result.getResultItemList())) {
            return;
        }
        String guid = result.getColumnGuid();

        EntityIdentifyResult entityIdentifyResult = new EntityIdentifyResult();
        entityIdentifyResult.setGuid(guid);
        entityIdentifyResult.setTypeCode(TypeCodeEnum.COLUMN.getCode());
        entityIdentifyResult.setTagType(TagType.SAMPLE_IDENTIFIED);
        entityIdentifyResult.setMetaVersion(result.getVersion());
        entityIdentifyResult.setTenantId(result.getTenantId());

        // Keyed by classification code: a repeated code keeps the last item's tier codes, and a
        // null tier list is stored as null.
        Map<String, List<String>> classificationTiresMap = new HashMap<>(8);
        for (ClassificationResultItem resultItem : result.getResultItemList()) {
            if (resultItem != null && resultItem.getClassificationCode() != null) {
                classificationTiresMap.put(resultItem.getClassificationCode(), resultItem.getTierCodes());
            }
        }
        entityIdentifyResult.setClassificationTiresMap(classificationTiresMap);

        entityTagsHelper.saveIdentifiedEntityTags(entityIdentifyResult);
    }
}
