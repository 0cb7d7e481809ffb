/*
 * Converts classification definitions, data tiers and column classification records between
 * persisted DO classes and mining-side models. DataClassificationDO is read into a Classification
 * or a DataClassificationModel, and DataTierDO into a DataClassificationTier;
 * DataClassificationModel and ColumnClassifyRecord are written back to DOs. Each public method
 * null-checks its input, builds a new target and copies fields one by one. Nested structures go to
 * protected helpers that recurse, e.g. propagation rule set, then rule definition list, then
 * expression, then condition list. Enum values cross as constant names, using Enum.valueOf on read
 * and name() on write. The class holds no fields, so calls share no state and need no order.
 */
package com.rallavex.bigmeta.mining.classification.loader;

import com.rallavex.bigmeta.dao.dataobj.classification.AlgorithmDO;
import com.rallavex.bigmeta.dao.dataobj.classification.DataClassificationDO;
import com.rallavex.bigmeta.dao.dataobj.classification.PropagationRuleSetDO;
import com.rallavex.bigmeta.dao.dataobj.classification.RuleDO;
import com.rallavex.bigmeta.dao.dataobj.classification.RuleDefinitionDO;
import com.rallavex.bigmeta.dao.dataobj.classification.RuleSetDO;
import com.rallavex.bigmeta.dao.dataobj.classification.record.ClassificationRecordDO;
import com.rallavex.bigmeta.dao.dataobj.classification.record.ClassificationResultDO;
import com.rallavex.bigmeta.dao.dataobj.classification.record.ClassificationResultItemDO;
import com.rallavex.bigmeta.dao.dataobj.classification.record.ColumnClassifyRecordDO;
import com.rallavex.bigmeta.dao.dataobj.classification.record.RecordDataDO;
import com.rallavex.bigmeta.dao.dataobj.classification.record.ValueWrapperDO;
import com.rallavex.bigmeta.dao.dataobj.tier.DataTierDO;
import com.rallavex.bigmeta.mining.classification.algorithm.Algorithm;
import com.rallavex.bigmeta.mining.classification.data.ValueWrapper;
import com.rallavex.bigmeta.mining.classification.dataclassification.DataClassificationModel;
import com.rallavex.bigmeta.mining.classification.dataclassification.DataClassificationTier;
import com.rallavex.bigmeta.mining.classification.pipeline.ClassificationResult;
import com.rallavex.bigmeta.mining.classification.pipeline.ClassificationResultItem;
import com.rallavex.bigmeta.mining.classification.pipeline.record.ClassificationRecord;
import com.rallavex.bigmeta.mining.classification.pipeline.record.ColumnClassifyRecord;
import com.rallavex.bigmeta.mining.classification.pipeline.record.RecordData;
import com.rallavex.bigmeta.mining.classification.rule.PropagationRuleSet;
import com.rallavex.bigmeta.mining.classification.rule.Rule;
import com.rallavex.bigmeta.mining.classification.rule.RuleDefinition;
import com.rallavex.bigmeta.mining.classification.rule.RuleSet;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Every conversion returns null for a null input, so a missing nested part stays null in the
 * target instead of failing; callers must expect null anywhere the source had null.
 */
public class DataClassificationConvertorImpl implements DataClassificationConvertor {

    /**
     * Builds the lighter Classification view: id, code, version, the pre-rule fields, logic type,
     * classification rule set and algorithm with its matched condition. Unlike
     * map2DataClassification it leaves tenantId, propagation rule set, web config and depth unset,
     * so code needing those must use the model instead.
     */
    @Override
    public Classification map(DataClassificationDO dataClassificationDO) {
        if (dataClassificationDO == null) {
            return null;
        }

        Classification classification = new Classification();

        classification.setId(dataClassificationDO.getId());
        classification.setCode(dataClassificationDO.getCode());
        classification.setVersion(dataClassificationDO.getVersion());
        classification.setPreRuleFetchDataPercent(dataClassificationDO.getPreRuleFetchDataPercent());
        // Nested values go to whichever map overload matches the getter's static type, chosen at
        // compile time; changing a getter's type on the DO changes which conversion runs without
        // any error here.
        classification.setPreRuleMatchedCondition(map(dataClassificationDO.getPreRuleMatchedCondition()));
        classification.setPreRuleSet(map(dataClassificationDO.getPreRuleSet()));
        // The logic type is stored as a string and matched exactly, case included. For example
        // "OR" becomes LogicType.OR, while "or" makes Enum.valueOf throw IllegalArgumentException
        // and aborts the whole mapping. A null string is skipped and leaves the logic type null.
        if (dataClassificationDO.getClassificationLogicType() != null) {
            classification.setClassificationLogicType(Enum.valueOf(LogicType.class, dataClassificationDO.getClassificationLogicType()));
        }
        classification.setClassificationRuleSet(map(dataClassificationDO.getClassificationRuleSet()));
        classification.setAlgorithm(map(dataClassificationDO.getAlgorithm()));
        classification.setAlgorithmMatchedCondition(map(dataClassificationDO.getAlgorithmMatchedCondition()));

        return classification;
    }

    /**
     * Builds the full model. It carries everything map(DataClassificationDO) copies plus tenantId,
     * the propagation rule set, web config and depth, and is the read-side counterpart of
     * map(DataClassificationModel).
     */
    @Override
    public DataClassificationModel map2DataClassification(DataClassificationDO dataClassificationDO) {
        if (dataClassificationDO == null) {
            return null;
        }

        DataClassificationModel dataClassificationModel = new DataClassificationModel();

        dataClassificationModel.setId(dataClassificationDO.getId());
        dataClassificationModel.setCode(dataClassificationDO.getCode());
        dataClassificationModel.setTenantId(dataClassificationDO.getTenantId());
        dataClassificationModel.setVersion(dataClassificationDO.getVersion());
        dataClassificationModel.setPreRuleFetchDataPercent(dataClassificationDO.getPreRuleFetchDataPercent());
        dataClassificationModel.setPreRuleMatchedCondition(map(dataClassificationDO.getPreRuleMatchedCondition()));
        dataClassificationModel.setPreRuleSet(map(dataClassificationDO.getPreRuleSet()));
        if (dataClassificationDO.getClassificationLogicType() != null) {
            dataClassificationModel.setClassificationLogicType(Enum.valueOf(LogicType.class, dataClassificationDO.getClassificationLogicType()));
        }
        dataClassificationModel.setClassificationRuleSet(map(dataClassificationDO.getClassificationRuleSet()));
        dataClassificationModel.setAlgorithm(map(dataClassificationDO.getAlgorithm()));
        dataClassificationModel.setAlgorithmMatchedCondition(map(dataClassificationDO.getAlgorithmMatchedCondition()));
        // The propagation rule set goes through the protected helper, which converts its up and
        // down rule lists separately.
        dataClassificationModel.setPropagationRuleSet(propagationRuleSetDOToPropagationRuleSet(dataClassificationDO.getPropagationRuleSet()));
        dataClassificationModel.setWebConfig(dataClassificationDO.getWebConfig());
        dataClassificationModel.setDepth(dataClassificationDO.getDepth());

        return dataClassificationModel;
    }

    /**
     * Keeps size and order. A null element gives a null entry, because map2DataClassification
     * returns null for it. An element with an unknown logic type string throws, so no partial list
     * is returned.
     */
    @Override
    public List<DataClassificationModel> map2DataClassificationList(
            List<DataClassificationDO> dataClassificationDOList) {
        if (dataClassificationDOList == null) {
            return null;
        }

        // Presized to the input size, since exactly one entry is added per element.
        List<DataClassificationModel> list
                = new ArrayList<DataClassificationModel>(dataClassificationDOList.size());
        for (DataClassificationDO dataClassificationDO : dataClassificationDOList) {
            list.add(map2DataClassification(dataClassificationDO));
        }

        return list;
    }

    /**
     * Carries only two fields, with the tier's name becoming the classification tier's code; for
     * example a tier named "L2" gives code "L2".
     */
    @Override
    public DataClassificationTier map(DataTierDO dataTierDO) {
        if (dataTierDO == null) {
            return null;
        }

        DataClassificationTier dataClassificationTier = new DataClassificationTier();

        dataClassificationTier.setCode(dataTierDO.getName());
        dataClassificationTier.setId(dataTierDO.getId());

        return dataClassificationTier;
    }

    /**
     * Write side of map2DataClassification. Rule sets and the algorithm go through the protected
     * helpers here, while the two matched conditions still use map overloads.
     */
    @Override
    public DataClassificationDO map(DataClassificationModel classification) {
        if (classification == null) {
            return null;
        }

        DataClassificationDO dataClassificationDO = new DataClassificationDO();

        dataClassificationDO.setId(classification.getId());
        dataClassificationDO.setTenantId(classification.getTenantId());
        dataClassificationDO.setCode(classification.getCode());
        dataClassificationDO.setVersion(classification.getVersion());
        dataClassificationDO.setPreRuleFetchDataPercent(classification.getPreRuleFetchDataPercent());
        dataClassificationDO.setPreRuleMatchedCondition(map(classification.getPreRuleMatchedCondition()));
        dataClassificationDO.setPreRuleSet(ruleSetToRuleSetDO(classification.getPreRuleSet()));
        if (classification.getClassificationLogicType() != null) {
            // name() writes the constant name, so LogicType.AND is stored as "AND", which the read
            // side turns back into AND with Enum.valueOf; the two sides stay compatible only while
            // constant names are unchanged.
            dataClassificationDO.setClassificationLogicType(classification.getClassificationLogicType().name());
        }
        dataClassificationDO.setClassificationRuleSet(ruleSetToRuleSetDO(classification.getClassificationRuleSet()));
        dataClassificationDO.setAlgorithm(algorithmToAlgorithmDO(classification.getAlgorithm()));
        dataClassificationDO.setAlgorithmMatchedCondition(map(classification.getAlgorithmMatchedCondition()));
        dataClassificationDO.setPropagationRuleSet(propagationRuleSetToPropagationRuleSetDO(classification.getPropagationRuleSet()));
        dataClassificationDO.setDepth(classification.getDepth());
        dataClassificationDO.setWebConfig(classification.getWebConfig());
        // Every result is marked not deleted and stamped with the current time for both
        // timestamps, whether or not the model already has an id. Each LocalDateTime.now() reads
        // the clock separately, so gmtUpdate and gmtCreate can differ by a small amount.
        dataClassificationDO.setIsDeleted(false);
        dataClassificationDO.setGmtUpdate(LocalDateTime.now());
        dataClassificationDO.setGmtCreate(LocalDateTime.now());

        return dataClassificationDO;
    }

    /**
     * Column guid and cost are copied directly; the sampled data, the per-classification records
     * and the final result are converted deeply through the helpers below, so the DO ends up with
     * its own list instances.
     */
    @Override
    public ColumnClassifyRecordDO map(ColumnClassifyRecord record) {
        if (record == null) {
            return null;
        }

        ColumnClassifyRecordDO columnClassifyRecordDO = new ColumnClassifyRecordDO();

        columnClassifyRecordDO.setColumnGuid(record.getColumnGuid());
        columnClassifyRecordDO.setData(recordDataToRecordDataDO(record.getData()));
        columnClassifyRecordDO.setCost(record.getCost());
        columnClassifyRecordDO.setRecords(classificationRecordListToClassificationRecordDOList(record.getRecords()));
        columnClassifyRecordDO.setResult(classificationResultToClassificationResultDO(record.getResult()));

        return columnClassifyRecordDO;
    }

    /**
     * All five fields are copied unchanged, with no enum-name conversion, so relational type and
     * data type have the same representation on both sides.
     */
    protected RuleDefinition.Condition conditionDOToCondition(RuleDefinitionDO.ConditionDO conditionDO) {
        if (conditionDO == null) {
            return null;
        }

        RuleDefinition.Condition condition = new RuleDefinition.Condition();

        condition.setRelationalType(conditionDO.getRelationalType());
        condition.setKey(conditionDO.getKey());
        condition.setConstantValue(conditionDO.getConstantValue());
        condition.setValue(conditionDO.getValue());
        condition.setDataType(conditionDO.getDataType());

        return condition;
    }

    /**
     * Like every list helper in this class, it maps null to null, keeps order and size, and turns
     * a null element into a null entry.
     */
    protected List<RuleDefinition.Condition> conditionDOListToConditionList(List<RuleDefinitionDO.ConditionDO> list) {
        if (list == null) {
            return null;
        }

        List<RuleDefinition.Condition> list1 = new ArrayList<RuleDefinition.Condition>(list.size());
        for (RuleDefinitionDO.ConditionDO conditionDO : list) {
            list1.add(conditionDOToCondition(conditionDO));
        }

        return list1;
    }

    /**
     * The logical type is passed through as is; only the relational node list needs
     * element-by-element conversion.
     */
    protected RuleDefinition.Expression expressionDOToExpression(RuleDefinitionDO.ExpressionDO expressionDO) {
        if (expressionDO == null) {
            return null;
        }

        RuleDefinition.Expression expression = new RuleDefinition.Expression();

        expression.setLogicalType(expressionDO.getLogicalType());
        expression.setRelationalNodeList(conditionDOListToConditionList(expressionDO.getRelationalNodeList()));

        return expression;
    }

    /**
     * Copies the seven rule definition fields, converting the nested expression; the enable flag
     * is read with isEnable and written with setEnable.
     */
    protected RuleDefinition ruleDefinitionDOToRuleDefinition(RuleDefinitionDO ruleDefinitionDO) {
        if (ruleDefinitionDO == null) {
            return null;
        }

        RuleDefinition ruleDefinition = new RuleDefinition();

        ruleDefinition.setRuleName(ruleDefinitionDO.getRuleName());
        ruleDefinition.setPriority(ruleDefinitionDO.getPriority());
        ruleDefinition.setEnable(ruleDefinitionDO.isEnable());
        ruleDefinition.setType(ruleDefinitionDO.getType());
        ruleDefinition.setRuleScene(ruleDefinitionDO.getRuleScene());
        ruleDefinition.setExpression(expressionDOToExpression(ruleDefinitionDO.getExpression()));
        ruleDefinition.setDescription(ruleDefinitionDO.getDescription());

        return ruleDefinition;
    }

    protected List<RuleDefinition> ruleDefinitionDOListToRuleDefinitionList(List<RuleDefinitionDO> list) {
        if (list == null) {
            return null;
        }

        List<RuleDefinition> list1 = new ArrayList<RuleDefinition>(list.size());
        for (RuleDefinitionDO ruleDefinitionDO : list) {
            list1.add(ruleDefinitionDOToRuleDefinition(ruleDefinitionDO));
        }

        return list1;
    }

    /**
     * The up and down lists are converted independently, so one can be null while the other is
     * converted normally.
     */
    protected PropagationRuleSet propagationRuleSetDOToPropagationRuleSet(PropagationRuleSetDO propagationRuleSetDO) {
        if (propagationRuleSetDO == null) {
            return null;
        }

        PropagationRuleSet propagationRuleSet = new PropagationRuleSet();

        propagationRuleSet.setUpRuleList(ruleDefinitionDOListToRuleDefinitionList(propagationRuleSetDO.getUpRuleList()));
        propagationRuleSet.setDownRuleList(ruleDefinitionDOListToRuleDefinitionList(propagationRuleSetDO.getDownRuleList()));

        return propagationRuleSet;
    }

    /**
     * The three enum fields are stored by constant name and left unset when null, so a missing
     * operator stays null instead of failing. Left property passes through unchanged.
     */
    protected RuleDO ruleToRuleDO(Rule rule) {
        if (rule == null) {
            return null;
        }

        RuleDO ruleDO = new RuleDO();

        if (rule.getLeftEntity() != null) {
            ruleDO.setLeftEntity(rule.getLeftEntity().name());
        }
        ruleDO.setLeftProperty(rule.getLeftProperty());
        if (rule.getOperatorType() != null) {
            ruleDO.setOperatorType(rule.getOperatorType().name());
        }
        if (rule.getLeftFunction() != null) {
            ruleDO.setLeftFunction(rule.getLeftFunction().name());
        }
        // Both string lists are copied into new ArrayLists, so adding to or removing from the DO's
        // lists later does not change the Rule's lists; the String elements themselves are shared,
        // which is harmless since strings are immutable.
        List<String> list = rule.getLeftFunctionParams();
        if (list != null) {
            ruleDO.setLeftFunctionParams(new ArrayList<String>(list));
        }
        List<String> list1 = rule.getRightValues();
        if (list1 != null) {
            ruleDO.setRightValues(new ArrayList<String>(list1));
        }

        return ruleDO;
    }

    protected List<RuleDO> ruleListToRuleDOList(List<Rule> list) {
        if (list == null) {
            return null;
        }

        List<RuleDO> list1 = new ArrayList<RuleDO>(list.size());
        for (Rule rule : list) {
            list1.add(ruleToRuleDO(rule));
        }

        return list1;
    }

    /**
     * Rules are converted one by one in order; the logic type is stored by name, e.g. OR as "OR",
     * and left unset when null.
     */
    protected RuleSetDO ruleSetToRuleSetDO(RuleSet ruleSet) {
        if (ruleSet == null) {
            return null;
        }

        RuleSetDO ruleSetDO = new RuleSetDO();

        ruleSetDO.setRules(ruleListToRuleDOList(ruleSet.getRules()));
        if (ruleSet.getLogicType() != null) {
            ruleSetDO.setLogicType(ruleSet.getLogicType().name());
        }

        return ruleSetDO;
    }

    /**
     * The config value is handed over as the same reference; only the type is turned into its
     * constant name.
     */
    protected AlgorithmDO algorithmToAlgorithmDO(Algorithm algorithm) {
        if (algorithm == null) {
            return null;
        }

        AlgorithmDO algorithmDO = new AlgorithmDO();

        algorithmDO.setConfig(algorithm.getConfig());
        if (algorithm.getType() != null) {
            algorithmDO.setType(algorithm.getType().name());
        }

        return algorithmDO;
    }

    /**
     * Write-side mirror of conditionDOToCondition, copying the same five fields unchanged.
     */
    protected RuleDefinitionDO.ConditionDO conditionToConditionDO(RuleDefinition.Condition condition) {
        if (condition == null) {
            return null;
        }

        RuleDefinitionDO.ConditionDO conditionDO = new RuleDefinitionDO.ConditionDO();

        conditionDO.setRelationalType(condition.getRelationalType());
        conditionDO.setKey(condition.getKey());
        conditionDO.setConstantValue(condition.getConstantValue());
        conditionDO.setValue(condition.getValue());
        conditionDO.setDataType(condition.getDataType());

        return conditionDO;
    }

    protected List<RuleDefinitionDO.ConditionDO> conditionListToConditionDOList(List<RuleDefinition.Condition> list) {
        if (list == null) {
            return null;
        }

        List<RuleDefinitionDO.ConditionDO> list1 = new ArrayList<RuleDefinitionDO.ConditionDO>(list.size());
        for (RuleDefinition.Condition condition : list) {
            list1.add(conditionToConditionDO(condition));
        }

        return list1;
    }

    /**
     * Write-side mirror of expressionDOToExpression.
     */
    protected RuleDefinitionDO.ExpressionDO expressionToExpressionDO(RuleDefinition.Expression expression) {
        if (expression == null) {
            return null;
        }

        RuleDefinitionDO.ExpressionDO expressionDO = new RuleDefinitionDO.ExpressionDO();

        expressionDO.setLogicalType(expression.getLogicalType());
        expressionDO.setRelationalNodeList(conditionListToConditionDOList(expression.getRelationalNodeList()));

        return expressionDO;
    }

    /**
     * Write-side mirror of ruleDefinitionDOToRuleDefinition, with the same seven fields.
     */
    protected RuleDefinitionDO ruleDefinitionToRuleDefinitionDO(RuleDefinition ruleDefinition) {
        if (ruleDefinition == null) {
            return null;
        }

        RuleDefinitionDO ruleDefinitionDO = new RuleDefinitionDO();

        ruleDefinitionDO.setRuleName(ruleDefinition.getRuleName());
        ruleDefinitionDO.setPriority(ruleDefinition.getPriority());
        ruleDefinitionDO.setEnable(ruleDefinition.isEnable());
        ruleDefinitionDO.setType(ruleDefinition.getType());
        ruleDefinitionDO.setRuleScene(ruleDefinition.getRuleScene());
        ruleDefinitionDO.setExpression(expressionToExpressionDO(ruleDefinition.getExpression()));
        ruleDefinitionDO.setDescription(ruleDefinition.getDescription());

        return ruleDefinitionDO;
    }

    protected List<RuleDefinitionDO> ruleDefinitionListToRuleDefinitionDOList(List<RuleDefinition> list) {
        if (list == null) {
            return null;
        }

        List<RuleDefinitionDO> list1 = new ArrayList<RuleDefinitionDO>(list.size());
        for (RuleDefinition ruleDefinition : list) {
            list1.add(ruleDefinitionToRuleDefinitionDO(ruleDefinition));
        }

        return list1;
    }

    /**
     * Write-side mirror of propagationRuleSetDOToPropagationRuleSet; up and down lists convert
     * independently.
     */
    protected PropagationRuleSetDO propagationRuleSetToPropagationRuleSetDO(PropagationRuleSet propagationRuleSet) {
        if (propagationRuleSet == null) {
            return null;
        }

        PropagationRuleSetDO propagationRuleSetDO = new PropagationRuleSetDO();

        propagationRuleSetDO.setUpRuleList(ruleDefinitionListToRuleDefinitionDOList(propagationRuleSet.getUpRuleList()));
        propagationRuleSetDO.setDownRuleList(ruleDefinitionListToRuleDefinitionDOList(propagationRuleSet.getDownRuleList()));

        return propagationRuleSetDO;
    }

    /**
     * Value and tag are copied by reference; only the wrapper object is new.
     */
    protected ValueWrapperDO valueWrapperToValueWrapperDO(ValueWrapper valueWrapper) {
        if (valueWrapper == null) {
            return null;
        }

        ValueWrapperDO valueWrapperDO = new ValueWrapperDO();

        valueWrapperDO.setValue(valueWrapper.getValue());
        valueWrapperDO.setTag(valueWrapper.getTag());

        return valueWrapperDO;
    }

    protected List<ValueWrapperDO> valueWrapperListToValueWrapperDOList(List<ValueWrapper> list) {
        if (list == null) {
            return null;
        }

        List<ValueWrapperDO> list1 = new ArrayList<ValueWrapperDO>(list.size());
        for (ValueWrapper valueWrapper : list) {
            list1.add(valueWrapperToValueWrapperDO(valueWrapper));
        }

        return list1;
    }

    /**
     * Keeps the schema version next to the converted values, so the stored sample carries the
     * version it was written with.
     */
    protected RecordDataDO recordDataToRecordDataDO(RecordData recordData) {
        if (recordData == null) {
            return null;
        }

        RecordDataDO recordDataDO = new RecordDataDO();

        recordDataDO.setSchemaVersion(recordData.getSchemaVersion());
        recordDataDO.setData(valueWrapperListToValueWrapperDOList(recordData.getData()));

        return recordDataDO;
    }

    /**
     * Counts, costs and the accuracy, precision and recall values are copied directly; the
     * algorithm type is stored by name; fpList and fnList are converted with the value wrapper
     * helpers.
     */
    protected ClassificationRecordDO classificationRecordToClassificationRecordDO(ClassificationRecord classificationRecord) {
        if (classificationRecord == null) {
            return null;
        }

        ClassificationRecordDO classificationRecordDO = new ClassificationRecordDO();

        classificationRecordDO.setCode(classificationRecord.getCode());
        classificationRecordDO.setClassificationVersion(classificationRecord.getClassificationVersion());
        classificationRecordDO.setPreRuleMatched(classificationRecord.isPreRuleMatched());
        classificationRecordDO.setPreRuleMatchedCount(classificationRecord.getPreRuleMatchedCount());
        classificationRecordDO.setPreRuleTotalCount(classificationRecord.getPreRuleTotalCount());
        classificationRecordDO.setPreRuleCost(classificationRecord.getPreRuleCost());
        classificationRecordDO.setAlgorithmMatched(classificationRecord.isAlgorithmMatched());
        // A null algorithm type leaves the stored string unset instead of failing on name().
        if (classificationRecord.getAlgorithmType() != null) {
            classificationRecordDO.setAlgorithmType(classificationRecord.getAlgorithmType().name());
        }
        classificationRecordDO.setAlgorithmMatchedCount(classificationRecord.getAlgorithmMatchedCount());
        classificationRecordDO.setAlgorithmTotalCount(classificationRecord.getAlgorithmTotalCount());
        classificationRecordDO.setAlgorithmCost(classificationRecord.getAlgorithmCost());
        classificationRecordDO.setAccuracy(classificationRecord.getAccuracy());
        classificationRecordDO.setPrecision(classificationRecord.getPrecision());
        classificationRecordDO.setRecall(classificationRecord.getRecall());
        classificationRecordDO.setFpList(valueWrapperListToValueWrapperDOList(classificationRecord.getFpList()));
        classificationRecordDO.setFnList(valueWrapperListToValueWrapperDOList(classificationRecord.getFnList()));

        return classificationRecordDO;
    }

    protected List<ClassificationRecordDO> classificationRecordListToClassificationRecordDOList(List<ClassificationRecord> list) {
        if (list == null) {
            return null;
        }

        List<ClassificationRecordDO> list1 = new ArrayList<ClassificationRecordDO>(list.size());
        for (ClassificationRecord classificationRecord : list) {
            list1.add(classificationRecordToClassificationRecordDO(classificationRecord));
        }

        return list1;
    }

    /**
     * Only the classification code is carried over to the stored item.
     */
    protected ClassificationResultItemDO classificationResultItemToClassificationResultItemDO(ClassificationResultItem classificationResultItem) {
        if (classificationResultItem == null) {
            return null;
        }

        ClassificationResultItemDO classificationResultItemDO = new ClassificationResultItemDO();

        classificationResultItemDO.setClassificationCode(classificationResultItem.getClassificationCode());

        return classificationResultItemDO;
    }

    protected List<ClassificationResultItemDO> classificationResultItemListToClassificationResultItemDOList(List<ClassificationResultItem> list) {
        if (list == null) {
            return null;
        }

        List<ClassificationResultItemDO> list1 = new ArrayList<ClassificationResultItemDO>(list.size());
        for (ClassificationResultItem classificationResultItem : list) {
            list1.add(classificationResultItemToClassificationResultItemDO(classificationResultItem));
        }

        return list1;
    }

    /**
     * Column guid and version are copied; the result item list is converted entry by entry,
     * keeping its order.
     */
    protected ClassificationResultDO classificationResultToClassificationResultDO(ClassificationResult classificationResult) {
        if (classificationResult == null) {
            return null;
        }

        ClassificationResultDO classificationResultDO = new ClassificationResultDO();

        classificationResultDO.setColumnGuid(classificationResult.getColumnGuid());
        classificationResultDO.setVersion(classificationResult.getVersion());
        classificationResultDO.setResultItemList(classificationResultItemListToClassificationResultItemDOList(classificationResult.getResultItemList()));

        return classificationResultDO;
    }
}
