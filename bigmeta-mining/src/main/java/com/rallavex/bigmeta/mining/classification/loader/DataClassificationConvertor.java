/*
 * Converts between the database objects and the classification domain types. MapStruct generates
 * the abstract methods and reuses the default methods here wherever a nested property's source and
 * target types match them. This covers rule sets, rules, match conditions and algorithms.
 * Enum-typed values are rebuilt from stored strings with valueOf, so an unknown name throws
 * IllegalArgumentException and a null name throws NullPointerException. The reverse mappings
 * produce rows for insert, filling timestamps from the current clock and leaving audit fields
 * unset.
 */
package com.rallavex.bigmeta.mining.classification.loader;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.MiningErrorCode;
import com.rallavex.bigmeta.dao.dataobj.classification.AlgorithmDO;
import com.rallavex.bigmeta.dao.dataobj.classification.DataClassificationDO;
import com.rallavex.bigmeta.dao.dataobj.classification.MatchedConditionDO;
import com.rallavex.bigmeta.dao.dataobj.classification.RuleDO;
import com.rallavex.bigmeta.dao.dataobj.classification.RuleSetDO;
import com.rallavex.bigmeta.dao.dataobj.classification.record.ColumnClassifyRecordDO;
import com.rallavex.bigmeta.dao.dataobj.tier.DataTierDO;
import com.rallavex.bigmeta.mining.classification.algorithm.Algorithm;
import com.rallavex.bigmeta.mining.classification.algorithm.AlgorithmFactory;
import com.rallavex.bigmeta.mining.classification.algorithm.AlgorithmType;
import com.rallavex.bigmeta.mining.classification.dataclassification.DataClassificationModel;
import com.rallavex.bigmeta.mining.classification.dataclassification.DataClassificationTier;
import com.rallavex.bigmeta.mining.classification.dataclassification.matched.MatchedCondition;
import com.rallavex.bigmeta.mining.classification.dataclassification.matched.MatchedOperator;
import com.rallavex.bigmeta.mining.classification.dataclassification.matched.MatchedType;
import com.rallavex.bigmeta.mining.classification.pipeline.record.ColumnClassifyRecord;
import com.rallavex.bigmeta.mining.classification.rule.OperatorType;
import com.rallavex.bigmeta.mining.classification.rule.Rule;
import com.rallavex.bigmeta.mining.classification.rule.RuleEntityType;
import com.rallavex.bigmeta.mining.classification.rule.RuleFunction;
import com.rallavex.bigmeta.mining.classification.rule.RuleSet;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

/**
 * 数据分类转换类
 */
@Mapper
public interface DataClassificationConvertor {

    /**
     * Mappers.getMapper loads the generated implementation once, and callers such as
     * ClassificationCache share this instance.
     */
    DataClassificationConvertor INSTANCE = Mappers.getMapper(DataClassificationConvertor.class);

    /**
     * Nested rule set, match condition and algorithm objects are converted by the matching default
     * methods below.
     */
    Classification map(DataClassificationDO dataClassificationDO);

    /**
     * A null rule set maps to null. Errors while converting rules are rethrown, and an unknown
     * logic type also throws.
     */
    default RuleSet map(RuleSetDO ruleSetDO) {
        if (ruleSetDO == null) {
            return null;
        }

        List<RuleDO> ruleDOList = ruleSetDO.getRules();
        // Stays null when the stored rule list is null or empty, and RuleSet.of receives that
        // null.
        List<Rule> ruleList = null;

        try {
            if (CollectionUtils.isNotEmpty(ruleDOList)) {
                ruleList = ruleDOList.stream().map(this::map).collect(Collectors.toList());
            }

        }catch (Exception e) {
            throw new BigMetaException(MiningErrorCode.CLASSIFICATION_RULE_SET_CONFIG_INVALID, e);
        }

        // The logic type lookup sits outside the try, so a bad or null logic type escapes as a raw
        // enum-lookup exception rather than a BigMetaException.
        return RuleSet.of(ruleList,LogicType.valueOf(ruleSetDO.getLogicType()));
    }

    default Rule map(RuleDO ruleDO) {
        // A null left function selects the plain comparison form; otherwise the function and its
        // parameters are added. A failing lookup here is wrapped by map(RuleSetDO).
        if (ruleDO.getLeftFunction() == null) {
            return Rule.ofNoFunction(RuleEntityType.valueOf(ruleDO.getLeftEntity()), ruleDO.getLeftProperty(), OperatorType.valueOf(ruleDO.getOperatorType()), ruleDO.getRightValues());
        }
        return Rule.ofFunction(RuleEntityType.valueOf(ruleDO.getLeftEntity()), ruleDO.getLeftProperty(), RuleFunction.valueOf(ruleDO.getLeftFunction()), ruleDO.getLeftFunctionParams(), OperatorType.valueOf(ruleDO.getOperatorType()), ruleDO.getRightValues());
    }

    default MatchedCondition map(MatchedConditionDO conditionDO) {
        if (conditionDO == null) {
            return null;
        }
        // For example, stored type "PERCENT" and operator "GREATER" become a condition with
        // PERCENT, GREATER and the stored value passed through unchanged.
        return MatchedCondition.of(MatchedType.valueOf(conditionDO.getType()), MatchedOperator.valueOf(conditionDO.getOperator()), conditionDO.getValue());
    }

    default MatchedConditionDO map(MatchedCondition condition) {
        if (condition == null) {
            return null;
        }

        MatchedConditionDO matchedConditionDO = new MatchedConditionDO();
        // Enum names are written back as strings, so a round trip through map(MatchedConditionDO)
        // gives back the same type and operator.
        matchedConditionDO.setType(condition.getType().name());
        matchedConditionDO.setOperator(condition.getOperator().name());
        matchedConditionDO.setValue(condition.getValue());
        return matchedConditionDO;
    }

    /**
     * ClassificationCache uses this model only to run checkValid on each loaded row.
     */
    DataClassificationModel map2DataClassification(DataClassificationDO dataClassificationDO);

    List<DataClassificationModel> map2DataClassificationList(List<DataClassificationDO> dataClassificationDOList);

    default Algorithm map(AlgorithmDO algorithmDO) {
        if (algorithmDO == null) {
            return null;
        }
        // AlgorithmFactory builds the instance from the resolved type and the raw config; a null
        // DO yields a null algorithm.
        return AlgorithmFactory.create(AlgorithmType.valueOf(algorithmDO.getType()), algorithmDO.getConfig());
    }

    /**
     * The tier's name becomes the classification tier's code.
     */
    @Mapping(source = "name",target = "code")
    DataClassificationTier map(DataTierDO dataTierDO);

    /**
     * Builds a row for insert: it is never marked deleted, both create and update time take the
     * current clock, and operator fields stay null.
     */
    @Mappings({
            @Mapping(target = "updateOperator", ignore = true),
            @Mapping(target = "isDeleted", constant = "false"),
            @Mapping(target = "gmtUpdate", expression = "java(java.time.LocalDateTime.now())"),
            @Mapping(target = "gmtDelete", ignore = true),
            @Mapping(target = "gmtCreate", expression = "java(java.time.LocalDateTime.now())"),
            @Mapping(target = "deleteOperator", ignore = true),
            @Mapping(target = "createOperator", ignore = true)})
    DataClassificationDO map(DataClassificationModel dataClassificationModel);


    /**
     * Copies only the record's own fields. Id, tenant, deletion flag, timestamps and operators are
     * all left unset on the returned row.
     */
    @Mappings({
            @Mapping(target = "updateOperator", ignore = true),
            @Mapping(target = "tenantId", ignore = true),
            @Mapping(target = "isDeleted", ignore = true),
            @Mapping(target = "id", ignore = true),
            @Mapping(target = "gmtUpdate", ignore = true),
            @Mapping(target = "gmtDelete", ignore = true),
            @Mapping(target = "gmtCreate", ignore = true),
            @Mapping(target = "deleteOperator", ignore = true),
            @Mapping(target = "createOperator", ignore = true)})
    ColumnClassifyRecordDO map(ColumnClassifyRecord columnClassifyRecord);
}
