/*
 * Turns a web DataClassificationConfigRequest into the mining DataClassificationModel in ordered
 * passes. map first drops recognition parts that were sent but left empty, then handles the
 * optional pre-recognition rules. It then requires that the attribute or data rule set remains,
 * builds them, and finally adds a propagation rule set from the spread settings. Two build helpers
 * serve these passes: one converts a web matched condition, and the other turns rule conditions
 * plus a logic type into a RuleSet. All members are static and hold no state, but map changes some
 * objects inside the request.
 */
package com.rallavex.bigmeta.controller.web.classification.converter;

import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.ClassificationErrorCode;
import com.rallavex.bigmeta.common.util.Checker;
import com.rallavex.bigmeta.controller.web.classification.request.config.AlgorithmConfig;
import com.rallavex.bigmeta.controller.web.classification.request.config.DataClassificationConfigRequest;
import com.rallavex.bigmeta.controller.web.classification.request.config.DataRuleSet;
import com.rallavex.bigmeta.controller.web.classification.request.config.Direction;
import com.rallavex.bigmeta.controller.web.classification.request.config.LeftProperty;
import com.rallavex.bigmeta.controller.web.classification.request.config.MatchedCondition;
import com.rallavex.bigmeta.controller.web.classification.request.config.RecognitionCondition;
import com.rallavex.bigmeta.controller.web.classification.request.config.RuleCondition;
import com.rallavex.bigmeta.controller.web.classification.request.config.RuleSetCondition;
import com.rallavex.bigmeta.controller.web.classification.request.config.SpreadRegularRequest;
import com.rallavex.bigmeta.controller.web.classification.request.config.ValueAlgorithm;
import com.rallavex.bigmeta.controller.web.classification.request.config.ValueRegular;
import com.rallavex.bigmeta.mining.classification.algorithm.AlgorithmType;
import com.rallavex.bigmeta.mining.classification.algorithm.RegularAlgorithm;
import com.rallavex.bigmeta.mining.classification.algorithm.jar.JarAlgorithm;
import com.rallavex.bigmeta.mining.classification.dataclassification.DataClassificationModel;
import com.rallavex.bigmeta.mining.classification.loader.LogicType;
import com.rallavex.bigmeta.mining.classification.rule.PropagationRuleSet;
import com.rallavex.bigmeta.mining.classification.rule.Rule;
import com.rallavex.bigmeta.mining.classification.rule.RuleDefinition;
import com.rallavex.bigmeta.mining.classification.rule.RuleFunction;
import com.rallavex.bigmeta.mining.classification.rule.RuleSet;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class DataClassificationConfigWebConvertor {


    /**
     * These are the property paths that build(List, LogicType) writes as a rule's left property,
     * one for each LeftProperty choice.
     */
    private static final String NAME = "name";
    private static final String DESC = "desc";
    private static final String TYPE = "type";
    private static final String VALUE = "valueWrapper.value";
    /**
     * Fixed strings for the propagation rule that map assembles from the spread settings. SPLIT
     * separates the function names given in the request.
     */
    private static final String PROPAGATION_RULE = "propagation_rule";
    private static final String DEFAULT = "default";
    private static final String OR = "OR";
    private static final String CALIBER_FUNCTION = "caliberFunction";
    private static final String ONLY_CONTAINS = "ONLY_CONTAINS";
    private static final String SPLIT = ",";

    public static DataClassificationModel map(DataClassificationConfigRequest request) {

        // The request is dereferenced without a null check, so it must not be null. Only id and
        // code are copied directly; the rest is assembled below.
        DataClassificationModel classificationConfig = new DataClassificationModel();
        classificationConfig.setId(request.getId());
        classificationConfig.setCode(request.getCode());

        //识别条件
        RecognitionCondition recognitionCondition = request.getRecognitionCondition();
        // This check comes before any other use, because the recognition condition is dereferenced
        // right after it.
        Checker.check(recognitionCondition != null, ClassificationErrorCode.CLASSIFICATION_RULE_CANNOT_BE_EMPTY);
        //识别条件-数据配置
        DataRuleSet dataRuleSet = recognitionCondition.getDataRuleSet();
        //识别条件-属性配置
        RuleSetCondition attributeRuleSet = recognitionCondition.getAttributeRuleSet();
        // An attribute rule set with no rules counts as absent. It is also cleared on the request
        // itself, so the request no longer carries it after this call.
        if (attributeRuleSet != null && CollectionUtils.isEmpty(attributeRuleSet.getRules())) {
            attributeRuleSet = null;
            recognitionCondition.setAttributeRuleSet(null);
        }

        //前端选择不传递算法内容时处理（比如未选择算法到模型）
        if (null != dataRuleSet) {
            // A data rule set counts as not selected when the payload for its type is present but
            // empty. That covers a JAR whose config is missing or has both base dir and jar file
            // name empty, a RULESET with no rules, and a REGULAR with an empty expression. This
            // clears only the local variable, not the request. A null payload or a null type is
            // kept, so the later checks report it.
            AlgorithmType type = dataRuleSet.getType();
            //算法
            if (AlgorithmType.JAR.equals(type)) {
                if (dataRuleSet.getValueAlgorithm() != null) {
                    ValueAlgorithm valueAlgorithm = dataRuleSet.getValueAlgorithm();
                    AlgorithmConfig algorithmConfig = valueAlgorithm.getAlgorithmConfig();
                    if (algorithmConfig == null) {
                        dataRuleSet = null;
                    } else if (StringUtils.isEmpty(algorithmConfig.getBaseDir()) && StringUtils.isEmpty(algorithmConfig.getJarFileName())) {
                        dataRuleSet = null;
                    }
                }
            } else if (AlgorithmType.RULESET.equals(type)) {
                if (dataRuleSet.getValueRuleSet() != null) {
                    RuleSetCondition valueRuleSet = dataRuleSet.getValueRuleSet();
                    if (CollectionUtils.isEmpty(valueRuleSet.getRules())) {
                        dataRuleSet = null;
                    }
                }
            } else if (AlgorithmType.REGULAR.equals(type)) {
                if (dataRuleSet.getValueRegular() != null) {
                    ValueRegular valueRegular = dataRuleSet.getValueRegular();
                    if (StringUtils.isEmpty(valueRegular.getExpression())) {
                        dataRuleSet = null;
                    }
                }
            }
        }

        //前置规则
        RuleSetCondition preRecognitionCondition = request.getPreRecognitionCondition();
        // Pre-recognition is optional, but once sent it must hold at least one rule. Otherwise map
        // throws BigMetaException with PRE_RULES_NON_EXISTENT.
        if (preRecognitionCondition != null) {
            //前置规则分级采样率 默认30%
            classificationConfig.setPreRuleFetchDataPercent(0.3);
            List<RuleCondition> preRules = preRecognitionCondition.getRules();
            if (CollectionUtils.isEmpty(preRules)) {
                throw new BigMetaException(ClassificationErrorCode.PRE_RULES_NON_EXISTENT);
            }
            //所有的前置规则只能选择一个匹配条件
            MatchedCondition matchedCondition = preRules.get(0).getMatchedCondition();
            // The first rule's matched condition stands for the whole pre-rule set. build
            // dereferences it, so that rule must carry one.
            classificationConfig.setPreRuleMatchedCondition(build(matchedCondition));
            classificationConfig.setPreRuleSet(build(preRules, preRecognitionCondition.getMatchLogicType()));
        }

        // This runs after pruning and after the pre-rules. A request whose only recognition parts
        // were empty is rejected here with CLASSIFICATION_RULE_CANNOT_BE_EMPTY, and pre-rule
        // errors are reported before it.
        Checker.check(attributeRuleSet != null || dataRuleSet != null, ClassificationErrorCode.CLASSIFICATION_RULE_CANNOT_BE_EMPTY);
        Checker.check(recognitionCondition.getMatchLogicType() != null, ClassificationErrorCode.CLASSIFICATION_MATCH_LOGIC_TYPE);
        //分级逻辑
        classificationConfig.setClassificationLogicType(recognitionCondition.getMatchLogicType());

        //识别条件-属性配置
        if (attributeRuleSet != null) {
            List<RuleCondition> attributeRules = attributeRuleSet.getRules();
            //识别条件-属性配置的左属性不能是值
            for (RuleCondition attributeRule : attributeRules) {
                // Attribute rules may use name, type or description, but not the value. Rules in
                // the data rule set are not checked this way.
                Checker.check(!LeftProperty.VALUE.equals(attributeRule.getLeftProperty()), ClassificationErrorCode.CLASSIFICATION_RULE_LEFT_PROPERTY_CANNOT_VALUE);
            }
            classificationConfig.setClassificationRuleSet(build(attributeRules, attributeRuleSet.getMatchLogicType()));
        }

        //识别条件-数据配置(算法)
        if (null != dataRuleSet) {
            AlgorithmType type = dataRuleSet.getType();
            // The type is checked here because pruning kept null types. The three type branches
            // below are separate ifs, but the type has a single value, so at most one of them
            // runs.
            Checker.check(type != null, ClassificationErrorCode.DATA_RULE_SET_TYPE_IS_EMPTY);
            //如果选择jar类型
            if (AlgorithmType.JAR.equals(type)) {
                //jar包内容信息
                ValueAlgorithm valueAlgorithm = dataRuleSet.getValueAlgorithm();
                Checker.check(valueAlgorithm != null, ClassificationErrorCode.ALGORITHM_CONFIG_IS_EMPTY);
                AlgorithmConfig algorithmConfig = valueAlgorithm.getAlgorithmConfig();
                // The matched condition becomes the algorithm matched condition. The whole
                // AlgorithmConfig is serialized to JSON with fastjson and passed to JarAlgorithm
                // as a string.
                Checker.check(valueAlgorithm.getMatchedCondition() != null && algorithmConfig != null, ClassificationErrorCode.ALGORITHM_CONFIG_IS_EMPTY);
                classificationConfig.setAlgorithmMatchedCondition(build(valueAlgorithm.getMatchedCondition()));
                classificationConfig.setAlgorithm(new JarAlgorithm(type, JSONObject.toJSONString(algorithmConfig)));
            }

            if (AlgorithmType.REGULAR.equals(type)) {
                ValueRegular valueRegular = dataRuleSet.getValueRegular();
                Checker.check(valueRegular != null, ClassificationErrorCode.REGULAR_IS_EMPTY);
                String expression = valueRegular.getExpression();
                // Pruning already dropped empty expressions, so an expression that reaches this
                // point is non-empty. In practice the check catches a missing matched condition.
                Checker.check(valueRegular.getMatchedCondition() != null && expression != null, ClassificationErrorCode.REGULAR_IS_EMPTY);
                classificationConfig.setAlgorithmMatchedCondition(build(valueRegular.getMatchedCondition()));
                classificationConfig.setAlgorithm(new RegularAlgorithm(type, expression));
            }

            //如果是规则集
            if (AlgorithmType.RULESET.equals(type)) {
                RuleSetCondition valueRuleSet = dataRuleSet.getValueRuleSet();
                Checker.check(valueRuleSet != null, ClassificationErrorCode.VALUE_RULE_SET_IS_EMPTY);
                LogicType matchLogicType = valueRuleSet.getMatchLogicType();
                List<RuleCondition> valueRuleSetRules = valueRuleSet.getRules();
                Checker.check(CollectionUtils.isNotEmpty(valueRuleSetRules) && matchLogicType != null, ClassificationErrorCode.VALUE_RULE_SET_IS_EMPTY);
                RuleSet ruleSet = build(valueRuleSetRules, matchLogicType);
                // Value rules share the classification rule set with attribute rules. When
                // attribute rules exist, the value rules are appended to that set, and the value
                // set's own logic type is not used. Example: an AND attribute set with two rules
                // plus an OR value set with one rule gives one AND set of three rules.
                if (classificationConfig.getClassificationRuleSet() == null) {
                    classificationConfig.setClassificationRuleSet(ruleSet);
                } else {
                    RuleSet classificationRuleSet = classificationConfig.getClassificationRuleSet();
                    List<Rule> rules = ruleSet.getRules();
                    classificationRuleSet.getRules().addAll(rules);
                }
            }
        }

        //扩散
        SpreadRegularRequest spreadRegular = request.getSpreadRegular();
        // Spreading is optional, but when it is sent, direction and depth are both required.
        if (spreadRegular != null) {
            String functions = spreadRegular.getFunction();
            Direction direction = spreadRegular.getDirection();
            Integer depth = spreadRegular.getDepth();
            Checker.check(direction != null && depth != null, ClassificationErrorCode.SPREAD_CONFIG_IS_EMPTY);
            classificationConfig.setDepth(depth);
            PropagationRuleSet propagationRuleSet = new PropagationRuleSet();
            RuleDefinition ruleDefinition = new RuleDefinition();
            ruleDefinition.setEnable(true);
            ruleDefinition.setPriority(0);
            // The rule name joins code, direction text and PROPAGATION_RULE with no separator. For
            // code C1 and a direction that prints as DOWN, the name is C1DOWNpropagation_rule.
            ruleDefinition.setRuleName(request.getCode() + direction.toString() + PROPAGATION_RULE);
            ruleDefinition.setType(DEFAULT);
            RuleDefinition.Expression expression = new RuleDefinition.Expression();
            expression.setLogicalType(OR);
            List<RuleDefinition.Condition> relationalNodeList = new ArrayList<>();
            //没有函数
            if (StringUtils.isEmpty(functions)){
                // With no functions, one caliberFunction condition without a value is added, so
                // the rule still has one node.
                RuleDefinition.Condition condition = new RuleDefinition.Condition();
                condition.setKey(CALIBER_FUNCTION);
                condition.setRelationalType(ONLY_CONTAINS);
                relationalNodeList.add(condition);
            }else{
                // Each comma-separated name becomes its own ONLY_CONTAINS condition, and these are
                // joined by OR. Names are not trimmed, so "sum, avg" gives "sum" and " avg". A
                // trailing comma adds nothing, because String.split drops trailing empty strings.
                String[] functionArray = functions.split(SPLIT);
                for (String function : functionArray) {
                    RuleDefinition.Condition condition = new RuleDefinition.Condition();
                    condition.setKey(CALIBER_FUNCTION);
                    condition.setRelationalType(ONLY_CONTAINS);
                    condition.setValue(function);
                    relationalNodeList.add(condition);
                }
            }

            expression.setRelationalNodeList(relationalNodeList);
            ruleDefinition.setExpression(expression);
            List<RuleDefinition> ruleDefinitions = new ArrayList<>();
            ruleDefinitions.add(ruleDefinition);
            // DOWN fills the down list, and any other direction fills the up list; the other list
            // is left unset.
            if (Direction.DOWN.equals(direction)){
                propagationRuleSet.setDownRuleList(ruleDefinitions);
            }else{
                propagationRuleSet.setUpRuleList(ruleDefinitions);
            }
            classificationConfig.setPropagationRuleSet(propagationRuleSet);
        }
        return classificationConfig;
    }

    /**
     * Copies type, operator and value into the mining MatchedCondition. The argument is
     * dereferenced, so it must not be null.
     */
    public static com.rallavex.bigmeta.mining.classification.dataclassification.matched.MatchedCondition build(MatchedCondition matchedCondition) {
        return com.rallavex.bigmeta.mining.classification.dataclassification.matched.MatchedCondition.of(matchedCondition.getType(),matchedCondition.getOperator(),matchedCondition.getValue());
    }

    /**
     * Builds one Rule per condition, in order. Each LeftProperty maps to its path, and an
     * unmatched one leaves the path null. A left function of NONE is reset to null on the
     * request's condition itself. A null function then selects Rule.ofNoFunction, and any other
     * function selects Rule.ofFunction with its parameters. An empty list gives a RuleSet with no
     * rules, and a null list throws NullPointerException.
     */
    public static RuleSet build(List<RuleCondition> ruleConditions, LogicType matchLogicType) {
        List<Rule> rules = new ArrayList<>();
        for (RuleCondition ruleCondition : ruleConditions) {
            String leftProperty = null;
            if (LeftProperty.NAME.equals(ruleCondition.getLeftProperty())) {
                leftProperty = NAME;
            }
            if (LeftProperty.TYPE.equals(ruleCondition.getLeftProperty())) {
                leftProperty = TYPE;
            }
            if (LeftProperty.DESCRIPTION.equals(ruleCondition.getLeftProperty())) {
                leftProperty = DESC;
            }
            if (LeftProperty.VALUE.equals(ruleCondition.getLeftProperty())) {
                leftProperty = VALUE;
            }
            if (RuleFunction.NONE.equals(ruleCondition.getLeftFunction())) {
                ruleCondition.setLeftFunction(null);
            }
            if (ruleCondition.getLeftFunction() == null) {
                rules.add(Rule.ofNoFunction(ruleCondition.getLeftEntity(), leftProperty, ruleCondition.getOperatorType(), ruleCondition.getRightValues()));
            } else {
                rules.add(Rule.ofFunction(ruleCondition.getLeftEntity(), leftProperty, ruleCondition.getLeftFunction(), ruleCondition.getLeftFunctionParams(), ruleCondition.getOperatorType(), ruleCondition.getRightValues()));
            }
        }

        return RuleSet.of(rules, matchLogicType);
    }
}
